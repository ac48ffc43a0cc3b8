/*
 * Lets an instance check an already logged-in user's session against a request. The answer is a
 * serializable result: whether the session is valid, plus a message.
 */
package com.dorviza.wcr.ssoapi.instance;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.plugapi.SSOMgr;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * An instance that checks a session again after the login.
 */
public interface SSOInstanceWithPostLoginValidation extends SSOInstance {

    /** The outcome of the check. */
    class PostLoginValidationResult implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Whether the session passed the check.
         */
        private final boolean valid;
        private final String message;

        public PostLoginValidationResult(boolean valid, String message) {
            this.valid = valid;
            this.message = message;
        }
    }

    /**
     * Called after the login, with the request and the user who logged in.
     */
    PostLoginValidationResult validate(SSOMgr mgr, SSOHttpRequest req, User user) throws Exception;
}
