package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.List;

/**
 * An approval rule and its stages; the ids say what it applies to: a document version, the next
 * version of a document, a folder or a project.
 */
public record ComplexApprovalRule(String projectID, String folderID, String documentID, String docVersionID,
        List<ComplexApprovalStage> stages) implements Serializable {
}
