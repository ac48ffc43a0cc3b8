/*
 * Accumulates text in a StringBuilder. append returns the builder so calls chain, and toString
 * yields everything appended so far, keeping the date pattern given at construction.
 */
package com.dorviza.webcenter.history;

/**
 * Builds the text of a history record. It is given the pattern that dates in the text are written
 * in.
 */
class HistoryStringBuilder {

    private final StringBuilder text = new StringBuilder();
    private final String dateFormat;

    HistoryStringBuilder(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    HistoryStringBuilder append(String part) {
        text.append(part);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
