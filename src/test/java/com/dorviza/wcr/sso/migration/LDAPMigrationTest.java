/*
 * Checks that the old LDAP settings move to a new sign-on instance on the next server start, and
 * only once. An in-memory directory holds two people. The first server start only stores the
 * old-style users and directory URL. The second start must have created the LDAP instance and
 * per-user rules, and sign-ins are checked against the directory. The third start must not add
 * another instance. All three starts share one named in-memory database.
 */
package com.dorviza.wcr.sso.migration;

import com.dorviza.wcr.sso.defaultimpl.LDAPAuth;
import com.dorviza.wcr.sso.mgmt.LoginService;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.eskographics.wc.ejb.ErrorTag;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import org.junit.Test;

import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;

public class LDAPMigrationTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its connections close,
     * so each later server start sees the rows written by the earlier one.
     */
    private static final String URL = "jdbc:h2:mem:ldap;DB_CLOSE_DELAY=-1";
    private static final String DORA = "00001_0000000200";

    private static Object instances() throws Exception {
        return query("SELECT COUNT(*) FROM WEBCENTER.WC_SSO_INSTANCE");
    }

    /**
     * Returns the ALLOW flag of the user's rule on the named instance; the test expects null when
     * the user has no rule there.
     */
    private static Object allowed(String instanceName, String userId) throws Exception {
        return query("SELECT c.ALLOW FROM WEBCENTER.WC_SSO_USER_CONFIG c JOIN WEBCENTER.WC_SSO_INSTANCE i ON i.ID = c.SSO_ID"
                + " WHERE i.NAME = ? AND c.USER_ID = ?", instanceName, userId);
    }

    /**
     * Sends no addresses and returns the tag of the first error. Every sign-in in this test is
     * expected to end with an error, even a successful password check, because of the licence.
     */
    private static ErrorTag login(LoginService login, String username, String password) {
        SSOHttpRequest req = new SSOHttpRequest();
        req.username = username;
        req.password = password;
        return login.authenticate(req, null, LoginMethod.LoginBy.WEB, true).getErrors().get(0).getB();
    }

    @Test
    public void movesTheOldSettingsOnceAndSignsInAgainstTheDirectory() throws Exception {
        // Port 0 lets the system choose a free port, read later through getListenPort. Both people
        // get the password "secret".
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        for (String uid : new String[] {"dora", "ivy"}) {
            directory.add("dn: uid=" + uid + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: " + uid,
                    "cn: " + uid, "sn: " + uid, "userPassword: secret");
        }
        // The directory listens before any server starts, and shutDown in finally stops it even if
        // an assertion fails.
        directory.startListening();
        try {
            // On a fresh database only the built-in instance exists. The rows added next describe
            // LDAP users and the directory URL, including the port actually chosen.
            try (TestServer server = TestServer.start(URL)) {
                assertEquals(1L, instances());
                sql("INSERT INTO WEBCENTER.WC_USER (OBJECT_ID, USER_NAME, LDAP_USER) VALUES (?, 'dora', TRUE)", DORA);
                sql("INSERT INTO WEBCENTER.WC_USER (OBJECT_ID, USER_NAME, LDAP_USER, ACTIVE) VALUES ('00001_0000000201', 'ivy', TRUE, FALSE)");
                sql("INSERT INTO WEBCENTER.WC_PROFILE_DEFAULT (KEY_NAME, KEY_VALUE) VALUES ('WC_LDAPURL', ?)",
                        "ldap://127.0.0.1:" + directory.getListenPort() + "/dc=example,dc=com");
            }
            // The second start shows the migration: an LDAPAuth instance named LDAP, dora denied
            // on the built-in instance and allowed on LDAP, and no rule for the administrator.
            try (TestServer server = TestServer.start(URL)) {
                assertEquals(2L, instances());
                assertEquals(LDAPAuth.class.getName(), query("SELECT TYPE_CLASS FROM WEBCENTER.WC_SSO_INSTANCE WHERE NAME = 'LDAP'"));
                assertEquals(false, allowed("Built-in", DORA));
                assertEquals(true, allowed("LDAP", DORA));
                assertEquals(null, allowed("LDAP", TestServer.ADMIN));

                LoginService login = server.bean("LoginService", LoginService.class);
                // A wrong directory password gives LOGINFAILED and a failed-login row. ivy's
                // correct password still meets the inactive check.
                assertEquals(new ErrorTag("LOGINFAILED"), login(login, "dora", "wrong"));
                assertEquals(1L, query("SELECT COUNT(*) FROM WEBCENTER.WC_FAILED_LOGIN WHERE USER_NAME = 'dora'"));
                assertEquals(new ErrorTag("LOGIN_USER_NOT_ACTIVE"), login(login, "ivy", "secret"));
                // Correct passwords, through the directory for dora and the built-in check for
                // admin, reach the licence check.
                assertEquals(new ErrorTag("NOTLICENSED"), login(login, "dora", "secret"));
                assertEquals(new ErrorTag("NOTLICENSED"), login(login, "admin", "admin"));
            }
            // A third start finds the settings already moved and still counts two instances.
            try (TestServer server = TestServer.start(URL)) {
                assertEquals(2L, instances());
            }
        } finally {
            // true also closes open client connections to the directory.
            directory.shutDown(true);
        }
    }
}
