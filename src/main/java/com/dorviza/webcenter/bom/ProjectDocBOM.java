/*
 * An immutable holder of one bill of materials count, stored as a double so that fractional counts
 * are kept.
 */
package com.dorviza.webcenter.bom;

import java.io.Serializable;

/**
 * A document's entry in a project's bill of materials: how many of it the project takes.
 */
public class ProjectDocBOM implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double count;

    /**
     * Package-private, so entries are made only in this package, as ProjectDocBOMMgrDB does from
     * table rows.
     */
    ProjectDocBOM(double count) {
        this.count = count;
    }

    public double getCount() {
        return count;
    }
}
