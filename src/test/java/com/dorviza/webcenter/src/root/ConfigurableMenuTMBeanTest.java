/*
 * Tests ConfigurableMenuTM on menus whose XML is held as UTF-8 bytes: the save, find, update and
 * delete cycle, refusal of everyone but the administrator, and export and import. Export swaps the
 * menu IDs in item attributes for menu names, and import swaps them back. The static menu helper
 * builds unsaved menus and is also used by ConfigurableMenuMgrTMBeanTest.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.menu.MenuMigrationResult;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigurableMenuTMBeanTest {

    private static TestServer server;
    private static ConfigurableMenuTM bean;
    private static String admin;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        bean = server.bean("ConfigurableMenuTM", ConfigurableMenuTM.class);
        admin = TestServer.session(TestServer.ADMIN);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Builds an unsaved Menu whose XML is encoded as UTF-8, so every later comparison must use the
     * same encoding.
     */
    static Menu menu(String name, String xml) throws Exception {
        Menu menu = new Menu();
        menu.setName(name);
        menu.setMenuXML(xml.getBytes("UTF-8"));
        return menu;
    }

    @Test
    public void savesFindsUpdatesAndDeletes() throws Exception {
        Menu menu = bean.save(admin, menu("Main", "<menu/>"));
        String id = menu.getObjectID();
        assertTrue(id, IdGenerator.isIDFormat(id));
        menu.setMenuXML("<menu><item/></menu>".getBytes("UTF-8"));
        bean.save(admin, menu);
        // Compares byte arrays, since the XML is stored and returned as bytes.
        assertArrayEquals("<menu><item/></menu>".getBytes("UTF-8"), bean.findById(admin, id).getMenuXML());
        bean.markAsDeleted(admin, id);
        assertNull(bean.findById(admin, id));
    }

    @Test
    public void refusesAnyoneButTheAdministrator() throws Exception {
        String user = TestServer.session(TestServer.USER);
        Menu menu = menu("Refused", "<menu/>");
        assertRefused("PERMISSION_DENIED", () -> bean.save(user, menu));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.save("", menu));
        assertRefused("PERMISSION_DENIED", () -> bean.markAsDeleted(user, "00001_0000000001"));
        // A plain user reading a menu gets UNKNOWN_EXCEPTION, while saving and deleting give
        // PERMISSION_DENIED.
        assertRefused("UNKNOWN_EXCEPTION", () -> bean.findById(user, "00001_0000000001"));
    }

    @Test
    public void exportsIdsAsNamesAndImportsThemBack() throws Exception {
        String tools = bean.save(admin, menu("Tools", "<menu/>")).getObjectID();
        // The second item points at an ID that no saved menu carries, to show how references that
        // cannot be resolved are reported.
        String main = bean.save(admin, menu("Export",
                "<menu><item menu=\"" + tools + "\"/><item menu=\"00001_0000099999\"/></menu>")).getObjectID();

        MenuMigrationResult exported = bean.exportMenuById(admin, main);
        // Export replaces the Tools ID with its name, leaves the unknown ID as it is and lists it
        // under unresolved.
        assertEquals("<menu><item menu=\"Tools\"/><item menu=\"00001_0000099999\"/></menu>", exported.getXML());
        assertEquals(Arrays.asList("00001_0000099999"), exported.getUnresolved());

        // The unknown ID is replaced by a name no menu has, so import turns Tools back into its ID
        // and reports Unknown as unresolved.
        MenuMigrationResult imported = bean.importMenu(admin, exported.getXML().replace("00001_0000099999", "Unknown"));
        assertEquals("<menu><item menu=\"" + tools + "\"/><item menu=\"Unknown\"/></menu>", imported.getXML());
        assertEquals(Arrays.asList("Unknown"), imported.getUnresolved());
    }
}
