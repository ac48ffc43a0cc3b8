/*
 * Stores approval rules and their ordered stages in two tables and finds them by four target ids.
 * prepare turns the ids into one WHERE condition shared by load and delete, so both agree on which
 * rule the ids name. saveComplexAppRule deletes the rule of the same ids, then inserts a rule row
 * with a fresh id and one row per stage. Empty ids are written as NULL, which is what the IS NULL
 * conditions of later lookups match.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The approval rules and the stages they hold. A rule is named by the ids of what it applies to:
 * the most specific id given (version, document, folder, project) sets its level, the more specific
 * ones are empty, and a less specific one not given matches any.
 */
public class ComplexApprovalRuleDB {

    /**
     * Must follow the order of every ids array (project, folder, document, version), since prepare
     * pairs COLUMNS[i] with ids[i].
     */
    private static final String[] COLUMNS = { "PROJECT_ID", "FOLDER_ID", "DOCUMENT_ID", "DOCVERSION_ID" };

    /** @return the rule with its stages, or null when there is none */
    public ComplexApprovalRule loadByProjectFolderDocumentDocVersionID(AppContext ctx, String projectID, String folderID,
            String documentID, String docVersionID) throws SQLException {
        String[] ids = { projectID, folderID, documentID, docVersionID };
        String ruleID = null;
        ComplexApprovalRule rule = null;
        // Only the first matching row is read, although a condition that leaves a less specific id
        // open can match rules under several projects or folders.
        try (PreparedStatement stmt = prepare(ctx, "SELECT OBJECT_ID, PROJECT_ID, FOLDER_ID, DOCUMENT_ID, DOCVERSION_ID"
                + " FROM WEBCENTER.WC_COMPLEX_APPROVAL_RULE WHERE ", ids); ResultSet rs = stmt.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            ruleID = rs.getString(1);
            // A fresh ArrayList is passed so that the stage loop below can add to stages().
            rule = new ComplexApprovalRule(rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), new ArrayList<>());
        }
        // Stages come back in STAGE_ORDER, the list index that saveComplexAppRule wrote, and carry
        // only their object id.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT STAGE_ID FROM WEBCENTER.WC_COMPLEX_APPROVAL_RULE_STAGE WHERE RULE_ID = ? ORDER BY STAGE_ORDER")) {
            stmt.setString(1, ruleID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    ComplexApprovalStage stage = new ComplexApprovalStage();
                    stage.setObjectID(rs.getString(1));
                    rule.stages().add(stage);
                }
            }
        }
        return rule;
    }

    /**
     * Deletes the rule.
     *
     * @return the rule deleted, or null when there was none
     */
    public ComplexApprovalRule deleteApprovalRule(AppContext ctx, String projectID, String folderID, String documentID,
            String docVersionID) throws SQLException {
        // Loading first supplies the return value and skips both deletes when nothing matches. The
        // deletes still remove every row the condition matches, not just the loaded one.
        ComplexApprovalRule rule = loadByProjectFolderDocumentDocVersionID(ctx, projectID, folderID, documentID, docVersionID);
        if (rule != null) {
            String[] ids = { projectID, folderID, documentID, docVersionID };
            // Stage rows must go first. Their subquery finds rules through the same condition, and
            // once the rule rows were gone it would match nothing and leave the stages behind. The
            // ")" tail closes the subquery.
            try (PreparedStatement stmt = prepare(ctx, "DELETE FROM WEBCENTER.WC_COMPLEX_APPROVAL_RULE_STAGE WHERE RULE_ID IN"
                    + " (SELECT OBJECT_ID FROM WEBCENTER.WC_COMPLEX_APPROVAL_RULE WHERE ", ids, ")")) {
                stmt.executeUpdate();
            }
            try (PreparedStatement stmt = prepare(ctx, "DELETE FROM WEBCENTER.WC_COMPLEX_APPROVAL_RULE WHERE ", ids)) {
                stmt.executeUpdate();
            }
        }
        return rule;
    }

    /** Saves the rule, in place of the one of the same ids, with its stages. */
    public void saveComplexAppRule(AppContext ctx, ComplexApprovalRule rule) throws SQLException {
        // Makes the save a replacement: the rules matching these ids, with their stages, are
        // removed before the new rows go in.
        deleteApprovalRule(ctx, rule.projectID(), rule.folderID(), rule.documentID(), rule.docVersionID());
        // A new rule id is drawn on every save, so a rule's OBJECT_ID changes each time it is
        // saved.
        String ruleID = ctx.getIdGenerator().getNextApprovalRuleID(ctx.getSiteID());
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_COMPLEX_APPROVAL_RULE"
                + " (OBJECT_ID, PROJECT_ID, FOLDER_ID, DOCUMENT_ID, DOCVERSION_ID) VALUES (?, ?, ?, ?, ?)")) {
            stmt.setString(1, ruleID);
            String[] ids = { rule.projectID(), rule.folderID(), rule.documentID(), rule.docVersionID() };
            for (int i = 0; i < ids.length; i++) {
                // Empty ids become NULL so that lookups, which test more specific levels with IS
                // NULL, can find this row. For example, a rule with only project P1 is stored as
                // P1, NULL, NULL, NULL.
                stmt.setString(i + 2, empty(ids[i]) ? null : ids[i]);
            }
            stmt.executeUpdate();
        }
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "INSERT INTO WEBCENTER.WC_COMPLEX_APPROVAL_RULE_STAGE (RULE_ID, STAGE_ID, STAGE_ORDER) VALUES (?, ?, ?)")) {
            for (int i = 0; i < rule.stages().size(); i++) {
                stmt.setString(1, ruleID);
                stmt.setString(2, rule.stages().get(i).getObjectID());
                // The stage's list index, counted from 0, becomes its STAGE_ORDER, which load
                // sorts by.
                stmt.setInt(3, i);
                stmt.executeUpdate();
            }
        }
    }

    private static boolean empty(String id) {
        return id == null || id.isEmpty();
    }

    /** Prepares the statement whose condition names the rule of the ids. */
    private static PreparedStatement prepare(AppContext ctx, String sql, String[] ids, String... tail) throws SQLException {
        // level is the index of the most specific non-empty id, never below 0. For example, (P1,
        // null, D1, null) gives level 2.
        int level = ids.length - 1;
        while (level > 0 && empty(ids[level])) {
            level--;
        }
        List<String> values = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            // Columns beyond the level must be NULL, so a document rule never matches a version
            // rule of the same document.
            if (i > level) {
                conditions.add(COLUMNS[i] + " IS NULL");
            } else if (!empty(ids[i])) {
                conditions.add(COLUMNS[i] + " = ?");
                values.add(ids[i]);
            }
        }
        // tail follows the condition and adds no parameters, so values bind from position 1 in the
        // order the conditions were added.
        PreparedStatement stmt = ctx.getConnection().prepareStatement(sql + String.join(" AND ", conditions) + String.join("", tail));
        for (int i = 0; i < values.size(); i++) {
            stmt.setString(i + 1, values.get(i));
        }
        return stmt;
    }
}
