/*
 * Adds nothing to HomepageSectionSetup beyond a package-private constructor that passes the
 * section type on.
 */
package com.dorviza.webcenter.src.root;

/**
 * A section of a user's legacy My Work home page.
 */
public class UserHomepageSectionSetup extends HomepageSectionSetup {

    UserHomepageSectionSetup(String sectionType) {
        super(sectionType);
    }
}
