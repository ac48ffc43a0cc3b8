/*
 * Exercises the access-control bean on one server per class: listing and checking logged-in users,
 * authenticating and ending sessions, administrator-only forced logout and reset of the user
 * tables, making a project's creator a member, and licence queries when the licence service
 * refuses. Each test opens its own sessions because other tests end them, and resetUserTables ends
 * every session, administrator's included. The licence test sets a thread-wide URID and always
 * clears it in a finally block, so later tests do not inherit it.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.license.LicenseMgr;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static com.dorviza.webcenter.TestServer.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccessControlMgrTMBeanTest {

    private static TestServer server;
    private static AccessControlMgrTM bean;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        bean = server.bean("AccessControlMgrTM", AccessControlMgrTM.class);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void listsChecksAndEndsSessions() throws Exception {
        String admin = TestServer.session(TestServer.ADMIN);
        String user = TestServer.session(TestServer.USER);
        assertTrue(bean.getLoggedInUserList(admin).contains(TestServer.USER));
        // A non-administrator gets null for the list rather than an exception.
        assertNull(bean.getLoggedInUserList(user));
        assertTrue(bean.isLoggedIn(user, TestServer.USER));
        // An administrator asking about an unknown user id gets false, not an error.
        assertFalse(bean.isLoggedIn(admin, "00001_0000000099"));
        // A non-administrator may not ask about another user.
        assertRefused("PERMISSION_DENIED", () -> bean.isLoggedIn(user, TestServer.ADMIN));
        assertEquals(TestServer.ADMIN, bean.nullSafeAuthenticateWithException(admin).getUserId());
        // An empty session id is refused as an invalid parameter.
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.nullSafeAuthenticateWithException(""));

        bean.logout(user, LoginMethod.LogoutBy.USER);
        // After logout the same session id no longer authenticates.
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.nullSafeAuthenticateWithException(user));
    }

    @Test
    public void onlyAnAdministratorForcesAUserOut() throws Exception {
        String admin = TestServer.session(TestServer.ADMIN);
        String user = TestServer.session(TestServer.USER);
        bean.validateAdministrator(admin);
        assertRefused("PERMISSION_DENIED", () -> bean.validateAdministrator(user));
        // A non-administrator forcing a logout is refused with a different tag than
        // validateAdministrator gives, and the next line shows the administrator's session is
        // untouched.
        assertRefused("UNKNOWN_EXCEPTION", () -> bean.ForceUserLogout(user, TestServer.ADMIN));
        bean.nullSafeAuthenticateWithException(admin);

        bean.ForceUserLogout(admin, TestServer.USER);
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.nullSafeAuthenticateWithException(user));
        String second = TestServer.session(TestServer.USER);
        // Resetting the user tables ends every session, the administrator's and the one opened
        // after the forced logout alike.
        bean.resetUserTables();
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.nullSafeAuthenticateWithException(admin));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.nullSafeAuthenticateWithException(second));
    }

    @Test
    public void endsAProjectsCreationByInvitingTheCreator() throws Exception {
        String user = TestServer.session(TestServer.USER);
        // A valid session makes its user a member of the project whose creation ended.
        bean.projectCreationEnded(user, "00001_0000000500");
        assertEquals(TestServer.USER, query("SELECT USER_ID FROM WEBCENTER.WC_PROJECT_MEMBER WHERE PROJECT_ID = '00001_0000000500'"));
        // An unknown session id adds no member and throws nothing.
        bean.projectCreationEnded(UUID.randomUUID().toString(), "00001_0000000501");
        assertNull(query("SELECT USER_ID FROM WEBCENTER.WC_PROJECT_MEMBER WHERE PROJECT_ID = '00001_0000000501'"));
        // A project id that is not an object id is refused.
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.projectCreationEnded(user, "project"));
    }

    @Test
    public void theRefusingLicenceServerGivesNoLicences() throws Exception {
        LicenseMgr licences = bean.getLicenseMgr(true);
        // With the refusing licence service both the manager and the bean report zero potential
        // users.
        assertEquals(0, licences.potentialNumberOfUsers());
        assertEquals(0, bean.potentialNumberOfUsers());
        // Without a URID set, the SSO query is refused.
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.hasAdvancedSSO());
        // The URID is built from the administrator session's UUID; the finally block clears it
        // even if an assertion fails.
        UridUtil.setUrid(new URID(UUID.fromString(TestServer.session(TestServer.ADMIN)), "wcr://licences"));
        try {
            assertFalse(bean.hasAdvancedSSO());
            assertFalse(bean.hasCountedLicenses());
            assertFalse(bean.userWithGAPossible());
            // The licence XML is an empty licenses element.
            assertEquals("<licenses></licenses>", bean.getLicenseXML(false));
        } finally {
            UridUtil.setUrid(null);
        }
    }
}
