/*
 * Exercises BaseDao through ItemDao against the configured database. Each test opens a transaction
 * and deletes every Item first, and the After method rolls back whatever transaction is still
 * active, so a test sees only its own rows. The next method commits midway when a test needs to
 * read back in a fresh session.
 */
package com.torrerio.sgis.utility.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.hibernate.Transaction;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.torrerio.sgis.example.Item;
import com.torrerio.sgis.example.ItemDao;

public class BaseDaoTest
{
    private final ItemDao dao = new ItemDao();

    @Before
    public void begin()
    {
        dao.getSession().beginTransaction();
        dao.deleteBySql("delete from Item");
    }

    @After
    public void rollback()
    {
        Transaction transaction = dao.getSession().getTransaction();
        if (transaction.isActive())
        {
            transaction.rollback();
        }
    }

    /** Commits this transaction and begins the next, in a new session. */
    private void next()
    {
        dao.getSession().getTransaction().commit();
        dao.getSession().beginTransaction();
    }

    private Item item(String name, double price)
    {
        Item item = new Item();
        item.name = name;
        item.price = price;
        assertTrue(dao.save(item));
        return item;
    }

    @Test
    public void savedItemIsReadBackInTheNextTransaction()
    {
        Item item = item("a", 1.5);
        next();
        Item found = dao.findById(item.id);
        // A distinct instance shows the row was read again rather than taken from the first
        // session.
        assertNotSame(item, found);
        assertEquals("a", found.name);
        assertEquals(1.5, dao.loadById(item.id).getPrice(), 0);
        // An id that was never generated gives null rather than an exception.
        assertNull(dao.findById(-1));
    }

    @Test
    public void findByHqlBindsArgumentsPagesAndCounts()
    {
        item("a", 1);
        item("b", 2);
        item("c", 3);
        assertEquals(2, dao.findByHql("from Item where price > ?", 1.0).size());
        assertEquals(3, dao.findByHql("from Item").size());
        // With a, b and c ordered by name, offset 1 and size 1 give b.
        List<Item> page = dao.findByHql("from Item order by name", 1, 1);
        assertEquals(1, page.size());
        assertEquals("b", page.get(0).name);
        // Arguments follow the two ints as an array: price above 1 leaves b and c, and skipping
        // one leaves c.
        page = dao.findByHql("from Item where price > ? order by name", 1, 5,
                new Object[] { 1.0 });
        assertEquals(1, page.size());
        assertEquals("c", page.get(0).name);
        assertEquals(2, dao.findCountByHql("from Item where price > ?", 1.0));
        assertEquals(3, dao.findCountByHql("from Item"));
    }

    @Test
    public void updateAndDeleteChangeTheRow()
    {
        Item item = item("a", 1);
        next();
        item.name = "b";
        assertTrue(dao.update(item));
        next();
        assertEquals("b", dao.findById(item.id).name);
        assertTrue(dao.delete(dao.findById(item.id)));
        next();
        assertNull(dao.findById(item.id));
    }

    @Test
    public void bulkStatementsReturnTheirCounts()
    {
        item("a", 1);
        item("b", 2);
        item("c", 3);
        // The statement names the entity Item; prices 2 and 3 exceed 1, so two rows are reported.
        assertEquals(2, dao.updateBySql("update Item set price = ? where price > ?", 9.0, 1.0));
        assertEquals(2, dao.findCountByHql("from Item where price = ?", 9.0));
        assertEquals(1, dao.deleteBySql("delete from Item where name = ?", "a"));
        // The single count comes back as text.
        assertEquals("2", dao.findStrBySql("select count(*) from Item"));
    }

    @Test
    public void findEntityByHqlGivesTheFirstMatchOrNull()
    {
        item("a", 1);
        assertEquals("a", dao.findEntityByHql("from Item where name = ?", "a").name);
        assertNull(dao.findEntityByHql("from Item where name = ?", "z"));
        // Without arguments the first match is returned too, and an unmatched literal gives null.
        assertEquals("a", dao.findEntityByHql("from Item").name);
        assertNull(dao.findEntityByHql("from Item where name = 'z'"));
    }

    @Test
    public void hqlThatDoesNotParseGivesMinusOne()
    {
        // A query that fails to parse gives -1 from both count and update instead of an exception.
        assertEquals(-1, dao.findCountByHql("from Item where"));
        assertEquals(-1, dao.updateBySql("update Item set where name = ?", "x"));
    }
}
