/*
 * A mutable bean carrying one group management event, filled through setters and written by
 * GroupManagementHistoryDB. Its rows store the operator's user id, the event, group and user ids,
 * and newValue split into chunks.
 */
package com.dorviza.webcenter.audittrail.group;

import com.dorviza.webcenter.notification.Operator;

/**
 * A record of the group management history: who did what to a group, and the text telling it.
 */
public class GroupManagementHistory {

    /**
     * May be null, in which case the table gets no operator id.
     */
    private Operator operator;
    private String eventID;
    private String groupID;
    private String userID;
    /**
     * The full text; GroupManagementHistoryDB stores it in parts of at most MAX_VALUE_LENGTH
     * characters, each passed separately to insert.
     */
    private String newValue;

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}
