/*
 * An immutable, serializable answer holding a status code, headers and a body.
 */
package com.dorviza.wcr.ssoapi.http;

import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP answer of a sign-on instance's own, which the web tier sends as it is (a redirect to an
 * identity provider, a challenge).
 */
public class SSOHttpResponse implements SSOResponse {

    private static final long serialVersionUID = 1L;

    private final int status;
    private final Map<String, String> headers;
    private final String body;

    public SSOHttpResponse(int status, Map<String, String> headers, String body) {
        this.status = status;
        // Copies the headers into a LinkedHashMap, which keeps their order and stops later changes
        // to the caller's map from reaching this response. Null headers throw.
        this.headers = new LinkedHashMap<>(headers);
        this.body = body;
    }
}
