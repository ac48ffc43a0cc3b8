/*
 * Pairs a smart name with the category it is listed under. Both fields are final and set only by
 * the constructor, so an instance never changes after it is built.
 */
package com.dorviza.webcenter.wfe.shared;

import java.io.Serializable;

/**
 * A smart name that a node offers for one of its parameters, in a category of the editor's list.
 */
public class WFEngineCustomSmartnameWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String category;

    public WFEngineCustomSmartnameWrapper(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
