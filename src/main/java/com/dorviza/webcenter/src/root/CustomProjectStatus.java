package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A status a project can be in.
 */
public class CustomProjectStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean isActive;

    /** @return whether a project in this status is still worked on */
    public boolean isIsActive() {
        return isActive;
    }

    void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }
}
