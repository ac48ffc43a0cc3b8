/*
 * Draws object ids from per-site counters in WC_COUNTER, on the connection the generator was built
 * with. Each named getter picks a counter name, and getNextID increments that counter, reads it
 * back and formats the id. The constructor is package-private, so generators come from AppContext
 * with the call's connection. isIDFormat checks the shape the generator produces.
 */
package com.dorviza.webcenter.src.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * Draws the object ids, such as 00001_0000000123: the site id, an underscore and the ten-digit
 * value of the site's counter for the object type.
 */
public class IdGenerator {

    /**
     * Five digits, an underscore, then ten digits, matched in full, so no spaces or extra
     * characters are allowed.
     */
    private static final Pattern ID_FORMAT = Pattern.compile("\\d{5}_\\d{10}");

    private final Connection connection;

    IdGenerator(Connection connection) {
        this.connection = connection;
    }

    public static boolean isIDFormat(String id) {
        // Null is refused here rather than passed to the matcher.
        return id != null && ID_FORMAT.matcher(id).matches();
    }

    public String getNextCompanyTypeID(String siteID) throws SQLException {
        return getNextID(siteID, "COMPANY_TYPE");
    }

    public String getNextMenuID(String siteID) throws SQLException {
        return getNextID(siteID, "MENU");
    }

    public String getNextFailedLoginRecordId(String siteID) throws SQLException {
        return getNextID(siteID, "FAILED_LOGIN");
    }

    public String getNextSSOInstanceId(String siteID) throws SQLException {
        return getNextID(siteID, "SSO_INSTANCE");
    }

    public String getNextGroupManagementHistoryID(String siteID) throws SQLException {
        return getNextID(siteID, "GROUP_MANAGEMENT_HISTORY");
    }

    public String getNextDocumentID(String siteID) throws SQLException {
        return getNextID(siteID, "DOCUMENT");
    }

    public String getNextDocVersionID(String siteID) throws SQLException {
        return getNextID(siteID, "DOC_VERSION");
    }

    public String getNextApprovalRuleID(String siteID) throws SQLException {
        return getNextID(siteID, "COMPLEX_APPROVAL_RULE");
    }

    public String getNextDocVersionApprovalInfoID(String siteID) throws SQLException {
        return getNextID(siteID, "DOCVERSION_APPROVAL_INFO");
    }

    public String getNextDocVersionContentHashID(String siteID) throws SQLException {
        return getNextID(siteID, "DOCVERSION_CONTENT_HASH");
    }

    public String getNextWCListIndex(String siteID) throws SQLException {
        return getNextID(siteID, "WC_LIST");
    }

    public String getNextDashboardID(String siteID) throws SQLException {
        return getNextID(siteID, "DASHBOARD");
    }

    public String getNextLocationID(String siteID) throws SQLException {
        return getNextID(siteID, "LOCATION");
    }

    private String getNextID(String siteID, String counter) throws SQLException {
        // The counter is incremented before it is read. A stored 122 becomes 123, which gives
        // 00001_0000000123 for site 00001.
        try (PreparedStatement update = connection.prepareStatement(
                "UPDATE WEBCENTER.WC_COUNTER SET COUNTER_VALUE = COUNTER_VALUE + 1 WHERE SITE_ID = ? AND COUNTER_NAME = ?")) {
            update.setString(1, siteID);
            update.setString(2, counter);
            // Exactly one row must change. Any other count, such as zero when no counter exists
            // for the site and name, fails without giving an id.
            if (update.executeUpdate() != 1) {
                throw new SQLException("No id counter " + counter + " for site " + siteID);
            }
        }
        try (PreparedStatement select = connection.prepareStatement(
                "SELECT COUNTER_VALUE FROM WEBCENTER.WC_COUNTER WHERE SITE_ID = ? AND COUNTER_NAME = ?")) {
            select.setString(1, siteID);
            select.setString(2, counter);
            try (ResultSet rs = select.executeQuery()) {
                rs.next();
                // %010d pads to ten digits, so 123 gives 0000000123. A value with more than ten
                // digits prints in full and then no longer matches isIDFormat.
                return siteID + "_" + String.format("%010d", rs.getLong(1));
            }
        }
    }
}
