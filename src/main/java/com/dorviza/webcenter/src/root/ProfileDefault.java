package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The system settings, as loaded from the profile defaults.
 */
public class ProfileDefault implements Serializable {

    private static final long serialVersionUID = 1L;

    /** "1" when no one may remove discussion messages or threads. */
    public static final String NO_REMOVE_DISCUSSION_MESSAGES_THREADS_KEY = "WC_PHARMA_NO_REMOVE_DISCUSSION_MESSAGES_THREADS";

    final Map<String, String> values = new HashMap<>();

    public String getPharmaNoRemoveDiscussionMessagesThreads() {
        return values.get(NO_REMOVE_DISCUSSION_MESSAGES_THREADS_KEY);
    }
}
