/*
 * Immutable record of one failed login attempt, built once and read field by field, mainly by the
 * table writer in this package.
 */
package com.dorviza.webcenter.src.root;

import java.util.Date;

/**
 * A login that failed: where, when, for whom and why.
 */
public class FailedLoginRecord {

    private final String ssoiid;
    private final Date when;
    private final String remoteAddress;
    private final String userName;
    private final LoginMethod.LoginBy loginBy;
    private final LoginMethod.LoginFailBy failBy;

    /**
     * @param userName the user name tried, or null when it is not known
     */
    public FailedLoginRecord(String ssoiid, Date when, String remoteAddress, String userName,
            LoginMethod.LoginBy loginBy, LoginMethod.LoginFailBy failBy) {
        this.ssoiid = ssoiid;
        // The date is copied here and again in getWhen, so no caller can change the stored time
        // through a shared Date.
        this.when = new Date(when.getTime());
        this.remoteAddress = remoteAddress;
        this.userName = userName;
        this.loginBy = loginBy;
        this.failBy = failBy;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * These getters are package-private and are read when the record is written to its table.
     */
    String getSsoiid() {
        return ssoiid;
    }

    Date getWhen() {
        return new Date(when.getTime());
    }

    String getRemoteAddress() {
        return remoteAddress;
    }

    LoginMethod.LoginBy getLoginBy() {
        return loginBy;
    }

    LoginMethod.LoginFailBy getFailBy() {
        return failBy;
    }
}
