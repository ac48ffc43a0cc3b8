/*
 * Writes a failed login record as one row, under an id the caller supplies.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The failed logins table.
 */
public class FailedLoginRecordDB {

    public void insert(AppContext ctx, String id, FailedLoginRecord record) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_FAILED_LOGIN (OBJECT_ID,"
                + " SSOIID, FAIL_TIME, REMOTE_ADDRESS, USER_NAME, LOGIN_BY, FAIL_BY) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            stmt.setString(1, id);
            stmt.setString(2, record.getSsoiid());
            // The Date becomes a Timestamp of the same millisecond.
            stmt.setTimestamp(3, new Timestamp(record.getWhen().getTime()));
            stmt.setString(4, record.getRemoteAddress());
            stmt.setString(5, record.getUserName());
            // Both enums are stored by constant name. loginBy may be null and becomes a SQL null,
            // while failBy is read without a check and must be set.
            stmt.setString(6, record.getLoginBy() == null ? null : record.getLoginBy().name());
            stmt.setString(7, record.getFailBy().name());
            stmt.executeUpdate();
        }
    }
}
