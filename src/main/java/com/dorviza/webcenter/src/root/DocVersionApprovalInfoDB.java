/*
 * Reads and writes WC_DOCVERSION_APPROVAL_INFO on the connection of the given context.
 * loadByDocVersionAndStageID reads the stage columns of a non-deleted record directly. The other
 * loaders append filters to WITH_VERSION, which joins the version and document rows, and go
 * through loadOne. loadOne adds LIMIT 1 and binds its values in argument order to parameters 1, 2,
 * 3, so the filter markers ?1, ?2 and ?3 must follow that order. insert takes the stage status and
 * dates as separate arguments and writes the generated ID back into the info object.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The table of the approval of each document version in each stage.
 */
public class DocVersionApprovalInfoDB {

    /**
     * @return the approval of the document version in the stage, or null when there is none
     */
    public DocVersionApprovalInfo loadByDocVersionAndStageID(AppContext ctx, String docVersionID, String stageID) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT OBJECT_ID, DOCUMENT_ID, PROJECT_ID, STAGE_STATUS_ID, STAGE_COPIED_FROM, STARTED_DATE, APPROVAL_DUE_DATE FROM WEBCENTER.WC_DOCVERSION_APPROVAL_INFO"
                        + " WHERE DOCVERSION_ID = ? AND STAGE_ID = ? AND DELETED = FALSE")) {
            stmt.setString(1, docVersionID);
            stmt.setString(2, stageID);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                // Only the stage fields are set here. Deleted, cycle state and counter keep their
                // defaults.
                DocVersionApprovalInfo dvai = new DocVersionApprovalInfo();
                dvai.setObjectID(rs.getString(1));
                dvai.setDocVersionID(docVersionID);
                dvai.setStageID(stageID);
                dvai.setDocID(rs.getString(2));
                dvai.setProjectID(rs.getString(3));
                dvai.setStage(rs.getString(4), rs.getString(5), rs.getTimestamp(6), rs.getTimestamp(7));
                return dvai;
            }
        }
    }

    /**
     * The fifth column ORs three flags, so a record counts as deleted when its version or its
     * document is, even if the record itself is not.
     */
    private static final String WITH_VERSION = "SELECT i.OBJECT_ID, i.STAGE_ID, i.DOCUMENT_ID, i.PROJECT_ID,"
            + " i.DELETED OR v.DELETED OR d.DELETED, v.APPROVAL_CYCLE, v.APPROVAL_STATUS, v.VERSION_NUMBER"
            + " FROM WEBCENTER.WC_DOCVERSION_APPROVAL_INFO i JOIN WEBCENTER.WC_DOC_VERSION v ON v.OBJECT_ID = i.DOCVERSION_ID"
            + " JOIN WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = i.DOCUMENT_ID WHERE i.DOCVERSION_ID = ?1";

    /**
     * @param stageID the stage; null for any
     * @return the version's approval in the stage, with its version's cycle and status, or null
     */
    public DocVersionApprovalInfo loadByDocVersionNStage(AppContext ctx, String docVersionID, String stageID, boolean includeDeleted)
            throws SQLException {
        // ?2 IS NULL lets a null stage match any stage, and a true ?3 lifts the record's own
        // deleted filter. Example: stage null, includeDeleted false gives some non-deleted record
        // of the version. Rows whose version or document is deleted still pass and come back with
        // the deleted flag set.
        return loadOne(ctx, WITH_VERSION + " AND (?2 IS NULL OR i.STAGE_ID = ?2) AND (?3 OR i.DELETED = FALSE)", docVersionID,
                stageID, includeDeleted);
    }

    /**
     * @return the version's approval in its running stage, else in the stage started last, with its
     *         version's cycle and status; null when it has none
     */
    public DocVersionApprovalInfo loadByDocVersionOngoingStage(AppContext ctx, String docVersionID) throws SQLException {
        // Sorting the boolean comparison descending puts 'pending' records first, then the latest
        // started, with unstarted ones last. Example: a pending record started earlier wins over a
        // finished one started later.
        return loadOne(ctx, WITH_VERSION + " AND i.DELETED = FALSE ORDER BY i.STAGE_STATUS_ID = 'pending' DESC,"
                + " i.STARTED_DATE DESC NULLS LAST", docVersionID);
    }

    /** Records the version's approval in the stage, with the stage's status. */
    public void insert(AppContext ctx, DocVersionApprovalInfo info, String stageStatusID, Timestamp startedDate, Timestamp dueDate)
            throws SQLException {
        // The ID is generated and stored in the info before the insert, so the caller holds the
        // new record's ID afterwards.
        info.setObjectID(ctx.getIdGenerator().getNextDocVersionApprovalInfoID(ctx.getSiteID()));
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_DOCVERSION_APPROVAL_INFO"
                + " (OBJECT_ID, DOCVERSION_ID, STAGE_ID, DOCUMENT_ID, PROJECT_ID, STAGE_STATUS_ID, STARTED_DATE, APPROVAL_DUE_DATE)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            // The array order matches the column list, and the loop binds it by 1-based JDBC
            // index.
            Object[] values = { info.getObjectID(), info.getDocVersionID(), info.getStageID(), info.getDocID(), info.getProjectID(),
                    stageStatusID, startedDate, dueDate };
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.executeUpdate();
        }
    }

    private static DocVersionApprovalInfo loadOne(AppContext ctx, String sql, Object... values) throws SQLException {
        // LIMIT 1 is appended after any ORDER BY, so the ordered queries return their top row.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql + " LIMIT 1")) {
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                DocVersionApprovalInfo dvai = new DocVersionApprovalInfo();
                dvai.setObjectID(rs.getString(1));
                // The version ID is taken from the first bound value rather than the row, so every
                // caller must pass the version ID first.
                dvai.setDocVersionID((String) values[0]);
                dvai.setStageID(rs.getString(2));
                dvai.setDocID(rs.getString(3));
                dvai.setProjectID(rs.getString(4));
                dvai.setDeleted(rs.getBoolean(5));
                dvai.setVersion(rs.getInt(6), rs.getString(7), rs.getInt(8));
                return dvai;
            }
        }
    }
}
