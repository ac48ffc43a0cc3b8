package com.dorviza.webcenter.ejb.util.auth;

import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class WCRAuthorisationValidatorTest {

    private static TestServer server;
    private static GuardedBean bean;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        bean = (GuardedBean) new javax.naming.InitialContext()
                .lookup("java:global/webcenter/webcenter-test/GuardedBean!" + GuardedBean.class.getName());
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void refusesCallsWithoutAValidSessionAndLetsValidOnesThrough() throws Exception {
        String admin = TestServer.session(TestServer.ADMIN);
        String user = TestServer.session(TestServer.USER);
        assertEquals("admin", bean.forAdministrators(admin));
        assertEquals("user", bean.forUsers(user));
        assertRefused("PERMISSION_DENIED", () -> bean.forAdministrators(user));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.forUsers(UUID.randomUUID().toString()));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.forUsers(null));
    }

    @Test
    public void takesTheIdentityFromTheRequestsUridFirst() throws Exception {
        String admin = TestServer.session(TestServer.ADMIN);
        String user = TestServer.session(TestServer.USER);
        UridUtil.setUrid(new URID(UUID.fromString(user), "wcr://request#fragment"));
        try {
            assertRefused("PERMISSION_DENIED", () -> bean.forAdministrators(admin));
            assertEquals("user", bean.forUsers("not a session"));
        } finally {
            UridUtil.setUrid(null);
        }
    }

    @Test
    public void guardsTheProgramsOwnBeans() throws Exception {
        ContextPoviderBean context = server.bean("ContextPoviderBean", ContextPoviderBean.class);
        assertNotEquals("?", context.execInContext(ctx -> WCRAuthorisationValidator.getRegisteredAuthFragment()));
    }
}
