/*
 * Lets an instance supply a user's email and full name, with two flags that decide how a login
 * uses them.
 */
package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.plugapi.SSOMgr;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;
import com.dorviza.webcenter.src.root.User;

/**
 * An instance that knows users' details.
 */
public interface SSOInstanceWithUserInfo extends SSOInstance {

    /** @return whether a login takes over the user's details from the instance */
    boolean autoUpdate();

    /** @return whether a login fails when the details cannot be had */
    boolean enforce();

    /**
     * Returns the details as an SSOUserInfo, whose null fields mark what the instance does not
     * know.
     */
    SSOUserInfo getUserInfo(SSOMgr mgr, User user) throws Exception;
}
