/*
 * Declares the sign-on operations the web tier calls. authenticate and logout return a
 * LoginResponse, validate returns the instance's post-login result, and the recheck methods answer
 * a password given again as a Boolean paired with an ErrorTag.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPostLoginValidation;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.eskographics.wc.ejb.ErrorTag;

/**
 * Sign-in and sign-out through the configured sign-on instances, and the password given again to
 * sign.
 */
public interface LoginService {

    LoginResponse authenticate(SSOHttpRequest req, String hostURL, LoginMethod.LoginBy loginBy, boolean autoExpire);

    LoginResponse logout(String loginID, SSOHttpRequest req);

    SSOInstanceWithPostLoginValidation.PostLoginValidationResult validate(String loginID, SSOHttpRequest req);

    Pair<Boolean, ErrorTag> recheckCredentials(String loginID, String username, String password);

    Pair<Boolean, ErrorTag> recheckCredentials(String loginID, String password);

    Pair<Boolean, ErrorTag> recheckApprovalCredentials(String loginID, UserCredentials userCredentials);

    Pair<Boolean, ErrorTag> recheckTaskCredentials(String loginID, UserCredentials userCredentials, String taskID);
}
