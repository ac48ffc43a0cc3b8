package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * An approval a user submitted for a stage approver.
 */
public record PageListUserApproval(String objectID, String userID, String statusID, String getCopiedFrom)
        implements Serializable {
}
