/*
 * Looks up the status of a version's task with one parameterised query on WC_DOC_TASK, using the
 * connection the given context holds.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The document versions' processing tasks.
 */
public class DocTaskMgrDB {

    /** @return the version's task, or null when it has none */
    public DocTask loadStatusByDocVersionID(AppContext ctx, String docVersionID) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT STATUS_ID FROM WEBCENTER.WC_DOC_TASK WHERE DOCVERSION_ID = ?")) {
            stmt.setString(1, docVersionID);
            try (ResultSet rs = stmt.executeQuery()) {
                // With several rows for one version only the first returned is used. There is no
                // ORDER BY, so which row that is stays unspecified.
                return rs.next() ? new DocTask(rs.getString(1)) : null;
            }
        }
    }
}
