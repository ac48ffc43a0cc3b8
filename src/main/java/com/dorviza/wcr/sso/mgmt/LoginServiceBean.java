/*
 * Authenticates users through a chain of configured single sign-on instances and turns each
 * instance's answer into a LoginResponse. It also re-validates sessions and rechecks passwords for
 * existing sessions. authenticate uses the SSO manager's StubHub to pick the instances allowed for
 * the user and local address, evaluates them in order and passes a result to
 * ssoResponseToLoginResponse. That method applies per-user rules, can refresh user data, and opens
 * the session through AccessControlMgr. logout, validate and the recheck methods each resolve the
 * session from a login ID and work with the instance it was opened with, while database-backed
 * entry points set up the WebCenter context first and release its connections in a finally block.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.http.SSOHttpResponse;
import com.dorviza.wcr.ssoapi.instance.SSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPasswordRecheck;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPostLoginValidation;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserInfo;
import com.dorviza.wcr.ssoapi.plugapi.SSOAuthenticatonFailure;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;
import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.delegation.DelegationTMBean;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.exceptions.NotLicensedException;
import com.dorviza.webcenter.exceptions.PasswordRecheckErrorTags;
import com.dorviza.webcenter.licensing.LicenseTMBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.FailedLoginRecord;
import com.dorviza.webcenter.src.root.FailedLoginRecordDB;
import com.dorviza.webcenter.src.root.Login;
import com.dorviza.webcenter.src.root.LoginMethod;
import com.dorviza.webcenter.src.root.PasswordSettings;
import com.dorviza.webcenter.src.root.PasswordSettingsDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.eskographics.wc.ejb.ErrorTag;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

import org.jooq.exception.DataAccessException;

/**
 * Stateless bean exposed locally and through the LoginService remote interface. With bean-managed
 * transaction management, the container does not wrap these methods in transactions of its own.
 */
