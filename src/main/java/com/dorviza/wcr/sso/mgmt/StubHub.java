/*
 * Builds a fixed snapshot of sign-on instances from the enabled rows of the instance table. Each
 * instance is created by reflection from its class name, given its decoded settings, and
 * registered under its id in two maps and an ordered list. selectIDList walks that list to pick
 * the instances for a request's address and user. recheckPassword routes a password to one
 * instance through a LocalizedSSOMgr made for that call. Nothing is re-read after construction.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.wcr.sso.migration.LdapQueryAccess;
import com.dorviza.wcr.ssoapi.instance.SSOInstance;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPasswordRecheck;
import com.dorviza.wcr.ssoapi.plugapi.SSOMgr;
import com.dorviza.webcenter.exceptions.PasswordRecheckErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.ErrorTag;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The sign-on instances as configured when it was made: each enabled one, made from its plug-in
 * class and settings, in the order of their priorities.
 */
public class StubHub {

    private static final Logger log = LogMgr.getLogger(StubHub.class);

    /**
     * The three collections hold the same ids; an instance is added to all of them or to none.
     */
    public final Map<String, SSOInstanceConfigRecord> idConfigurationMap = new HashMap<>();
    public final Map<String, SSOInstance> idInstanceMap = new HashMap<>();
    /** The ids of the instances, in the order they are tried. */
    public final List<String> instanceIDsOrderedLocalOverride = new ArrayList<>();

    private final LdapQueryAccess userConfigs = new LdapQueryAccess();

    /**
     * Makes the enabled instances; one that cannot be made is left out and logged.
     */
    public StubHub(AppContext ctx) throws SQLException {
        for (SSOInstanceConfigRecord config : SSOInstanceConfigRecord.loadEnabled(ctx.getConnection())) {
            try {
                // Needs a public no-argument constructor; a class that is not an SSOInstance fails
                // the cast with a ClassCastException, which is caught as a RuntimeException.
                SSOInstance instance = (SSOInstance) Class.forName(config.getTypeClass()).getConstructor().newInstance();
                Properties settings = new Properties();
                if (config.getConfig() != null) {
                    // Properties.load with a reader decodes the stored bytes as UTF-8, instead of
                    // the ISO-8859-1 that the stream form uses.
                    settings.load(new InputStreamReader(new ByteArrayInputStream(config.getConfig()), StandardCharsets.UTF_8));
                }
                // init runs before the maps are filled, so an instance whose init throws is never
                // registered.
                instance.init(settings);
                idConfigurationMap.put(config.getId(), config);
                idInstanceMap.put(config.getId(), instance);
                instanceIDsOrderedLocalOverride.add(config.getId());
            } catch (ReflectiveOperationException | IOException | RuntimeException e) {
                log.log(Level.SEVERE, "Cannot start single sign-on instance " + config.getName(), e);
            }
        }
    }

    public LocalizedSSOMgr newMgr(String ssoiid, AppContext ctx) {
        return new LocalizedSSOMgr(ssoiid, ctx);
    }

    /**
     * @param user the user, or null when not known yet: then every instance that serves the address
     * @return in order, the instances that serve the local address and that the user may use: by the
     * user's own row for the instance, else by the instance's default
     */
    public List<String> selectIDList(AppContext ctx, String localAddress, User user) throws SQLException {
        List<String> out = new ArrayList<>();
        // Keeps the priority order. For example, an instance whose default denies is still listed
        // for a user whose own row allows it, and the reverse.
        for (String id : instanceIDsOrderedLocalOverride) {
            SSOInstanceConfigRecord config = idConfigurationMap.get(id);
            if (!config.allowsAddress(localAddress)) {
                continue;
            }
            if (user != null) {
                SSOUserConfigRecord userConfig = userConfigs.getUserConfigByUserId(ctx, id, user.getObjectID(), false);
                // The user's own row wins over the instance's allow flag whatever its value; the
                // default applies only when no row exists.
                if (!(userConfig != null ? userConfig.isAllow() : config.isAllow())) {
                    continue;
                }
            }
            out.add(id);
        }
        return out;
    }

    /**
     * Has the instance check the user's password again.
     *
     * @return true, or false with the reason
     */
    public Pair<Boolean, ErrorTag> recheckPassword(AppContext ctx, User user, String ssoiid, String password)
            throws SQLException {
        SSOInstance instance = idInstanceMap.get(ssoiid);
        // An unknown id, or one whose instance failed to start, gives null, which fails this test,
        // so it is reported as not supported.
        if (!(instance instanceof SSOInstanceWithPasswordRecheck)) {
            return new Pair<>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_NOT_SUPPORTED);
        }
        try {
            if (((SSOInstanceWithPasswordRecheck) instance).recheckPassword(newMgr(ssoiid, ctx), user, password)) {
                return new Pair<>(true, null);
            }
            return new Pair<>(false, PasswordRecheckErrorTags.PASSWORD_RECHECK_INVALID_PASSWORD);
        } catch (SQLException | WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * The server's side of one instance while it serves one request, on that request's connection.
     */
    public static class LocalizedSSOMgr implements SSOMgr {

        private final String ssoiid;
        private final AppContext ctx;
        private final UserDB userDB = new UserDB();

        LocalizedSSOMgr(String ssoiid, AppContext ctx) {
            this.ssoiid = ssoiid;
            this.ctx = ctx;
        }

        @Override
        public User fetchUserById(String userId) throws SQLException {
            // Returns the User that load filled and never null, unlike fetchUserByName.
            User user = new User();
            userDB.load(ctx, userId, user);
            return user;
        }

        @Override
        public User fetchUserByName(String userName) throws SQLException {
            User user = new User();
            return userDB.findUserByUserName(ctx, userName, user) ? user : null;
        }

        @Override
        public boolean checkPassword(User user, String password) throws SQLException {
            boolean matches = userDB.checkPassword(ctx, user.getObjectID(), password);
            // Logs a mismatch at FINE level with the user name and instance id; the password
            // itself is not logged.
            if (!matches) {
                log.fine("Wrong password for " + user.getName() + " on instance " + ssoiid);
            }
            return matches;
        }
    }
}
