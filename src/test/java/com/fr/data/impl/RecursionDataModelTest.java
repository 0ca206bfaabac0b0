package com.fr.data.impl;

import com.fr.script.Calculator;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * A tree is built from parent/child rows: levels as columns, dotted ids, and the JSON tree of the
 * tree widget.
 */
public class RecursionDataModelTest {

    @Test
    public void treeIsBuiltFromParentChildRows() throws Exception {
        EmbeddedTableData td = new EmbeddedTableData();
        td.addColumn("ID", String.class);
        td.addColumn("PID", String.class);
        td.addColumn("NAME", String.class);
        // a child may come before its parent
        td.addRow(Arrays.asList(new Object[]{"111", "11", "Beijing"}));
        // A parent of "" here and of null for Europe both make a root.
        td.addRow(Arrays.asList(new Object[]{"1", "", "Asia"}));
        td.addRow(Arrays.asList(new Object[]{"11", "1", "China"}));
        td.addRow(Arrays.asList(new Object[]{"2", null, "Europe"}));
        td.addRow(Arrays.asList(new Object[]{"21", "2", "France"}));

        // Column 0 holds the id and column 1 the parent id.
        RecursionDataModel model = new RecursionDataModel(td.createDataModel(Calculator.createCalculator()), 0, 1);
        // Three source columns plus one per level. The deepest chain, Asia > China > Beijing, has
        // three levels, so 6 columns, the last named FR_GEN_2.
        assertEquals(6, model.getColumnCount());
        assertEquals("FR_GEN_2", model.getColumnName(5));
        // Row 0 (Beijing) lists its ids from the root down.
        assertArrayEquals(new Object[]{"1", "11", "111"}, model.getValuePath()[0]);
        // France is only two levels deep, so the third slot is null.
        assertArrayEquals(new Object[]{"2", "21", null}, model.getValuePath()[4]);
        assertEquals("Beijing", model.getValueAt(0, 2));
        // Row 2 is China; column 4 is FR_GEN_1, the id at level two.
        assertEquals("11", model.getValueAt(2, 4));

        // Ids number nodes from 1 among their siblings, joined by "-". They do not use the ID
        // column: France, id 21, becomes 2-1.
        assertEquals("1", model.getId(1));
        assertEquals("2", model.getId(3));
        assertEquals("1-1", model.getId(2));
        assertEquals("1-1-1", model.getId(0));
        assertEquals("2-1", model.getId(4));
        assertEquals("1-1", model.getParentId(0));
        // A root's parent id is "0".
        assertEquals("0", model.getParentId(1));
        assertTrue(model.hasChildren(2));
        assertFalse(model.hasChildren(0));

        // the nodes as the tree widget makes them, nested by parent id
        List nodes = new ArrayList();
        for (int i = 0; i < model.getRowCount(); i++) {
            nodes.add(new JQNode.QNode(model.getId(i), model.getParentId(i), (String) model.getValueAt(i, 0),
                    (String) model.getValueAt(i, 2), false, 0, false, model.hasChildren(i)));
        }
        JSONArray tree = JQNode.QNode.createTreeNode(nodes, false);
        assertEquals(2, tree.length());
        JSONObject asia = tree.getJSONObject(0);
        assertEquals("Asia", asia.getString("text"));
        JSONObject china = asia.getJSONArray("ChildNodes").getJSONObject(0);
        assertEquals("China", china.getString("text"));
        // A node's value is column 0, the original ID.
        assertEquals("111", china.getJSONArray("ChildNodes").getJSONObject(0).getString("value"));
        assertEquals("France", tree.getJSONObject(1).getJSONArray("ChildNodes").getJSONObject(0).getString("text"));

        // the flat list of a level, as the widget sends it
        List level = new ArrayList();
        level.add(new JQNode("1", "1", "Asia", true));
        level.add(new JQNode("2", "2", "Europe", true));
        // A flat list, not nested. hasChildren is passed as is.
        JSONArray flat = JQNode.toJSONArray(level);
        assertEquals(2, flat.length());
        assertTrue(flat.getJSONObject(1).getBoolean("hasChildren"));
    }

    @Test
    public void forestMergesTreesWhenTheParentArrivesLater() {
        Forest f = new Forest();
        f.addNodePair(new Node("b", -1), new Node("c", 0));   // parent b not known yet: a new tree b -> c
        f.addNodePair(Node.NULL, new Node("a", 2));
        f.addNodePair(new Node("a", -1), new Node("b", 1));   // b is now under a, and c with it
        // Until toTableArray the two trees still count separately.
        assertEquals(2, f.getTreeSize());
        // 3 is the width of each path; shorter paths are padded with null.
        Object[][] paths = f.toTableArray(3);
        // Building the table joined b's tree under a.
        assertEquals(1, f.getTreeSize());
        // Row 0 is c's full path, row 1 is b's and row 2 is a alone.
        assertArrayEquals(new Object[]{"a", "b", "c"}, paths[0]);
        assertArrayEquals(new Object[]{"a", null, null}, paths[2]);
        assertArrayEquals(new Object[]{"a", "b", null}, paths[1]);
    }
}