@Stateless(name = "LoginService")
@LocalBean
@Remote(LoginService.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class LoginServiceBean implements LoginService
{
    /**
     * Shared static logger; the failure paths below log here before turning an error into a
     * response or exception.
     */
    private static final Logger log = LogMgr.getLogger(LoginServiceBean.class);
    /**
     * Per-instance helper that holds the WebCenter context. Entry points that need the database
     * call setupWebCenterContext before getWebCenterContext, and releaseConnections in finally, so
     * new methods must keep that pairing.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * Loads, finds and updates User rows; used by authenticate, validate, recheckPassword and the
     * profile refresh in ssoResponseToLoginResponse.
     */
    private final UserDB userDB = new UserDB();
    protected PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();

    /**
     * Supplies the StubHub that holds the instance and configuration maps, the ordered instance
     * IDs, and the per-instance manager factory used throughout.
     */
    @EJB
    private SSOManagerBean ssoMgr;
    /**
     * Creates the license manager that is handed to AccessControlMgr.login when a session is
     * opened.
     */
    @EJB
    private LicenseTMBean licenseTMBean;
    /**
     * Counts the delegator users of the user who is logging in; the count is passed on to
     * AccessControlMgr.login.
     */
    @EJB
    private DelegationTMBean delegationTMBean;
    /**
     * Provides the electronic signature settings for approvals, which decide what
     * recheckApprovalCredentials checks.
     */
    @EJB
    private ApprovalBean approval;
    /**
     * Provides the sign-off settings of a task, which decide what recheckTaskCredentials checks.
     */
    @EJB
    private ProjectWcTaskMgrTMBean taskMgr;

    /**
     * Prepares the environment once per bean instance, after injection and before any business
     * method runs. A failure is logged and rethrown as a WebCenterRemoteException tagged
     * APP_CONTEXT_INIT_EXCEPTION.
     */
    @PostConstruct
    private void ejbCreate()
    {
        try
        {
            _setupUtil.setupEnvironment();
        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * Converts one instance's SSOResponse into a LoginResponse. A UserIdSuccesResponse leads to a
     * user lookup, an access check, an active check, an optional profile refresh and a session
     * through AccessControlMgr.login. An SSOHttpResponse is passed through as a custom response,
     * and an SSOAuthenticatonFailure becomes a login-page error; null or any other type ends as a
     * generic error. Inside the success branch every exception becomes a login-page response, but
     * a failure to store a record in the failure branch propagates to the caller.
     */
    private LoginResponse ssoResponseToLoginResponse(AppContext ctx, SSOResponse ssoResp, String hostURL,
                                                     String remoteAdr,
                                                     String ssoiid, LoginMethod.LoginBy loginBy, boolean autoExpire,
                                                     StubHub hub, String localAddress)
    {
        // Placeholder used by the NotLicensedException record when that exception is raised before
        // the user's real name is assigned below.
        String userName = "Unknown User";
        if (ssoResp != null)
        {
            if (ssoResp instanceof UserIdSuccesResponse)
            {
                try
                {
                    UserIdSuccesResponse uidresp = (UserIdSuccesResponse) ssoResp;
                    // Configuration record of the instance; it is needed only for its display name
                    // in the profile-refresh error.
                    SSOInstanceConfigRecord instanceConf = hub.idConfigurationMap.get(ssoiid);
                    // Manager bound to this instance and context; the same manager is handed to
                    // the instance when it fetches user info.
                    StubHub.LocalizedSSOMgr api = hub.newMgr(ssoiid, ctx);
                    User user = api.fetchUserById(uidresp.userID);
                    // Authentication alone is not enough: the user must still be permitted on this
                    // instance for the local address, so the allowed list is recomputed with the
                    // now-known user. For example, if the list for this user is [A, B] and the
                    // success came from C, a login-page error naming the user is returned, and no
                    // session or failed-login record is created.
                    List<String> instanceForUser = hub.selectIDList(ctx, localAddress, user);
                    if (!instanceForUser.contains(ssoiid))
                    {
                        return new LoginResponse(LoginResponse.Status.LOGIN_PAGE, LoginResponse
                                .singleEntryError(ssoiid,
                                                  LoginErrorTags.SSO_AUTH_NOT_ALLOWED
                                                          .parameterize(new Object[]{user.getName()}),
                                                  "Authenicated, but single sign-on configuration disabled for user."));
                    }
                    else if (!user.isActiveUser())
                    {
                        // An inactive user is recorded as a failed login with reason
                        // USER_NOT_ACTIVE before the error is returned, unlike the
                        // disallowed-instance case above, which stores nothing.
                        storeFailedLoginRecord(ctx,
                                               new FailedLoginRecord(ssoiid, new Date(), remoteAdr, user.getName(),
                                                                     loginBy, LoginMethod.LoginFailBy.USER_NOT_ACTIVE));

                        return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                                 LoginResponse.singleEntryError(ssoiid, LoginErrorTags.LOGIN_USER_NOT_ACTIVE, null));
                    }

                    // From here on, failures are recorded against the real user name instead of
                    // the placeholder.
                    userName = user.getName();

                    boolean autoUpdate, enforce;
                    SSOInstance instance = hub.idInstanceMap.get(ssoiid);
                    // Only instances implementing SSOInstanceWithUserInfo can refresh the local
                    // user profile; all other instances leave both flags false.
                    if (instance instanceof SSOInstanceWithUserInfo)
                    {
                        SSOInstanceWithUserInfo infoInstance = (SSOInstanceWithUserInfo) instance;
                        autoUpdate = infoInstance.autoUpdate();
                        enforce = infoInstance.enforce();
                        if (autoUpdate)
                        {
                            try
                            {
                                // Copies the instance's user info onto the user and saves it, then
                                // re-reads the user by ID so the session is opened on the stored
                                // record.
                                SSOUserInfo info = infoInstance.getUserInfo(api, user);
                                user.updateFrom(info);
                                userDB.update(ctx, user);
                                user = api.fetchUserById(uidresp.userID);
                            }
                            catch (Exception e)
                            {
                                ErrorTag tag = LoginErrorTags.SSO_USER_INFO_FETCH_FAILED
                                                       .parameterize(new Object[]{user.getName(),
                                                                                  instanceConf.getName()});

                                // With enforce set, a refresh failure aborts the login: the
                                // WebCenterRemoteException is caught by the handler below and
                                // becomes a login-page error carrying SSO_USER_INFO_FETCH_FAILED.
                                // Without it, the error is only logged and login continues with
                                // the user object as it stands.
                                if (enforce)
                                {
                                    throw new WebCenterRemoteException(tag, e);
                                }
                                else
                                {
                                    log.log(Level.SEVERE, tag.render(null), e);
                                }
                            }
                        }
                    }
                    else
                    {
                        autoUpdate = enforce = false;
                    }

                    PasswordSettings passwordSettings = new PasswordSettings();
                    PasswordSettingsDB passwordSettingsDB = new PasswordSettingsDB();
                    passwordSettingsDB.load(ctx, passwordSettings);

                    // Whether the instance can recheck passwords is passed to login, together with
                    // the negated enforce flag and the delegator count looked up by the user's
                    // object ID.
                    boolean ssoSupportsPasswordRecheck = instance instanceof SSOInstanceWithPasswordRecheck;
                    int amountOfDelegatorUsers = delegationTMBean.getAmountOfDelegatorUsers(user.getObjectID());
                    Login login = AccessControlMgr.getInstance()
                                          .login(ctx, user, hostURL, remoteAdr, ssoiid, loginBy, autoExpire, !enforce,
                                                 ssoSupportsPasswordRecheck, licenseTMBean.createLicenseMgr(false),
                                                 amountOfDelegatorUsers);

                    // On success, the response carries the session, the URL the instance reported
                    // as wanted, and whether the instance needs a later validate call.
                    return new LoginResponse(LoginResponse.Status.LOGGED_IN, login, uidresp.urlwanted,
                                             instance instanceof SSOInstanceWithPostLoginValidation);
                }
                catch (NotLicensedException e)
                {
                    // Licensing failures are recorded as WC_NOT_LICENSED under whatever userName
                    // holds at this point, and the error entry carries a null instance ID.
                    storeFailedLoginRecord(ctx,
                                           new FailedLoginRecord(ssoiid, new Date(), remoteAdr, userName, loginBy,
                                                                 LoginMethod.LoginFailBy.WC_NOT_LICENSED));

                    log.log(Level.SEVERE, "No license issue", e);
                    return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                             LoginResponse.singleEntryError(null, LoginErrorTags.NOTLICENSED, e.getMessage()));
                }
                catch (NoLicenseException e)
                {
                    // Unlike the licence case above, exhausted licences store no failed-login
                    // record, and the error reuses the exception's own tag.
                    log.log(Level.SEVERE, "All licenses in use", e);
                    return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                             LoginResponse.singleEntryError(null, e.getTag(), e.getMessage()));
                }
                catch (WebCenterRemoteException e)
                {
                    // Catches the enforced profile-refresh failure and any failure to store a
                    // failed-login record inside this block, and reports the exception's own tag.
                    log.log(Level.WARNING, "issue when starting back-end session", e);
                    return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                             LoginResponse.singleEntryError(null, e.getTag(), e.getMessage()));
                }
                catch (SQLException e)
                {
                    // SQL failures are reported with the generic SQL tag and the driver's message.
                    log.log(Level.SEVERE, "issue when starting back-end session", e);
                    return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                             LoginResponse
                                                     .singleEntryError(null, GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                                                       e.getMessage()));
                }
                catch (Exception e)
                {
                    log.log(Level.SEVERE, "issue when starting back-end session", e);
                    return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                             LoginResponse
                                                     .singleEntryError(null, GeneralErrorTags.UNKNOWN_EXCEPTION,
                                                                       e.getMessage()));
                }
            }
            else if (ssoResp instanceof SSOHttpResponse)
            {
                // The instance's own HTTP response is handed back unchanged for the caller to
                // send.
                return new LoginResponse(LoginResponse.Status.SSOI_CUSTOM_RESP, (SSOHttpResponse) ssoResp);
            }
            else if (ssoResp instanceof SSOAuthenticatonFailure)
            {
                // loginBy is null on the logout path, so a failed logout answer stores no record.
                if (loginBy != null)
                {
                    // The recorded name is the one the instance reports as tried, which need not
                    // match any local user.
                    String usedUserName = ((SSOAuthenticatonFailure) ssoResp).getUsedUserName();
                    storeFailedLoginRecord(ctx,
                                           new FailedLoginRecord(ssoiid, new Date(), remoteAdr, usedUserName,
                                                                 loginBy, LoginMethod.LoginFailBy.INVALID_CREDENTIALS));
                }

                // The error is tied to this instance and carries the instance's own message.
                return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                         LoginResponse
                                                 .singleEntryError(ssoiid, LoginErrorTags.LOGINFAILED,
                                                                   ((SSOAuthenticatonFailure) ssoResp).message));
            }
        }

        // Reached for a null response or an unrecognised response type.
        return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                 LoginResponse.singleEntryError(null, LoginErrorTags.LOGINFAILED, "invalid login " +
                                                                                                          "response"));
    }

    /**
     * Runs one login attempt for an HTTP request. If req.ssoiid names an instance, only that one
     * is evaluated; otherwise the allowed instances are walked in order as a chain. Parameter, SQL
     * and other failures are returned as login-page responses rather than thrown, and the
     * context's connections are released in finally.
     */
    @Override
    public LoginResponse authenticate(SSOHttpRequest req, String hostURL, LoginMethod.LoginBy loginBy,
                                      boolean autoExpire)
    {
        try
        {
            if (req == null)
            {
                // A null request is reported through the WebCenterRemoteException handler below,
                // which is the only handler that guards against req being null.
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "req cannot be null");
            }

            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();

            StubHub stubhub = ssoMgr.getStubHub();

            // find user (if present)
            User user = null;
            // The user is looked up only to narrow the instance list; an unknown or empty user
            // name leaves user null, and the selection runs without a user.
            if (StringUtils.checkForValue(req.username))
            {
                User tempUser = new User();
                if (userDB.findUserByUserName(ctx, req.username, tempUser))
                {
                    user = tempUser;
                }
            }

            // select instances based on user allow login & address info
            List<String> instanceIDs = stubhub.selectIDList(ctx, req.localAddress, user);
            // No instance may be used for this user and address, so the error names the stored
            // user if one was found, otherwise the name as typed.
            if (instanceIDs.size() == 0)
            {
                /*
                 * login ssoiid is possibly not yet set, but still report the user name
                 */
                return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                         LoginResponse.singleEntryError(req.ssoiid,
                                                                        LoginErrorTags.SSO_AUTH_NOT_ALLOWED
                                                                                .parameterize(new Object[]{user != null ? user.getName() : req.username}),
                                                                        "login disabled"));
            }
            // if a specific instance is requested, verify it and use only that one
            else if (StringUtils.checkForValue(req.ssoiid))
            {
                // An explicitly requested instance must exist and be in the allowed list.
                // Existence is checked first, so an unknown ID gets INVALIDPARAMETER_TAG rather
                // than SSO_AUTH_NOT_ALLOWED.
                SSOInstance i = stubhub.idInstanceMap.get(req.ssoiid);

                // verify validity
                if (i == null)
                {
                    return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                             LoginResponse.singleEntryError(req.ssoiid,
                                                                            GeneralErrorTags.INVALIDPARAMETER_TAG,
                                                                            "Single Sign-On configuration does not " +
                                                                            "exist"));
                }
                else if (!instanceIDs.contains(req.ssoiid))
                {
                    return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                             LoginResponse.singleEntryError(req.ssoiid, LoginErrorTags.SSO_AUTH_NOT_ALLOWED
                                                                                                .parameterize(new Object[]{user != null ? user.getName() : req.username}),
                                                                            "Single Sign-On configuration disabled " +
                                                                            "for user"));
                }

                try
                {
                    SSOResponse response = i.evaluate(stubhub.newMgr(req.ssoiid, ctx), req);
                    return ssoResponseToLoginResponse(ctx, response, hostURL, req.remoteAddress, req.ssoiid, loginBy,
                                                      autoExpire, stubhub, req.localAddress);

                }
                catch (Exception e)
                {
                    // An exception from the instance is turned into an SSOAuthenticatonFailure so
                    // it goes through the same conversion, including the failed-login record when
                    // loginBy is set.
                    log.log(Level.SEVERE, "exception during auth round for " + req.ssoiid, e);

                    return ssoResponseToLoginResponse(ctx,
                                                      new SSOAuthenticatonFailure("Failed with exception"),
                                                      hostURL, req.remoteAddress, req.ssoiid, loginBy, autoExpire,
                                                      stubhub, req.localAddress);
                }
            }
            else
            {
                // Non-final answers are kept per instance ID so the two passes below can choose
                // among them in configuration order.
                HashMap<String, SSOAuthenticatonFailure> authFailResponses = new HashMap<>();
                HashMap<String, SSOHttpResponse> httpResponses = new HashMap<>();

                // Walks the chain: each instance is evaluated, and the walk continues past it only
                // when its configuration is marked bypass. For example, with [A bypass, B not
                // bypass, C], A and then B are evaluated and C never is, unless A already
                // succeeded.
                for (String instanceID : instanceIDs)
                {
                    SSOInstance i = stubhub.idInstanceMap.get(instanceID);
                    SSOInstanceConfigRecord config = stubhub.idConfigurationMap.get(instanceID);
                    try
                    {
                        SSOResponse response = i.evaluate(stubhub.newMgr(instanceID, ctx), req);
                        // A null answer stores nothing for the instance, and the bypass check
                        // below still decides whether to go on.
                        if (response != null)
                        {
                            if (response instanceof UserIdSuccesResponse)
                            {
                                // The first success in chain order wins, and the remaining
                                // instances are not evaluated.
                                return ssoResponseToLoginResponse(ctx, response, hostURL, req.remoteAddress,
                                                                  instanceID, loginBy, autoExpire, stubhub,
                                                                  req.localAddress);
                            }
                            else if (response instanceof SSOAuthenticatonFailure)
                            {
                                SSOAuthenticatonFailure authFailure = (SSOAuthenticatonFailure) response;
                                authFailResponses.put(instanceID, authFailure);
                                // Each failure is recorded at once. If storing it throws, the
                                // handler below replaces the entry and tries to store a record
                                // again.
                                storeFailedLoginRecord(ctx,
                                                       new FailedLoginRecord(instanceID, new Date(), req.remoteAddress,
                                                                             authFailure.getUsedUserName(), loginBy,
                                                                             LoginMethod.LoginFailBy.INVALID_CREDENTIALS));
                            }
                            else if (response instanceof SSOHttpResponse)
                            {
                                // An HTTP answer is only stored here; the second pass decides
                                // whether it is sent.
                                httpResponses.put(instanceID, (SSOHttpResponse) response);
                            }
                            else
                            {
                                // Unknown response types are logged and otherwise ignored.
                                log.log(Level.SEVERE, "unexpeced response type: " + response.getClass());
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // An instance that throws counts as a failure with a null user name, and
                        // the chain still continues if the instance is bypass.
                        log.log(Level.SEVERE, "exception during auth round for " + instanceID, e);

                        authFailResponses
                                .put(instanceID, new SSOAuthenticatonFailure("Failed with exception"));

                        storeFailedLoginRecord(ctx,
                                               new FailedLoginRecord(instanceID, new Date(), req.remoteAddress, null,
                                                                     loginBy, LoginMethod.LoginFailBy.INVALID_CREDENTIALS));
                    }

                    // A non-bypass instance ends the chain whatever it answered.
                    if (!config.isBypass())
                    {
                        break;
                    }
                }

                // Second pass in the same order: the first stored HTTP response is returned,
                // unless an earlier instance failed or a non-bypass instance comes earlier. For
                // example, if A (bypass) sent an HTTP response and B failed, A's response is
                // returned; if A failed instead, B's response is ignored and the error page
                // follows.
                for (String instanceID : instanceIDs)
                {
                    SSOInstanceConfigRecord config = stubhub.idConfigurationMap.get(instanceID);

                    // A failure stops this pass, so no HTTP response from later in the chain is
                    // used.
                    boolean showDefaultLogin = authFailResponses.get(instanceID) != null;
                    if (showDefaultLogin)
                    {
                        break;
                    }

                    SSOHttpResponse httpResp = httpResponses.get(instanceID);
                    if (httpResp != null)
                    {
                        return new LoginResponse(LoginResponse.Status.SSOI_CUSTOM_RESP, httpResp);
                    }

                    if (!config.isBypass())
                    {
                        break;
                    }
                }

                // Third pass gathers every recorded failure in instance order as LOGINFAILED
                // entries. When nothing was recorded, for example because every instance answered
                // null, the login page gets an empty error list.
                List<Triplet<String, ErrorTag, String>> respCollector = new ArrayList<>();
                for (String instanceID : instanceIDs)
                {
                    SSOAuthenticatonFailure resp = authFailResponses.get(instanceID);
                    if (resp != null)
                    {
                        respCollector
                                .add(new Triplet<String, ErrorTag, String>(instanceID, LoginErrorTags.LOGINFAILED,
                                                                           resp.message));
                    }
                }
                return new LoginResponse(LoginResponse.Status.LOGIN_PAGE, respCollector);
            }
        }
        catch (WebCenterRemoteException e)
        {
            log.log(Level.SEVERE, "excption when processing first contact", e);
            return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                     LoginResponse.singleEntryError(req == null ? null : req.ssoiid, e.getTag(), e.getMessage()));
        }
        catch (SQLException | DataAccessException e)
        {
            // Database errors of either kind get the generic SQL tag.
            log.log(Level.SEVERE, "sql excption when processing first contact", e);
            return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                     LoginResponse.singleEntryError(req.ssoiid, GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
                                                                    e.getMessage()));
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "excption when processing first contact", e);
            return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                     LoginResponse.singleEntryError(req.ssoiid, GeneralErrorTags.UNKNOWN_EXCEPTION,
                                                                    e.getMessage()));
        }
        finally
        {
            // Runs on every return path, including the early error returns and the single-instance
            // branch.
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Ends the SSO side of a session. An empty loginID, an unknown session, or a session without
     * an instance ID each yield a login page with no errors. Otherwise the instance's logout
     * answer is converted by ssoResponseToLoginResponse, with null host, address and loginBy so
     * that a failure stores no record.
     */
    @Override
    public LoginResponse logout(String loginID, SSOHttpRequest req)
    {
        AccessControlObject aco = null;
        if (StringUtils.checkForValue(loginID))
        {
            aco = AccessControlMgr.getInstance().authenticate(loginID);
        }

        if (aco != null)
        {
            String ssoiid = aco.getSsoiid();

            if (ssoiid != null)
            {
                StubHub stubhub = ssoMgr.getStubHub();

                // verify validity
                if (!stubhub.idInstanceMap.containsKey(ssoiid))
                {
                    // An instance ID that is no longer present in the hub is reported as an
                    // invalid parameter, and nothing is evaluated.
                    return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                      LoginResponse.singleEntryError(ssoiid, GeneralErrorTags.INVALIDPARAMETER_TAG,
                                                                     "The specified SSO configuration does not exist" +
                                                                     "."));
                }

                try
                {
                    // The context is set up only once the instance is known, and the finally below
                    // releases it on every path out of this try.
                    _setupUtil.setupWebCenterContext();
                    AppContext ctx = _setupUtil.getWebCenterContext();
                    SSOInstance sso = stubhub.idInstanceMap.get(ssoiid);
                    return ssoResponseToLoginResponse(ctx, sso.logout(stubhub.newMgr(ssoiid, ctx), req, aco
                                                              .getUserId()), null, null, ssoiid, null, true, stubhub,
                                                      req.localAddress);

                }
                catch (Exception e)
                {
                    String msg = "Problem during processing of logout.";
                    log.log(Level.SEVERE, msg, e);
                    return new LoginResponse(LoginResponse.Status.LOGIN_PAGE,
                                             LoginResponse.singleEntryError(ssoiid, GeneralErrorTags.INVALIDPARAMETER_TAG,
                                                                            msg));
                }
                finally
                {
                    _setupUtil.releaseConnections();
                }
            }
        }

        // The cast selects the list constructor of LoginResponse, because a bare null would be
        // ambiguous with the SSOHttpResponse overload.
        return new LoginResponse(LoginResponse.Status.LOGIN_PAGE, (List<Triplet<String, ErrorTag, String>>) null);
    }

    /**
     * Runs the post-login validation of the instance a session was opened with. The session's user
     * is reloaded and the allowed instances are recomputed for the request's local address. If the
     * instance is no longer allowed, the session is logged out before the error is thrown; if the
     * instance no longer implements SSOInstanceWithPostLoginValidation, an error is thrown without
     * logging out. Unlike authenticate, failures propagate as WebCenterRemoteException, with SQL
     * and other exceptions wrapped under general tags.
     */
    @WCRUser
    public SSOInstanceWithPostLoginValidation.PostLoginValidationResult validate(String loginID, SSOHttpRequest req)
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();

            StubHub stubhub = ssoMgr.getStubHub();
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
            User user = new User();
            userDB.load(ctx, aco.getUserId(), user);
            String ssoiid = aco.getSsoiid();

            List<String> instanceIDs = stubhub.selectIDList(ctx, req.localAddress, user);
            if (!instanceIDs.contains(ssoiid))
            {
                AccessControlMgr.getInstance().logout(ctx, loginID, LoginMethod.LogoutBy.UNKNOWN);
                throw new WebCenterRemoteException(LoginErrorTags.SSO_SESSION_VALIDATION_ERROR
                                                           .parameterize(new Object[]{
                                                                   "user no longer allowed to use this instance"}));
            }
            SSOInstance instance = stubhub.idInstanceMap.get(ssoiid);
            if (!(instance instanceof SSOInstanceWithPostLoginValidation))
            {
                throw new WebCenterRemoteException(LoginErrorTags.SSO_SESSION_VALIDATION_ERROR
                                                           .parameterize(new Object[]{
                                                                   "instance no longer a validation instance"}));
            }

            SSOInstanceWithPostLoginValidation validationInstance = (SSOInstanceWithPostLoginValidation) instance;
            return validationInstance.validate(stubhub.newMgr(ssoiid, ctx), req, user);
        }
        catch (WebCenterRemoteException e)
        {
            log.log(Level.SEVERE, "excption when processing validation", e);
            throw e;
        }
        catch (SQLException | DataAccessException e)
        {
            log.log(Level.SEVERE, "sql excption when processing validation", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "excption when processing validation", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Checks a password against the instance the session logged in with, through
     * stubhub.recheckPassword. It uses the caller's context and neither sets one up nor releases
     * it, so callers must do both. Only SQLException is translated here; other exceptions reach
     * the caller's handlers.
     */
    @WCRUser
    private Pair<Boolean, ErrorTag> recheckPassword(AppContext ctx, String loginID, String password)
    {
        try
        {
            StubHub stubhub = ssoMgr.getStubHub();
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
            User user = new User();
            // When the delegate ID has ID format, the check is made for the delegate's user;
            // otherwise it is made for the session's own user.
            String userId = aco.getDelegateID();
            if (!IdGenerator.isIDFormat(userId))
            {
                userId = aco.getUserId();
            }

            userDB.load(ctx, userId, user);
            String ssoiid = aco.getSsoiid();
            // delegated sessions recheck against the instance of the original login
            if (Objects.equals(ssoiid, "00001_0000000002"))
            {
                ssoiid = aco.getOriginalSSOI();
            }

            // Checked against the hub's full ordered ID list, not a per-user or per-address
            // selection as in validate. An ID missing from that list logs the session out before
            // the error is thrown.
            List<String> instanceIDs = stubhub.instanceIDsOrderedLocalOverride;
            if (!instanceIDs.contains(ssoiid))
            {
                AccessControlMgr.getInstance().logout(ctx, loginID, LoginMethod.LogoutBy.UNKNOWN);
                throw new WebCenterRemoteException(LoginErrorTags.SSO_PASSWORD_REENTRY_ERROR
                                                           .parameterize(new Object[]{
                                                                   "user no longer allowed to use this instance"}));
            }

            return stubhub.recheckPassword(ctx, user, ssoiid, password);
        }
        catch (SQLException e)
        {
            log.log(Level.SEVERE, "sql exception when processing pass recheck", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * Rechecks a typed user name and password for a session. The name must match, ignoring case,
     * the session's user name, or the delegate's user name when a delegate ID in ID format is set;
     * for example "Operator" matches a session user "operator". Only a successful password check
     * marks the session as having confirmed its user name.
     */
    @WCRUser
    public Pair<Boolean, ErrorTag> recheckCredentials(String loginID, String username, String password)
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();

            if (!StringUtils.checkForValue(username))
            {
                // An empty name fails before the session is looked up, returning false with
                // USERNAME_RECHECK_REQUIRED rather than throwing.
                return new Pair<>(false, PasswordRecheckErrorTags.USERNAME_RECHECK_REQUIRED);
            }

            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
            String acoName = aco.getUserName();
            if (IdGenerator.isIDFormat(aco.getDelegateID()))
            {
                acoName = aco.getDelegateUsername();
            }

            if (!username.equalsIgnoreCase(acoName))
            {
                return new Pair<>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_INVALID_USERNAME);
            }

            Pair<Boolean, ErrorTag> result = recheckPassword(ctx, loginID, password);
            if (result.getLeft())
            {
                aco.userAlreadyConfirmedUsername();
            }

            return result;
        }
        catch (WebCenterRemoteException e)
        {
            log.log(Level.SEVERE, "exception when processing pass recheck", e);
            throw e;
        }
        catch (SQLException | DataAccessException e)
        {
            log.log(Level.SEVERE, "sql exception when processing pass recheck", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "exception when processing validation", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Password-only recheck with no user-name match; it sets up and releases the context around
     * recheckPassword, which relies on it.
     */
    @Override
    public Pair<Boolean, ErrorTag> recheckCredentials(String loginID, String password)
    {
        try
        {
            _setupUtil.setupWebCenterContext();
            AppContext ctx = _setupUtil.getWebCenterContext();

            return recheckPassword(ctx, loginID, password);
        }
        catch (WebCenterRemoteException e)
        {
            log.log(Level.SEVERE, "exception when processing pass recheck", e);
            throw e;
        }
        catch (SQLException | DataAccessException e)
        {
            log.log(Level.SEVERE, "sql exception when processing pass recheck", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "exception when processing validation", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        finally
        {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * Rechecks credentials for an approval signature; the approval bean's signature settings
     * decide which checks doRecheck applies.
     */
    @Override
    public Pair<Boolean, ErrorTag> recheckApprovalCredentials(String loginID, UserCredentials userCredentials)
    {
        try
        {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
            ElectronicSignatureSettings signatureSettings = approval.getSignatureSettingsLocal(aco);
            return doRecheck(loginID, signatureSettings, userCredentials);
        }
        catch (WebCenterRemoteException e)
        {
            log.log(Level.SEVERE, "exception when processing pass recheck", e);
            throw e;
        }
    }

    /**
     * Same as the approval variant, but the settings come from the completion sign-off
     * configuration of the given task.
     */
    @Override
    public Pair<Boolean, ErrorTag> recheckTaskCredentials(String loginID, UserCredentials userCredentials, String taskID)
    {
        try
        {
            AccessControlObject aco = AccessControlMgr.getInstance().authenticate(loginID);
            ElectronicSignatureSettings signatureSettings = taskMgr.getTaskCompletionUserSignoffSettingsLocal(aco, taskID);
            return doRecheck(loginID, signatureSettings, userCredentials);
        }
        catch (WebCenterRemoteException e)
        {
            log.log(Level.SEVERE, "exception when processing pass recheck", e);
            throw e;
        }
    }

    /**
     * Applies the signature settings. If no password is required, the result is (true, null) and
     * nothing is checked. Otherwise a required user name selects the three-argument
     * recheckCredentials, with an absent name passed as null, and the password-only variant is
     * used when no name is required; both set up and release their own context.
     */
    private Pair<Boolean, ErrorTag> doRecheck(String loginID,
                                              ElectronicSignatureSettings signatureSettings, UserCredentials userCredentials)
    {
        Pair<Boolean, ErrorTag> result = new Pair<>(true, null);

        if (signatureSettings.isPasswordRequired())
        {
            if (signatureSettings.isUserNameRequired())
            {
                String username = userCredentials.getUsername().orElse(null);
                result = recheckCredentials(loginID, username, userCredentials.getPassword());
            }
            else
            {
                result = recheckCredentials(loginID, userCredentials.getPassword());
            }
        }

        return result;
    }

    /**
     * Persists one failed login attempt under a fresh ID from the context's generator for the
     * current site. Any failure, including ID generation, is logged and rethrown as a
     * WebCenterRemoteException tagged CREATE_FAILED_LOGIN_RECORD, so a storage problem reaches the
     * calling login flow.
     */
    private void storeFailedLoginRecord(AppContext ctx, FailedLoginRecord failedLoginRecord)
    {
        try
        {
            FailedLoginRecordDB failedLoginRecordDB = new FailedLoginRecordDB();
            String failedRecordId = ctx.getIdGenerator().getNextFailedLoginRecordId(ctx.getSiteID());
            failedLoginRecordDB.insert(ctx, failedRecordId, failedLoginRecord);

            // The user name is null when an instance threw during chain evaluation, so the message
            // falls back to a generic form.
            if (failedLoginRecord.getUserName() != null)
            {
                log.info("FailedLoginRecord created for user " + failedLoginRecord.getUserName());
            }
            else
            {
                log.info("FailedLoginRecord created");
            }
        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE, "storeFailedLoginRecord", ex);
            throw new WebCenterRemoteException(LoginErrorTags.CREATE_FAILED_LOGIN_RECORD, ex);
        }
    }
}
