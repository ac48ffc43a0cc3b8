/*
 * Checks sign-on credentials against an LDAP directory with two binds. A search bind finds the
 * user's entry, then a bind as that entry with the given password decides the result. evaluate and
 * recheckPassword both go through bindsAs, and getUserInfo reuses the same search to read mail and
 * cn. Each call opens its own JNDI contexts from the Properties given to init and closes them
 * before returning, so no connection is kept between calls.
 */
package com.dorviza.wcr.sso.defaultimpl;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.UserIdSuccesResponse;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithPasswordRecheck;
import com.dorviza.wcr.ssoapi.instance.SSOInstanceWithUserInfo;
import com.dorviza.wcr.ssoapi.plugapi.SSOAuthenticatonFailure;
import com.dorviza.wcr.ssoapi.plugapi.SSOMgr;
import com.dorviza.wcr.ssoapi.plugapi.SSOResponse;
import com.dorviza.wcr.ssoapi.plugapi.SSOUserInfo;
import com.dorviza.webcenter.src.root.User;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Sign-on against an LDAP directory: the user's entry is searched for (as the service account
 * "userdn" with "password", or anonymously when there is none) and the password is checked by a
 * bind as that entry. Settings: "server" (ldap://host:port/base DN, or host:port), "userdn",
 * "password", "ssl" (true or 1), "base" (the search base below the server's DN; default none),
 * "filter" (default (uid={0})), "autoupdate" and "enforce" (true: a login takes over the user's
 * e-mail (mail) and name (cn) from the directory, and with enforce fails without them).
 */
public class LDAPAuth implements SSOInstanceWithPasswordRecheck, SSOInstanceWithUserInfo {

    /**
     * Empty until init replaces it; with no settings every lookup falls back to its default,
     * including an empty server.
     */
    private Properties config = new Properties();

    @Override
    public void init(Properties config) {
        this.config = config;
    }

    @Override
    public SSOResponse evaluate(SSOMgr mgr, SSOHttpRequest req) throws Exception {
        if (!StringUtils.checkForValue(req.username)) {
            return new SSOAuthenticatonFailure("A user name is required");
        }
        // The directory bind comes first, and only then is the local user table consulted, so a
        // directory user also needs a matching local user to log in.
        if (!bindsAs(req.username, req.password)) {
            return new SSOAuthenticatonFailure("Invalid user name or password", req.username);
        }
        User user = mgr.fetchUserByName(req.username);
        if (user == null) {
            return new SSOAuthenticatonFailure("The directory user " + req.username + " is no user here", req.username);
        }
        return new UserIdSuccesResponse(user.getObjectID(), null);
    }

    /**
     * @return null: binds leave nothing at the directory to end
     */
    @Override
    public SSOResponse logout(SSOMgr mgr, SSOHttpRequest req, String userId) {
        return null;
    }

    @Override
    public boolean recheckPassword(SSOMgr mgr, User user, String password) throws NamingException {
        return bindsAs(user.getName(), password);
    }

    @Override
    public boolean autoUpdate() {
        return isSet("autoupdate");
    }

    @Override
    public boolean enforce() {
        return isSet("enforce");
    }

    @Override
    public SSOUserInfo getUserInfo(SSOMgr mgr, User user) throws NamingException {
        // Searches with the service account, as bindsAs does, and reads only the two attributes
        // while that context is open.
        DirContext service = connect(config.getProperty("userdn"), config.getProperty("password", ""));
        try {
            String dn = findDN(service, user.getName());
            if (dn == null) {
                throw new NameNotFoundException("No directory entry for " + user.getName());
            }
            Attributes attributes = service.getAttributes(dn, new String[] {"mail", "cn"});
            return new SSOUserInfo(value(attributes.get("mail")), value(attributes.get("cn")));
        } finally {
            service.close();
        }
    }

    private static String value(Attribute attribute) throws NamingException {
        // Takes the attribute's first value as text; an attribute the entry lacks gives null.
        return attribute == null ? null : String.valueOf(attribute.get());
    }

    private boolean isSet(String key) {
        // Only "1" or "true" in any case, after trimming, count as set; a missing key reads as
        // empty and gives false.
        String value = config.getProperty(key, "").trim();
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * @return whether the user's entry binds with the password; an empty password never does (a
     * bind without one would be anonymous)
     */
    private boolean bindsAs(String userName, String password) throws NamingException {
        if (!StringUtils.checkForValue(password)) {
            return false;
        }
        String dn;
        // The search context is closed before the user bind, so only one connection is open at a
        // time.
        DirContext service = connect(config.getProperty("userdn"), config.getProperty("password", ""));
        try {
            dn = findDN(service, userName);
        } finally {
            service.close();
        }
        if (dn == null) {
            return false;
        }
        // An AuthenticationException means wrong credentials and gives false; any other
        // NamingException, such as an unreachable server, goes to the caller.
        try {
            connect(dn, password).close();
            return true;
        } catch (AuthenticationException e) {
            return false;
        }
    }

    private DirContext connect(String principal, String password) throws NamingException {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        String server = config.getProperty("server", "");
        env.put(Context.PROVIDER_URL, server.contains("://") ? server : (isSet("ssl") ? "ldaps://" : "ldap://") + server);
        // With no principal the context binds anonymously; this is the path taken when "userdn" is
        // not set.
        if (StringUtils.checkForValue(principal)) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, principal);
            env.put(Context.SECURITY_CREDENTIALS, password);
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        }
        if (isSet("ssl")) {
            env.put(Context.SECURITY_PROTOCOL, "ssl");
        }
        return new InitialDirContext(env);
    }

    /**
     * @return the full name of the user's entry, or null when there is none
     */
    private String findDN(DirContext ctx, String userName) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // An empty attribute list asks for no attributes, since only the entry's name is needed.
        controls.setReturningAttributes(new String[0]);
        // The user name goes in as the filter argument for {0}, which JNDI escapes, rather than
        // being pasted into the filter text.
        NamingEnumeration<SearchResult> results = ctx.search(config.getProperty("base", ""),
                config.getProperty("filter", "(uid={0})"), new Object[] {userName}, controls);
        try {
            // Only the first entry returned is used; getNameInNamespace gives its full DN, which
            // the later bind needs.
            return results.hasMore() ? results.next().getNameInNamespace() : null;
        } finally {
            results.close();
        }
    }
}
