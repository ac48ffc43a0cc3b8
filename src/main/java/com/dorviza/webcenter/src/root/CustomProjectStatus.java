package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A status that projects can be in; its type 2 is a completed status.
 */
public class CustomProjectStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private short projectStatusType;

    public short getProjectStatusType() {
        return projectStatusType;
    }

    void setProjectStatusType(short projectStatusType) {
        this.projectStatusType = projectStatusType;
    }
}
