/*
 * Immutable result of a login or logout step handed to the web tier. Each public constructor fills
 * the fields of one kind of outcome and leaves the rest null or false.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.http.SSOHttpResponse;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Login;
import com.eskographics.wc.ejb.ErrorTag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a login or logout for the web tier: the login page with its errors (each the
 * instance, the tag and a message), the instance's own HTTP answer, or the started session.
 */
public class LoginResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each value goes with one constructor: LOGIN_PAGE with the error list, SSOI_CUSTOM_RESP with
     * the HTTP response, LOGGED_IN with the login. The constructors take the status as given and
     * do not check it.
     */
    public enum Status {
        LOGIN_PAGE, LOGGED_IN, SSOI_CUSTOM_RESP
    }

    private final Status status;
    /**
     * Each entry is the instance id, the tag and a message; this is null when the response carries
     * no errors.
     */
    private final List<Triplet<String, ErrorTag, String>> errors;
    private final SSOHttpResponse httpResponse;
    private final Login login;
    private final String urlWanted;
    private final boolean postLoginValidation;

    /**
     * The one place all fields are set; it is private so callers go through the three shapes
     * below.
     */
    private LoginResponse(Status status, List<Triplet<String, ErrorTag, String>> errors, SSOHttpResponse httpResponse,
            Login login, String urlWanted, boolean postLoginValidation) {
        this.status = status;
        this.errors = errors;
        this.httpResponse = httpResponse;
        this.login = login;
        this.urlWanted = urlWanted;
        this.postLoginValidation = postLoginValidation;
    }

    public LoginResponse(Status status, List<Triplet<String, ErrorTag, String>> errors) {
        this(status, errors, null, null, null, false);
    }

    public LoginResponse(Status status, SSOHttpResponse httpResponse) {
        this(status, null, httpResponse, null, null, false);
    }

    /**
     * @param postLoginValidation whether the web tier is to call validate on the session
     */
    public LoginResponse(Status status, Login login, String urlWanted, boolean postLoginValidation) {
        this(status, null, null, login, urlWanted, postLoginValidation);
    }

    /**
     * Wraps one error in a new mutable list, the form the errors constructor takes.
     */
    public static List<Triplet<String, ErrorTag, String>> singleEntryError(String ssoiid, ErrorTag tag, String message) {
        List<Triplet<String, ErrorTag, String>> out = new ArrayList<>();
        out.add(new Triplet<>(ssoiid, tag, message));
        return out;
    }

    public Status getStatus() {
        return status;
    }

    /** @return the errors to show on the login page, or null */
    public List<Triplet<String, ErrorTag, String>> getErrors() {
        return errors;
    }

    public SSOHttpResponse getHttpResponse() {
        return httpResponse;
    }

    public Login getLogin() {
        return login;
    }

    public String getUrlWanted() {
        return urlWanted;
    }

    public boolean isPostLoginValidation() {
        return postLoginValidation;
    }
}
