/*
 * Boots the server and takes two beans whose methods are guarded by the interceptor. Each test
 * calls them with sessions of an admin and a plain user from TestServer. assertRefused checks
 * which error tag comes back. The second test shows that a URID set on the thread through UridUtil
 * decides the identity ahead of the session argument.
 */
package com.dorviza.webcenter.ejb.util.auth;

import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.AccessControlMgrTM;
import com.dorviza.webcenter.src.root.ConfigurableMenuTM;
import com.dorviza.webcenter.src.root.Menu;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The interceptor as every bean gets it: @WCRAdmin on ConfigurableMenuTM.save, @WCRUser on
 * AccessControlMgrTM.isLoggedIn.
 */
public class WCRAuthorisationValidatorTest {

    private static TestServer server;
    private static ConfigurableMenuTM menus;
    private static AccessControlMgrTM sessions;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        menus = server.bean("ConfigurableMenuTM", ConfigurableMenuTM.class);
        sessions = server.bean("AccessControlMgrTM", AccessControlMgrTM.class);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * A new, unsaved menu is built for every call, so an accepted save and a refused one never
     * share an object.
     */
    private static Menu menu() {
        Menu menu = new Menu();
        menu.setName("Guarded");
        return menu;
    }

    @Test
    public void refusesCallsWithoutAValidSessionAndLetsValidOnesThrough() throws Exception {
        String admin = TestServer.session(TestServer.ADMIN);
        String user = TestServer.session(TestServer.USER);
        assertNotNull(menus.save(admin, menu()).getObjectID());
        assertTrue(sessions.isLoggedIn(user, TestServer.USER));
        // The user's session is valid, as the line above proves, but it lacks admin rights, so the
        // refusal is PERMISSION_DENIED and not a parameter error.
        assertRefused("PERMISSION_DENIED", () -> menus.save(user, menu()));
        // A random UUID is a well-formed but unknown session and null is a missing one; both count
        // as a bad parameter, not as a denied permission.
        assertRefused("INVALIDPARAMETER_TAG", () -> sessions.isLoggedIn(UUID.randomUUID().toString(), TestServer.USER));
        assertRefused("INVALIDPARAMETER_TAG", () -> sessions.isLoggedIn(null, TestServer.USER));
    }

    @Test
    public void takesTheIdentityFromTheRequestsUridFirst() throws Exception {
        String admin = TestServer.session(TestServer.ADMIN);
        String user = TestServer.session(TestServer.USER);
        // The URID carries the user's session, while the admin's session is passed as the
        // argument, so a refusal shows that the URID was taken first.
        UridUtil.setUrid(new URID(UUID.fromString(user), "wcr://request#fragment"));
        try {
            assertRefused("PERMISSION_DENIED", () -> menus.save(admin, menu()));
        } finally {
            // Clearing the URID in finally keeps later tests on this thread from running as the
            // user.
            UridUtil.setUrid(null);
        }
    }
}
