/*
 * Wraps a thread for list display and holds the very object it was given, not a copy.
 */
package com.dorviza.webcenter.discussions;

import java.io.Serializable;

/**
 * A discussion thread as lists show it.
 */
public class DiscussionThreadView implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DiscussionThread discussionThread;

    public DiscussionThreadView(DiscussionThread discussionThread) {
        this.discussionThread = discussionThread;
    }

    public DiscussionThread getDiscussionThread() {
        return discussionThread;
    }
}
