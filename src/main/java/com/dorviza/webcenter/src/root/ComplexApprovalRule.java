/*
 * Holds one approval rule as four target ids plus its ordered stages. initialize can re-point the
 * ids while the stage list stays the same object, which ComplexApprovalRuleDB fills in place after
 * construction.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.List;

/**
 * An approval rule and its stages; the ids say what it applies to: a document version, the next
 * version of a document, a folder or a project.
 */
public class ComplexApprovalRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private String projectID;
    private String folderID;
    private String documentID;
    private String docVersionID;
    /**
     * Kept as given, not copied: ComplexApprovalRuleDB adds loaded stages through stages(), so the
     * list must be mutable there. ComplexStageApproverViewMgrDB passes an immutable empty list
     * instead.
     */
    private final List<ComplexApprovalStage> stages;

    public ComplexApprovalRule(String projectID, String folderID, String documentID, String docVersionID,
            List<ComplexApprovalStage> stages) {
        initialize(projectID, folderID, documentID, docVersionID);
        this.stages = stages;
    }

    /** Points the rule, with its stages, at what it applies to. */
    public void initialize(String projectID, String folderID, String documentID, String docVersionID) {
        this.projectID = projectID;
        this.folderID = folderID;
        this.documentID = documentID;
        this.docVersionID = docVersionID;
    }

    public String projectID() {
        return projectID;
    }

    public String folderID() {
        return folderID;
    }

    public String documentID() {
        return documentID;
    }

    public String docVersionID() {
        return docVersionID;
    }

    /** @return the stages, in their order */
    public List<ComplexApprovalStage> stages() {
        return stages;
    }
}
