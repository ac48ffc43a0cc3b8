/*
 * A plain serializable carrier that takes a login request's credentials, chosen instance and both
 * addresses from the web tier to the sign-on instances. All of its fields are public and mutable.
 */
package com.dorviza.wcr.ssoapi.http;

import java.io.Serializable;

/**
 * A login request as the web tier hands it over.
 */
public class SSOHttpRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The user name given, if any. */
    public String username;
    /** The password given, if any. */
    public String password;
    /** The sign-on instance asked for, if any. */
    public String ssoiid;
    /** The address of this server that the request came in on. */
    public String localAddress;
    /** The address of the client. */
    public String remoteAddress;
}
