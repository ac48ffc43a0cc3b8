package com.dorviza.webcenter.ejb.util.auth;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

/**
 * A bean of the tests' own module whose methods need a session, to test the interceptor on.
 */
@Stateless
@LocalBean
public class GuardedBean {

    @WCRAdmin
    public String forAdministrators(String userIdentity) {
        return "admin";
    }

    @WCRUser
    public String forUsers(String userIdentity) {
        return "user";
    }
}
