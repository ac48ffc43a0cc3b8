/*
 * Plain bean for one user's row on one sign-on instance. When such a row is found,
 * StubHub.selectIDList uses its allow flag in place of the instance's default.
 */
package com.dorviza.wcr.sso.mgmt;

/**
 * A user's own allow or deny on a sign-on instance.
 */
public class SSOUserConfigRecord {

    private String ssoId;
    private String userId;
    private boolean allow;
    private boolean deleted;

    public String getSsoId() {
        return ssoId;
    }

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
