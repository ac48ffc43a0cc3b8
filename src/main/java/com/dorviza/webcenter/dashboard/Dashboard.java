/*
 * Carries a dashboard's owner ids and widget JSON. Its fields are package-private, so
 * DashboardMgrDB reads them directly when inserting, and there are no getters.
 */
package com.dorviza.webcenter.dashboard;

/**
 * A dashboard: the site default when it has neither a company nor a user, else the company's or
 * the user's; its configuration is the JSON of its widgets.
 */
public class Dashboard {

    String companyID;
    String userID;
    String configuration;

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setConfiguration(String configuration) {
        this.configuration = configuration;
    }
}
