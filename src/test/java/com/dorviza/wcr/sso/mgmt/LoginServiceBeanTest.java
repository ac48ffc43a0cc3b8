/*
 * Exercises the login service against a test server: password and user checks, licence refusal,
 * instance address and per-user rules, logout, session validation and password rechecks. boot
 * starts one server for the class and adds two users, one active and one not, who share the
 * administrator's password. Each test sets table rows to create a case, calls the bean, checks the
 * returned tag or the thrown refusal, then removes the rows it added. Tags are compared with new
 * ErrorTag(name), which matches on the name alone.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.src.root.AccessControlMgrTM;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.eskographics.wc.ejb.ErrorTag;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginServiceBeanTest {

    /**
     * The id of the built-in authentication instance. Sessions are opened on it, and its
     * WC_SSO_INSTANCE row and user rules are changed here.
     */
    private static final String BUILT_IN = SSOManagerBean.BASE_AUTH_ID;
    private static TestServer server;
    private static LoginService login;

    /**
     * Runs once for the class. The users copy the administrator's PASSWORD_HASH, so the password
     * "admin" is correct for them too.
     */
    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        login = server.bean("LoginService", LoginService.class);
        // users with the administrator's password ("admin"): one active, one not
        sql("INSERT INTO WEBCENTER.WC_USER (OBJECT_ID, USER_NAME, PASSWORD_HASH, ACTIVE) SELECT '00001_0000000100', 'alice',"
                + " PASSWORD_HASH, TRUE FROM WEBCENTER.WC_USER WHERE OBJECT_ID = ?", TestServer.ADMIN);
        sql("INSERT INTO WEBCENTER.WC_USER (OBJECT_ID, USER_NAME, PASSWORD_HASH, ACTIVE) SELECT '00001_0000000101', 'bob',"
                + " PASSWORD_HASH, FALSE FROM WEBCENTER.WC_USER WHERE OBJECT_ID = ?", TestServer.ADMIN);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    private static SSOHttpRequest request(String username, String password) {
        SSOHttpRequest req = new SSOHttpRequest();
        req.username = username;
        req.password = password;
        req.localAddress = "127.0.0.1";
        req.remoteAddress = "127.0.0.2";
        return req;
    }

    /** Asserts a login page whose first error has the tag. */
    static void assertLoginPage(String tag, LoginResponse response) {
        assertEquals(LoginResponse.Status.LOGIN_PAGE, response.getStatus());
        assertEquals(new ErrorTag(tag), response.getErrors().get(0).getB());
    }

    /**
     * The count comes back as a Long and is cast so that it compares with an int expected value.
     */
    static long failedLogins(String userName, String failBy) throws Exception {
        return (Long) query("SELECT COUNT(*) FROM WEBCENTER.WC_FAILED_LOGIN WHERE USER_NAME = ? AND FAIL_BY = ?",
                userName, failBy);
    }

    @Test
    public void checksThePasswordAndTheUserAndEndsAtTheLicence() throws Exception {
        // A wrong password gives LOGINFAILED and one failed-login row with reason
        // INVALID_CREDENTIALS. An inactive user with the right password is turned away with its
        // own tag and reason.
        assertLoginPage("LOGINFAILED", login.authenticate(request("alice", "wrong"), null, LoginMethod.LoginBy.WEB, true));
        assertEquals(1, failedLogins("alice", "INVALID_CREDENTIALS"));
        assertLoginPage("LOGIN_USER_NOT_ACTIVE", login.authenticate(request("bob", "admin"), null, LoginMethod.LoginBy.WEB, true));
        assertEquals(1, failedLogins("bob", "USER_NOT_ACTIVE"));

        // "Alice" still matches alice, and the failure row is recorded as "alice", so the user
        // lookup ignores case. The correct password reaches the licence check, and the expected
        // NOTLICENSED leaves no session row for her.
        assertLoginPage("NOTLICENSED", login.authenticate(request("Alice", "admin"), null, LoginMethod.LoginBy.WEB, true));
        assertEquals(1, failedLogins("alice", "WC_NOT_LICENSED"));
        assertEquals(0L, query("SELECT COUNT(*) FROM WEBCENTER.WC_SESSION WHERE USER_ID = '00001_0000000100'"));

        // A null request is answered with a login page carrying INVALIDPARAMETER_TAG, not with a
        // thrown exception.
        assertLoginPage("INVALIDPARAMETER_TAG", login.authenticate(null, null, LoginMethod.LoginBy.WEB, true));
    }

    @Test
    public void instancesServeOnlyTheirAddressesAndTheUsersTheyAllow() throws Exception {
        SSOHttpRequest onInstance = request("alice", "admin");
        // The request names an instance id the test never created, and expects
        // INVALIDPARAMETER_TAG.
        onInstance.ssoiid = "00001_0000000999";
        assertLoginPage("INVALIDPARAMETER_TAG", login.authenticate(onInstance, null, LoginMethod.LoginBy.WEB, true));

        // Limits the built-in instance to two addresses. Only localAddress differs between the two
        // requests below, so that is the address checked. The LoginBy argument is null in these
        // calls.
        sql("UPDATE WEBCENTER.WC_SSO_INSTANCE SET ADDRESSES = '10.0.0.1, 10.0.0.2' WHERE ID = ?", BUILT_IN);
        try {
            assertLoginPage("SSO_AUTH_NOT_ALLOWED", login.authenticate(request("alice", "admin"), null, null, true));
            SSOHttpRequest onAddress = request("carol", "wrong");
            // On a listed address the request gets past the address check and fails on the unknown
            // user's credentials instead.
            onAddress.localAddress = "10.0.0.2";
            assertLoginPage("LOGINFAILED", login.authenticate(onAddress, null, null, true));
        } finally {
            // Restores an unlimited address list in finally, so later tests are not affected even
            // if an assertion fails.
            sql("UPDATE WEBCENTER.WC_SSO_INSTANCE SET ADDRESSES = NULL WHERE ID = ?", BUILT_IN);
        }
        // A per-user rule denying bob on the built-in instance. bob is also inactive, yet the
        // expected tag is SSO_AUTH_NOT_ALLOWED, so the per-user rule is checked before the active
        // flag.
        sql("INSERT INTO WEBCENTER.WC_SSO_USER_CONFIG (SSO_ID, USER_ID, ALLOW) VALUES (?, '00001_0000000101', FALSE)", BUILT_IN);
        assertLoginPage("SSO_AUTH_NOT_ALLOWED", login.authenticate(request("bob", "admin"), null, null, true));
        sql("DELETE FROM WEBCENTER.WC_SSO_USER_CONFIG");
    }

    @Test
    public void logsOutAndValidatesSessions() throws Exception {
        AccessControlMgrTM sessions = server.bean("AccessControlMgrTM", AccessControlMgrTM.class);
        String admin = TestServer.session(TestServer.ADMIN, BUILT_IN);
        // Logging out a real session returns a login page; an unknown session id returns no errors
        // at all.
        assertEquals(LoginResponse.Status.LOGIN_PAGE, login.logout(admin, request(null, null)).getStatus());
        assertNull(login.logout("unknown", request(null, null)).getErrors());
        // A session on an instance that does not exist, with a null request, gives
        // INVALIDPARAMETER_TAG.
        assertLoginPage("INVALIDPARAMETER_TAG", login.logout(TestServer.session(TestServer.ADMIN, "00001_0000000999"), null));

        // validate throws for the administrator's session here, while the same session still
        // authenticates through AccessControlMgrTM.
        assertRefused("SSO_SESSION_VALIDATION_ERROR", () -> login.validate(admin, request(null, null)));
        assertEquals(TestServer.ADMIN, sessions.nullSafeAuthenticateWithException(admin).getUserId());
        String bob = TestServer.session("00001_0000000101", BUILT_IN);
        // Denying bob after his session exists makes both validate and plain authentication of
        // that session refuse it, so the rule applies to open sessions.
        sql("INSERT INTO WEBCENTER.WC_SSO_USER_CONFIG (SSO_ID, USER_ID, ALLOW) VALUES (?, '00001_0000000101', FALSE)", BUILT_IN);
        try {
            assertRefused("SSO_SESSION_VALIDATION_ERROR", () -> login.validate(bob, request(null, null)));
            assertRefused("INVALIDPARAMETER_TAG", () -> sessions.nullSafeAuthenticateWithException(bob));
        } finally {
            sql("DELETE FROM WEBCENTER.WC_SSO_USER_CONFIG");
        }
    }

    @Test
    public void rechecksTheCredentialsOfTheSessionsUser() throws Exception {
        String admin = TestServer.session(TestServer.ADMIN, BUILT_IN);
        // The pair's left side is the verdict and its right side the tag. A wrong password is
        // tagged PASSWORD_RECHECK_INVALID_PASSWORD.
        assertTrue(login.recheckCredentials(admin, "admin").getLeft());
        assertEquals(new ErrorTag("PASSWORD_RECHECK_INVALID_PASSWORD"), login.recheckCredentials(admin, "wrong").getRight());
        // The three-argument form also checks the user name, with case ignored ("ADMIN" passes). A
        // different user's name is tagged PASSWORD_RECHECK_INVALID_USERNAME.
        assertTrue(login.recheckCredentials(admin, "ADMIN", "admin").getLeft());
        assertEquals(new ErrorTag("PASSWORD_RECHECK_INVALID_USERNAME"),
                login.recheckCredentials(admin, "cleanup", "admin").getRight());

        // With no approval signature settings, even a wrong password passes.
        assertTrue(login.recheckApprovalCredentials(admin, new UserCredentials(null, "wrong")).getLeft());
        // The profile defaults turn on the password and username settings; after that, a missing
        // user name gives USERNAME_RECHECK_REQUIRED, and both fields correct pass.
        sql("INSERT INTO WEBCENTER.WC_PROFILE_DEFAULT (KEY_NAME, KEY_VALUE) VALUES ('WC_APPROVAL_SIGNATURE_PASSWORD', '1'),"
                + " ('WC_APPROVAL_SIGNATURE_USERNAME', 'true')");
        assertEquals(new ErrorTag("USERNAME_RECHECK_REQUIRED"),
                login.recheckApprovalCredentials(admin, new UserCredentials(null, "admin")).getRight());
        assertTrue(login.recheckApprovalCredentials(admin, new UserCredentials("admin", "admin")).getLeft());

        // The task requires a password but no user name: the wrong password fails and the right
        // one passes.
        sql("INSERT INTO WEBCENTER.WC_TASK_SIGNOFF (TASK_ID, PASSWORD_REQUIRED, USERNAME_REQUIRED) VALUES ('00001_0000000300', TRUE, FALSE)");
        assertFalse(login.recheckTaskCredentials(admin, new UserCredentials(null, "wrong"), "00001_0000000300").getLeft());
        assertTrue(login.recheckTaskCredentials(admin, new UserCredentials(null, "admin"), "00001_0000000300").getLeft());
        // For a task with no signoff row, the right side of the pair is expected to be null.
        assertFalse(login.recheckTaskCredentials(admin, new UserCredentials(null, "wrong"), "00001_0000000301").getRight() != null);

        // The session is on an instance that does not exist. The two-argument recheck throws
        // SSO_PASSWORD_REENTRY_ERROR and the three-argument one throws INVALIDPARAMETER_TAG.
        String removed = TestServer.session(TestServer.ADMIN, "00001_0000000999");
        assertRefused("SSO_PASSWORD_REENTRY_ERROR", () -> login.recheckCredentials(removed, "admin"));
        assertRefused("INVALIDPARAMETER_TAG", () -> login.recheckCredentials(removed, "admin", "admin"));
    }
}
