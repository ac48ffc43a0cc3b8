/*
 * Tests ConfigurableMenuMgrTMBean on menus saved through ConfigurableMenuTM with the menu helper
 * of ConfigurableMenuTMBeanTest. One test lists menus with and without a name filter and looks
 * them up by name. The other marks menus deleted, moves one deletion time back straight in
 * WC_MENU, and checks that cleanup removes only rows deleted longer ago than the age, and only
 * while its running flag is true. Both tests share one server and the admin session opened in
 * boot.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.src.filter.Criteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static com.dorviza.webcenter.src.root.ConfigurableMenuTMBeanTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class ConfigurableMenuMgrTMBeanTest {

    private static TestServer server;
    private static ConfigurableMenuTM menus;
    private static ConfigurableMenuMgrTMBean bean;
    private static String admin;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        menus = server.bean("ConfigurableMenuTM", ConfigurableMenuTM.class);
        bean = server.bean("ConfigurableMenuMgrTM", ConfigurableMenuMgrTMBean.class);
        admin = TestServer.session(TestServer.ADMIN);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void loadsListsWithAndWithoutAFilterAndMenusByName() throws Exception {
        String user = TestServer.session(TestServer.USER);
        menus.save(admin, menu("List B", "<menu/>"));
        menus.save(admin, menu("List A", "<menu/>"));
        menus.save(admin, menu("Other", "<menu/>"));

        // A null filter lists every menu without restriction.
        assertEquals(3, bean.loadList(user, null).size());
        Criteria criteria = new Criteria();
        criteria.setField(MenuListDB.FIELD_NAME);
        // The from-value works as a LIKE pattern, so List% matches List A and List B but not
        // Other.
        criteria.setFromValue("List%");
        Vector<Criteria> filter = new Vector<>();
        filter.add(criteria);
        Vector<Menu> found = bean.loadList(user, filter);
        // List A comes first although List B was saved first, so the result is ordered by name.
        assertEquals("List A", found.get(0).getName());
        assertEquals(2, found.size());
        criteria.setFromValue("Nothing%");
        // A filter that matches nothing gives null, not an empty vector.
        assertNull(bean.loadList(user, filter));

        assertEquals("Other", bean.loadMenuByName(user, "Other").getName());
        // An unknown name gives a Menu whose isLoaded is false rather than null.
        assertFalse(bean.loadMenuByName(user, "Nothing").isLoaded());
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.loadList("", null));
    }

    @Test
    public void cleanupRemovesMenusDeletedLongerAgoWhileRunning() throws Exception {
        String old = menus.save(admin, menu("Old", "<menu/>")).getObjectID();
        String recent = menus.save(admin, menu("Recent", "<menu/>")).getObjectID();
        String kept = menus.save(admin, menu("Kept", "<menu/>")).getObjectID();
        menus.markAsDeleted(admin, old);
        menus.markAsDeleted(admin, recent);
        // Moves the old menu's deletion time three hours back, past the two-hour age given to
        // cleanup below; the recent menu keeps its fresh deletion time.
        try (Connection con = JBossDBConnectionWorkaround.getConnection();
                PreparedStatement stmt = con.prepareStatement(
                        "UPDATE WEBCENTER.WC_MENU SET DELETED_TIME = DATEADD(HOUR, -3, CURRENT_TIMESTAMP) WHERE OBJECT_ID = ?")) {
            stmt.setString(1, old);
            stmt.executeUpdate();
        }

        // With the running flag false, cleanup removes nothing and the old row is still there.
        bean.cleanup(2, new AtomicBoolean(false));
        assertEquals(1, rows(old));
        bean.cleanup(2, new AtomicBoolean(true));
        assertEquals(0, rows(old));
        // The recent deletion is younger than two hours and the kept menu was never deleted, so
        // both rows survive.
        assertEquals(1, rows(recent));
        assertEquals(1, rows(kept));
    }

    /**
     * Counts rows by ID straight in the table, because a menu marked deleted is no longer returned
     * by findById.
     */
    private static int rows(String id) throws Exception {
        try (Connection con = JBossDBConnectionWorkaround.getConnection();
                PreparedStatement stmt = con.prepareStatement("SELECT COUNT(*) FROM WEBCENTER.WC_MENU WHERE OBJECT_ID = ?")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
