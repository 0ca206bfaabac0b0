package com.fr.data.dao;

import com.fr.bi.fs.BIReportNode;
import com.fr.data.impl.JDBCDatabaseConnection;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * A platform bean is saved, loaded, listed and deleted through DAOSession over HSQLDB.
 */
public class DAOSessionTest {

    @Test
    public void beanIsSavedLoadedListedAndDeleted() throws Exception {
        // Both mappers of BIReportNode are passed to the session. The in-memory database "dao" is
        // used only by this test, so it starts empty.
        DAOSession session = new DAOSession(
                new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:dao", "SA", ""),
                new ObjectTableMapper[]{BIReportNode.TABLE_MAPPER, BIReportNode.SHARED_TABLE_MAPPER});

        BIReportNode sales = new BIReportNode(7, "sales");
        BIReportNode stock = new BIReportNode(7, "stock");
        BIReportNode other = new BIReportNode(8, "other");
        session.save(sales);   // the table is made on first use
        session.save(stock);
        session.save(other);
        // save writes the new id back into the bean itself, so later steps read ids from the saved
        // beans.
        assertTrue(sales.getId() >= 0);
        assertTrue(stock.getId() != sales.getId());

        BIReportNode loaded = (BIReportNode) session.load(BIReportNode.class, stock.getId());
        assertEquals("stock", loaded.getReportname());
        assertEquals(7, loaded.getUserid());
        // An unknown key loads as null rather than throwing.
        assertNull(session.load(BIReportNode.class, 9999));

        assertEquals(3, session.list(BIReportNode.class).size());
        // The field value is a Long. Userid 7 matches sales and stock, so two rows.
        List mine = session.listByFieldValue(BIReportNode.class, "userid", new Long(7));
        assertEquals(2, mine.size());

        Map change = new HashMap();
        change.put("reportname", "stock 2024");
        assertTrue(session.update(BIReportNode.class, stock.getId(), change));
        assertEquals("stock 2024", ((BIReportNode) session.load(BIReportNode.class, stock.getId())).getReportname());

        assertTrue(session.deleteByPrimaryKey(BIReportNode.class, sales.getId()));
        // Deleting the same key again removes nothing and returns false.
        assertFalse(session.deleteByPrimaryKey(BIReportNode.class, sales.getId()));
        assertTrue(session.delete(other));
        List left = session.list(BIReportNode.class);
        assertEquals(1, left.size());
        assertEquals(stock.getId(), ((BIReportNode) left.get(0)).getId());

        // what a rolled back transaction saved is gone
        session.beginTransaction();
        session.save(new BIReportNode(9, "draft"));
        // Inside the transaction the draft is already visible: stock plus draft makes 2.
        assertEquals(2, session.list(BIReportNode.class).size());
        session.rollback();
        session.closeTransaction();
        // After the rollback only stock is left.
        assertEquals(1, session.list(BIReportNode.class).size());
    }
}
