/*
 * Stateless bean with bean-managed transactions that gives callers bulk user loading and password
 * resets. ejbCreate prepares the EjbSetup environment before any call. Each method then runs its
 * UserDB work inside withContext or withContextNoReturn, which supply the AppContext.
 * loadUsersByIDs checks the session's user first, and its Impl twin skips that check for callers
 * that already made it.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.security.SecureRandom;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The users.
 */
@Stateless(name = UserTMBean.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class UserTMBean {

    public static final String JNDI_NAME = "UserTM";

    private static final Logger log = LogMgr.getLogger(UserTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        try {
            // A failure is logged and rethrown as WebCenterRemoteException, so the bean is not put
            // to use half set up.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @return the users of the ids for a session's user; ids of no user are left out
     */
    public Set<User> loadUsersByIDs(String userIdentity, Set<String> userIDs) {
        // Runs before any database access, so a rejected identity loads nothing.
        EjbSetup.validateUser(userIdentity);
        return loadUsersByIDsImpl(userIDs);
    }

    /**
     * @return the users of the ids, without a session check; ids of no user are left out
     */
    public Set<User> loadUsersByIDsImpl(Set<String> userIDs) {
        return _setupUtil.withContext(ctx -> new UserDB().loadUsersByIDs(ctx, userIDs));
    }

    /**
     * Gives the user a new random password of the length, of letters and digits.
     *
     * @return the new password
     */
    public String resetPassword(String userID, int length) {
        // Each character is drawn uniformly from these 62. A length of 0 or less skips the loop
        // and stores the hash of an empty password.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < length; i++) {
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        // Only the hash is stored. The returned string is the one plain copy of the password.
        _setupUtil.withContextNoReturn(ctx -> new UserDB().setPassword(ctx, userID, password.toString()));
        return password.toString();
    }
}
