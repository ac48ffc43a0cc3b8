/*
 * Pairs the converted XML with the references that failed to resolve. The constructor copies the
 * given list, so later changes to the caller's list do not reach the result.
 */
package com.dorviza.webcenter.menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu's XML after its menu references were converted, and the references that did not resolve.
 */
public class MenuMigrationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String xml;
    private final ArrayList<String> unresolved;

    public MenuMigrationResult(String xml, List<String> unresolved) {
        this.xml = xml;
        this.unresolved = new ArrayList<>(unresolved);
    }

    public String getXML() {
        return xml;
    }

    /** The ids or names that name no menu; those references are left as they were. */
    public List<String> getUnresolved() {
        // Returns the stored list itself, not a copy.
        return unresolved;
    }
}
