/*
 * Wraps only a user's object id. The package-private constructor lets the database loader build
 * one from a stored id, while code outside the package goes through fromUser.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A participant of a discussion thread: a user; events carry it as it is.
 */
public class DiscussionParticipant implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userID;

    DiscussionParticipant(String userID) {
        this.userID = userID;
    }

    public static DiscussionParticipant fromUser(User user) {
        return new DiscussionParticipant(user.getObjectID());
    }

    public String getUserID() {
        return userID;
    }
}
