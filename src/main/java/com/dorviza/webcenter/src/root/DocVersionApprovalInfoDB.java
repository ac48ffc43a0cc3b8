package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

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
}
