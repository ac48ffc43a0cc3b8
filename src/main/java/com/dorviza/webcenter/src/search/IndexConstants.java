/*
 * Holds what the search indexes share: one static method that turns a document version's approval
 * cycle and status id into the status word stored in the index.
 */
package com.dorviza.webcenter.src.search;

/**
 * What the search indexes share.
 */
public interface IndexConstants {

    /**
     * @return the indexed approval status of a document version of the cycle and status:
     *         "notstarted_or_stopped" before a first cycle or with no status, else "approved",
     *         "approved_with_comments", "rejected" or, while the cycle runs, "pending"
     */
    static String getDocApprovalStatusFromStatusAndCycle(int approvalCycle, String approvalStatus) {
        // The cycle is tested first, so cycle 0 gives "notstarted_or_stopped" whatever the status
        // id. Null, empty and the one listed id give the same word.
        if (approvalCycle <= 0 || approvalStatus == null || approvalStatus.isEmpty()
                || approvalStatus.equals("00001_0000000002")) {
            return "notstarted_or_stopped";
        }
        switch (approvalStatus) {
        case "00001_0000000003":
        case "00001_0000000005":
            return "approved";
        case "00001_0000000006":
        case "00001_0000000007":
            return "approved_with_comments";
        case "00001_0000000001":
        case "00001_0000000004":
            return "rejected";
        default:
            // Any other non-empty id, listed nowhere above, counts as pending.
            return "pending";
        }
    }
}
