/*
 * Immutable holder of a task's status ID. The package-private constructor limits creation to this
 * package, as DocTaskMgrDB does for a found row.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The processing task of a document version, which makes its view and thumbnail.
 */
public class DocTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String statusID;

    DocTask(String statusID) {
        this.statusID = statusID;
    }

    /** @return the task's status; 00001_0000000005 when it made no thumbnail */
    public String getStatusID() {
        return statusID;
    }
}
