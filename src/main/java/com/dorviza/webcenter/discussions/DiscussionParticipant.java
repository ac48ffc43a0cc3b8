package com.dorviza.webcenter.discussions;

import java.io.Serializable;

/**
 * A participant of a discussion thread; events carry it as it is.
 */
public class DiscussionParticipant implements Serializable {

    private static final long serialVersionUID = 1L;
}
