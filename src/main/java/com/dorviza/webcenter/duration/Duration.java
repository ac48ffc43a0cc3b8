/*
 * Holds one object's start and end timestamps under a kind such as db_duration and reports the
 * elapsed milliseconds. Both times are set after construction through setDates.
 */
package com.dorviza.webcenter.duration;

import java.sql.Timestamp;

/**
 * How long an object took, or has taken so far: from a start to an end, or to now while there is
 * no end. The kind names the index field it is kept under.
 */
public class Duration {

    /** From the start to the end. */
    public static final String OVERALL_DURATION = "db_duration";
    /** From the due date to the end: the time past due. */
    public static final String OVERALL_DURATION_OVERDUE = "db_durationOverdue";

    private final String objectId;
    private final String kind;
    private Timestamp start;
    private Timestamp end;

    public Duration(String objectId, String kind) {
        this.objectId = objectId;
        this.kind = kind;
    }

    public void setDates(Timestamp start, Timestamp end) {
        this.start = start;
        this.end = end;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getKind() {
        return kind;
    }

    public Timestamp getStart() {
        return start;
    }

    /** @return the milliseconds from the start to the end, or to now without an end */
    public long getMillis() {
        // A null start throws NullPointerException, so setDates must come first. Without an end
        // the result grows on each call. For example, start 1000 and end 4500 give 3500.
        return (end == null ? System.currentTimeMillis() : end.getTime()) - start.getTime();
    }
}
