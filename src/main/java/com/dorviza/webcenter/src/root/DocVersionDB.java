/*
 * Reads, re-categorizes and purges document version rows on the connection of the given
 * AppContext. Both public loaders go through one private query that joins each version to its
 * document. They differ only in the extra condition on the deleted flags. updateCategory writes
 * the category and can prune attribute values in the same call. The static cleanup runs three
 * passes in a fixed order: it collects old deleted version ids, removes each version's values and
 * then the version, and then removes deleted documents that no longer hold any version.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The document version table.
 */
public class DocVersionDB {

    /**
     * Fills the version from the row of the id, when neither it nor its document is deleted.
     *
     * @return false, the version unloaded, when there is none
     */
    public boolean load(AppContext ctx, String id, DocVersion docVersion) throws SQLException {
        // Both the version and its document must be live; a live version of a deleted document
        // counts as none.
        return load(ctx, id, docVersion, " AND v.DELETED = FALSE AND d.DELETED = FALSE");
    }

    /**
     * Fills the version from the row of the id, also when it or its document is deleted.
     *
     * @return false, the version unloaded, when there is none
     */
    public boolean loadWithDeleted(AppContext ctx, String id, DocVersion docVersion) throws SQLException {
        // The empty condition leaves only the id match, so soft-deleted rows are found as well.
        return load(ctx, id, docVersion, "");
    }

    /**
     * condition is appended as-is after the id filter, so it must be a fixed SQL fragment starting
     * with AND, as both callers pass.
     */
    private boolean load(AppContext ctx, String id, DocVersion docVersion, String condition) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT v.DOCUMENT_ID, v.ATTRIBUTE_CATEGORY_ID, v.FILE_NAME, v.DOC_TYPE_ID, v.APPROVAL_STATUS, v.APPROVAL_CYCLE,"
                        + " v.VERSION_NUMBER FROM WEBCENTER.WC_DOC_VERSION v"
                        + " JOIN WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = v.DOCUMENT_ID WHERE v.OBJECT_ID = ?" + condition)) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                // No row leaves docVersion untouched; callers go by the returned flag.
                if (!rs.next()) {
                    return false;
                }
                // Columns are read in select order: the version id comes from the argument, then
                // document, category, file name and document type.
                docVersion.loaded(id, rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
                docVersion.setApproval(rs.getString(5), rs.getInt(6));
                docVersion.setVersionCounter(rs.getInt(7));
                return true;
            }
        }
    }

    /** Sets the version's category; without keepValues, drops its values of attributes outside it. */
    public void updateCategory(AppContext ctx, String id, String categoryID, boolean keepValues) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_DOC_VERSION SET ATTRIBUTE_CATEGORY_ID = ? WHERE OBJECT_ID = ?")) {
            stmt.setString(1, categoryID);
            stmt.setString(2, id);
            stmt.executeUpdate();
        }
        // Values are pruned only after the category is written. With a null categoryID the
        // CATEGORY_ID comparison never holds in SQL, so every value of the version is removed.
        if (!keepValues) {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "DELETE FROM WEBCENTER.WC_DOCVER_ATTR_VALUE v WHERE v.OWNER_ID = ? AND NOT EXISTS (SELECT 1 FROM"
                            + " WEBCENTER.WC_CATEGORY_ATTRIBUTE ca WHERE ca.CATEGORY_ID = ? AND ca.ATTRIBUTE_ID = v.ATTRIBUTE_ID)")) {
                stmt.setString(1, id);
                stmt.setString(2, categoryID);
                stmt.executeUpdate();
            }
        }
    }

    /**
     * Removes the versions deleted, or of documents deleted, more than the age ago, with their
     * attribute values, one by one while running; then the deleted documents left without versions.
     */
    public static void cleanup(AppContext ctx, int ageHours, AtomicBoolean running) throws SQLException {
        // The cutoff is now minus the age: with ageHours 24, anything deleted more than a day ago
        // qualifies.
        Timestamp before = new Timestamp(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(ageHours));
        // All ids are gathered and the result set is closed before any delete runs.
        List<String> ids = new ArrayList<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT v.OBJECT_ID FROM WEBCENTER.WC_DOC_VERSION v JOIN WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = v.DOCUMENT_ID"
                        + " WHERE (v.DELETED = TRUE AND v.DELETED_TIME < ?) OR (d.DELETED = TRUE AND d.DELETED_TIME < ?)")) {
            stmt.setTimestamp(1, before);
            stmt.setTimestamp(2, before);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getString(1));
                }
            }
        }
        try (PreparedStatement values = ctx.getConnection().prepareStatement(
                "DELETE FROM WEBCENTER.WC_DOCVER_ATTR_VALUE WHERE OWNER_ID = ?");
                PreparedStatement version = ctx.getConnection().prepareStatement(
                        "DELETE FROM WEBCENTER.WC_DOC_VERSION WHERE OBJECT_ID = ?")) {
            // Checking running before each id lets a stop request end the run between versions.
            // Returning here also skips the document pass below, which then waits for a later run.
            for (String id : ids) {
                if (!running.get()) {
                    return;
                }
                // A version's values are removed before the version row itself, so no value is
                // left naming a removed owner.
                values.setString(1, id);
                values.executeUpdate();
                version.setString(1, id);
                version.executeUpdate();
            }
        }
        // The same cutoff applies, and NOT EXISTS keeps any document that still has a version row
        // in any state.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "DELETE FROM WEBCENTER.WC_DOCUMENT d WHERE d.DELETED = TRUE AND d.DELETED_TIME < ?"
                        + " AND NOT EXISTS (SELECT 1 FROM WEBCENTER.WC_DOC_VERSION v WHERE v.DOCUMENT_ID = d.OBJECT_ID)")) {
            stmt.setTimestamp(1, before);
            stmt.executeUpdate();
        }
    }
}
