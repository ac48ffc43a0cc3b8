/*
 * Holds the profile defaults as a key-to-value map that ProfileDefaultDB.load fills, and answers
 * questions about particular settings from that map.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The system settings that callers read together, as loaded from the profile defaults.
 */
public class ProfileDefault {

    /** "1" when no one may remove discussion messages or threads. */
    public static final String NO_REMOVE_DISCUSSION_MESSAGES_THREADS_KEY = "WC_PHARMA_NO_REMOVE_DISCUSSION_MESSAGES_THREADS";

    /** The values of the profile defaults, by key. */
    final Map<String, String> values = new HashMap<>();

    /** @return whether WC_REASONS_FOR_REJECTION lists reasons an approver can pick from to reject */
    public boolean isReasonsForRejectionListConfigured() {
        // checkForValue decides from the raw string alone, and a key that has no row arrives here
        // as null.
        return StringUtils.checkForValue(values.get("WC_REASONS_FOR_REJECTION"));
    }

    public String getPharmaNoRemoveDiscussionMessagesThreads() {
        // Gives the stored string as it is, or null when the key has no row; no parsing is done
        // here.
        return values.get(NO_REMOVE_DISCUSSION_MESSAGES_THREADS_KEY);
    }
}
