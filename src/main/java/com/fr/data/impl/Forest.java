/*
 * Builds a forest of Node trees from parent/child pairs and flattens it into a two-dimensional
 * table. addNodePair hangs a child under the first registered node that has the parent's id, or
 * starts a new Tree. nodeMap indexes registered nodes by id, so those lookups never walk the
 * trees. toTableArray first runs mergeTrees, which mounts trees whose root id matches a node
 * elsewhere, and then writes one root-to-node id path per node that has an identified row, using
 * bufferedRow as scratch space that it sizes itself.
 */
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Forest {

    private ArrayList trees = new ArrayList();

    private int newAddTreeCount = 0;

    /**
     * Maps a node id to every registered Node with that id, in registration order; getNode takes
     * the first entry and findMountNode scans them all.
     */
    private Map nodeMap = new HashMap();

    /**
     * Filled from index 0 with the node's own id, then its parent's, up to the root; toTableArray
     * allocates getDeep() slots.
     */
    private Object[] bufferedRow; // 某行上横向节点缓存。

    /* 合并树：
     * 能挂到其他树节点下的树并入该节点，并从树列表中移除。
     */
    void mergeTrees() {
        // Iterates over a copy because trees that get mounted are removed from trees inside the
        // loop.
        ArrayList temp = new ArrayList();
        temp.addAll(this.trees);
        for (int i = 0; i < temp.size(); i++) {
            if (mergeTree((Tree) temp.get(i))) {
            	trees.remove(temp.get(i));
                // Dropping the mounted root from its id list stops it from serving as a mount or
                // lookup target later.
                removeSame(((Tree) temp.get(i)).getRoot());
            }
        }
    }

    /**
     * Removes only the first entry that is this exact instance; other nodes with the same id stay.
     */
    private void removeSame(Node node) {
        List nl = getNodeList(node);
        for (int i = 0; i < nl.size(); i++) {
            if (nl.get(i) == node) {
                nl.remove(i);
                break;
            }
        }
    }

    public void addNewTree(Tree tree) {
        trees.add(tree);
        putTreeNode(tree);
        newAddTreeCount++;
        if (newAddTreeCount > Integer.MAX_VALUE) {
            mergeTrees();
            newAddTreeCount = 0;
        }
    }

    private void putTreeNode(Tree tree) {
        putTreeNode(tree.getRoot());
    }

    /**
     * Registers the node and its whole subtree, depth-first.
     */
    private void putTreeNode(Node root) {
        putNode(root);
        for (int i = 0; i < root.getChildSize(); i++) {
            putTreeNode(root.getChild(i));
        }
    }

    private boolean mergeTree(Tree tree) {
        Node root = tree.getRoot();
        Node mountNode = findMountNode(tree);
        if (mountNode != Node.NULL) {
            mountNode.addGivedChildren(root);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 添加子节点，如果父节点不存在则新建一棵树
     * @param parent
     * @param child
     */
    public void addNodePair(Node parent, Node child) {
        // A null parent, or one whose id was never registered, falls through to a new tree.
        if (addToExist(parent, child)) {
        } else {
            addNewTree(parent, child);
        }
    }

    /**
     * A null child adds nothing; a null parent makes the child a root on its own; otherwise the
     * new tree is rooted at parent with child beneath it.
     */
    private void addNewTree(Node parent, Node child) {
        if (Node.isNULL(child)) {
            return;
        }
        if (Node.isNULL(parent)) {
            addNewTree(child);
            return;
        }
        Tree tree = new Tree(parent);
        tree.addNode(parent, child);
        addNewTree(tree);
    }

    private void putNode(Node node) {
        List c = (List) nodeMap.get(node.getId());
        if (c == null) {
            c = new ArrayList(1);
            c.add(node);
            nodeMap.put(node.getId(), c);
        } else {
            c.add(node);
        }
    }

    /**
     * Only the child itself enters nodeMap, not any descendants it already carries.
     */
    private boolean addToExist(Node parentNode, Node child) {
        if (Node.isNULL(parentNode)) {
            return false;
        }
        Node existParent = getNode(parentNode);
        if (Node.isNULL(existParent)) {
            return false;
        }
        existParent.addChild(child);
        putNode(child);
        return true;
    }

    private void addNewTree(Node root) {
        if (Node.isNULL(root)) {
            return;
        }
        addNewTree(new Tree(root));
    }

    public int getTreeSize() {
        return trees.size();
    }


    int getNodeSize() {
        int size = 0;
        for (int i = 0; i < trees.size(); i++) {
            size += getTree(i).getSize();
        }
        return size;
    }

    int getDeep() {
        int max = 0;
        for (int i = 0; i < trees.size(); i++) {
            max = Math.max(max, getTree(i).getDeep());
        }
        return max;
    }

    Object[][] toTableArray() {
        return toTableArray(getNodeSize());
    }

    /**
     * Merging runs first so that getDeep and the paths reflect mounted trees; every getRow() must
     * be below rowCount.
     */
    Object[][] toTableArray(int rowCount) {
        mergeTrees();
        int colCount = getDeep();
        Object[][] rst = new Object[rowCount][colCount];
        bufferedRow = new Object[colCount];
        for (int i = 0; i < trees.size(); i++) {
            putTreeToData(rst, getTree(i).getRoot());
        }
        return rst;
    }

    private void putTreeToData(Object[][] rst, Node root) {
        putNodeToData(rst, root);
        for (int i = 0; i < root.getChildSize(); i++) {
            putTreeToData(rst, root.getChild(i));
        }
    }

    /**
     * Descendants are still visited by putTreeToData, but any path running through a node without
     * a row writes nothing.
     */
    private void putNodeToData(Object[][] rst, Node node) {
        if (!node.hasIdentifyRow()) {
            return;
        }
        putNodePathToBufferedRow(node);
        filledByBufferedRow(rst[node.getRow()]);
    }

    /**
     * Reverses the path so the root lands in column 0. Example: buffer [C, B, A, null] gives last
     * index 2, so the row gets A, B, C in columns 0 to 2 and column 3 is untouched; an all-null
     * buffer gives -1 and writes nothing.
     */
    private void filledByBufferedRow(Object[] rowData) {
        int lastNotNullIndex = getLastNotNullIndex(bufferedRow);
        for (int i = 0; i < lastNotNullIndex + 1; i++) {
            rowData[i] = bufferedRow[lastNotNullIndex - i];
        }
    }

    private int getLastNotNullIndex(Object[] objs) {
        for (int i = objs.length - 1; i >= 0; i--) {
            if (objs[i] != null) {
                return i;
            }
        }
        return -1;
    }

    private void putNodePathToBufferedRow(Node node) {
        reSetBufferedRow();
        int i = 0;
        Node cur = node;
        while (cur != null) {
            // Clearing the buffer here makes filledByBufferedRow skip this row.
            if (!cur.hasIdentifyRow()) {
                reSetBufferedRow();
                return;
            }
            bufferedRow[i++] = cur.getId();
            cur = cur.getParent();
        }

    }

    private void reSetBufferedRow() {
        for (int i = 0; i < bufferedRow.length; i++) {
            bufferedRow[i] = null;
        }
    }

    public boolean contains(Node node) {
        return find(node) != Node.NULL;
    }

    Node find(Node node) {
        return find(node, true);
    }

    /**
     * Picks the first node registered under the root's id that the tree does not report through
     * containsSame.
     */
    private Node findMountNode(Tree tree) {
        List nl = getNodeList(tree.getRoot());
        if (nl == null || nl.size() < 1) {
            return Node.NULL;
        }
        for (int i = 0; i < nl.size(); i++) {
            if (!tree.containsSame((Node) nl.get(i))) {
                return (Node) nl.get(i);
            }
        }
        return Node.NULL; 
    }

    private Node findMountNod_bak(Tree tree) {
        for (int i = 0; i < trees.size(); i++) {
            if (tree != getTree(i)) {
                Node find = getTree(i).find(tree.getRoot());
                if (find != Node.NULL) {
                    return find;
                }
            }
        }
        return Node.NULL;
    }


    /**
     * With includeSame false, a hit that is the very instance passed in is skipped and the next
     * tree is tried.
     */
    private Node find(Node node, boolean includeSame) {
        for (int i = 0; i < trees.size(); i++) {
            Node find = getTree(i).find(node);
            if (includeSame || find != node) {
                if (find != Node.NULL) {
                    return find;
                }
            }
        }
        return Node.NULL;
    }

    private Node getNode(Node node) {
        List l = getNodeList(node);
        if (l != null && l.size() > 0) {
            return (Node) l.get(0);
        }
        return Node.NULL;
    }

    private List getNodeList(Node node) {
        return (List) nodeMap.get(node.getId());
    }

    private Tree getTree(int index) {
        return (Tree) trees.get(index);
    }

}
