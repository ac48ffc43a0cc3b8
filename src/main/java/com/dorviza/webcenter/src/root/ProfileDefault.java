package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;

/**
 * The system settings that callers read together.
 */
public class ProfileDefault {

    /** The reasons an approver can pick from to reject, WC_REASONS_FOR_REJECTION. */
    private final String reasonsForRejection;

    ProfileDefault(String reasonsForRejection) {
        this.reasonsForRejection = reasonsForRejection;
    }

    public boolean isReasonsForRejectionListConfigured() {
        return StringUtils.checkForValue(reasonsForRejection);
    }
}
