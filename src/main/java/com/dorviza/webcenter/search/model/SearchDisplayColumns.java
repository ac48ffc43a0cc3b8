/*
 * Ordered list of columns, each naming the field it shows.
 */
package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * The columns a search shows, in order.
 */
public class SearchDisplayColumns implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A column: the field it shows. */
    public static class Column implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A field id or an instance id such as "due#2".
         */
        private final String fieldId;

        public Column(String fieldId) {
            this.fieldId = fieldId;
        }

        public String getFieldId() {
            return fieldId;
        }
    }

    private final List<Column> list;

    public SearchDisplayColumns(List<Column> list) {
        // Keeps the caller's list itself, not a copy.
        this.list = list;
    }

    public List<Column> getList() {
        return list;
    }
}
