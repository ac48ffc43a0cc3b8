/*
 * Holds a project status's active flag and type. Public getters and package-private setters mean
 * only classes of this package fill them.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A status a project can be in; its type 2 is a completed status.
 */
public class CustomProjectStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean isActive;
    private short projectStatusType;

    /** @return whether a project in this status is still worked on */
    public boolean isIsActive() {
        return isActive;
    }

    void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public short getProjectStatusType() {
        return projectStatusType;
    }

    void setProjectStatusType(short projectStatusType) {
        this.projectStatusType = projectStatusType;
    }
}
