package com.dorviza.webcenter.ejb.util;

import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.EjbSetup;

public final class UserIdUtils {

    private UserIdUtils() {
    }

    /**
     * @return the session of the identity; an empty identity, or one without a session, is refused
     *         with INVALIDPARAMETER_TAG
     */
    public static AccessControlObject userIdCheck(String userIdentity) {
        return EjbSetup.validateUser(userIdentity);
    }
}
