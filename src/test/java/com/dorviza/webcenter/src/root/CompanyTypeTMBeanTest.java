/*
 * Runs CompanyTypeTM on a started TestServer with one admin session, taking a type through save,
 * lookup, rename and markAsDeleted. A second test checks which tag each refused call gets. The
 * server, bean and admin session are static and shared by both tests, so boot must finish before
 * any test and stop runs only after all of them.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.util.IdGenerator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CompanyTypeTMBeanTest {

    private static TestServer server;
    private static CompanyTypeTM bean;
    private static String admin;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        bean = server.bean("CompanyTypeTM", CompanyTypeTM.class);
        admin = TestServer.session(TestServer.ADMIN);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void savesFindsUpdatesAndDeletes() {
        CompanyType type = new CompanyType();
        type.setName("Printer");
        // save returns the stored object; keeping the returned copy keeps its generated object ID,
        // so the next save updates this row instead of adding one.
        type = bean.save(admin, type);
        String id = type.getObjectID();
        assertTrue(id, IdGenerator.isIDFormat(id));
        assertEquals("Printer", bean.findById(admin, id).getName());

        type.setName("Agency");
        bean.save(admin, type);
        assertEquals("Agency", bean.findById(admin, id).getName());

        CompanyType second = new CompanyType();
        second.setName("Brand owner");
        // A type saved later must get an ID that sorts after the first one as a string, so IDs
        // follow creation order.
        assertTrue(bean.save(admin, second).getObjectID().compareTo(id) > 0);

        bean.markAsDeleted(admin, id);
        assertNull(bean.findById(admin, id));
        // An ID in the right format that no saved type carries gives null, not an error.
        assertNull(bean.findById(admin, "00001_0000099999"));
    }

    @Test
    public void refusesCallersWithoutTheRight() throws Exception {
        CompanyType type = new CompanyType();
        type.setName("Refused");
        String user = TestServer.session(TestServer.USER);
        // An empty or unknown session fails with INVALIDPARAMETER_TAG, while a valid plain user
        // session gets PERMISSION_DENIED, so the tag tells a bad session from a missing right.
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.save("", type));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.findById("unknown-session", "00001_0000000001"));
        assertRefused("PERMISSION_DENIED", () -> bean.save(user, type));
        assertRefused("PERMISSION_DENIED", () -> bean.findById(user, "00001_0000000001"));
        assertRefused("PERMISSION_DENIED", () -> bean.markAsDeleted(user, "00001_0000000001"));
    }
}
