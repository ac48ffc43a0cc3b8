package com.dorviza.wcr.ssoapi.plugapi;

import java.io.Serializable;

/**
 * What a sign-on instance answers to a request.
 */
public interface SSOResponse extends Serializable {
}
