/*
 * Checks that settings stored through ConfigMgrTM become the profile defaults that
 * ProfileDefaultDB reads inside a context from ContextPoviderBean. setConfiguration runs twice:
 * the second call carries only one key, and the test expects that key to become 14 while the other
 * keeps its earlier 0, so a call merges into the stored settings rather than replacing them.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConfigMgrTMBeanTest {

    private static TestServer server;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void storesSettingsThatProfileDefaultsReturn() throws Exception {
        ConfigMgrTM config = server.bean("ConfigMgrTM", ConfigMgrTM.class);
        ContextPoviderBean context = server.bean("ContextPoviderBean", ContextPoviderBean.class);

        ConfigData data = new ConfigData();
        data.setSetting("WC_CLEANUP_ENABLE_STARTING", "0");
        data.setSetting("WC_LOG_MAX_AGE_DAYS", "7");
        config.setConfiguration(data);
        data = new ConfigData();
        data.setSetting("WC_LOG_MAX_AGE_DAYS", "14");
        config.setConfiguration(data);

        // loadKey needs a context, so each read runs through execInContext and returns its value
        // as the call's result.
        assertEquals("0", context.execInContext(ctx -> new ProfileDefaultDB().loadKey(ctx, "WC_CLEANUP_ENABLE_STARTING")));
        assertEquals("14", context.execInContext(ctx -> new ProfileDefaultDB().loadKey(ctx, "WC_LOG_MAX_AGE_DAYS")));
    }
}
