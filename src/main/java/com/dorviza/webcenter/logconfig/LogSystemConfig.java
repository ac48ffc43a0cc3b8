/*
 * A plain holder for the number of days a rolled-over log is kept. It is 30 until set, and the
 * setter stores any value unchecked, zero and negatives included.
 */
package com.dorviza.webcenter.logconfig;

/**
 * The settings of the server's log folder.
 */
public class LogSystemConfig {

    /** The profile default that holds the number of days a rolled-over log is kept. */
    public static final String LOG_MAX_AGE_DAYS_KEY = "WC_LOG_MAX_AGE_DAYS";

    private int logMaxAgeDays = 30;

    public int getLogMaxAgeDays() {
        return logMaxAgeDays;
    }

    public void setLogMaxAgeDays(int logMaxAgeDays) {
        this.logMaxAgeDays = logMaxAgeDays;
    }
}
