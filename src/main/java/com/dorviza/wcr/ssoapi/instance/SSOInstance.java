package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.plugapi.SSOMgr;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;

import java.util.Properties;

/**
 * A configured sign-on instance: it authenticates login requests. The server makes it by its class
 * name through the public no-argument constructor and then hands it its settings.
 */
public interface SSOInstance {

    /**
     * Takes the instance's stored settings. Instances without settings keep this default, which
     * needs none.
     */
    default void init(Properties config) {
    }

    /**
     * @return the answer to the login request, or null when the instance has none
     */
    SSOResponse evaluate(SSOMgr mgr, SSOHttpRequest req) throws Exception;

    /**
     * @return the answer to the logout of the user, or null when the instance has none
     */
    SSOResponse logout(SSOMgr mgr, SSOHttpRequest req, String userId) throws Exception;
}
