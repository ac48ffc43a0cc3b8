package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.plugapi.SSOMgr;
import com.dorviza.webcenter.src.root.User;

/**
 * An instance that can check a logged-in user's password again.
 */
public interface SSOInstanceWithPasswordRecheck extends SSOInstance {

    /** @return true when the password is the user's */
    boolean recheckPassword(SSOMgr mgr, User user, String password) throws Exception;
}
