/*
 * Immutable holder of one home page section's type, created only by classes of this package.
 */
package com.dorviza.webcenter.src.root;

/**
 * A section of the legacy My Work home page, of the site default setup.
 */
public class HomepageSectionSetup {

    private final String sectionType;

    HomepageSectionSetup(String sectionType) {
        this.sectionType = sectionType;
    }

    public String getSectionType() {
        return sectionType;
    }
}
