/*
 * Serializable holder of one approval status string, null until set, with a plain getter and
 * setter and no checks on the value.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The approval status a document version reached.
 */
public class ApprovalStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String approvalStatus;

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }
}
