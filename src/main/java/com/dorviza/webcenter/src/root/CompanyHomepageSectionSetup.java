/*
 * Adds nothing to HomepageSectionSetup; its package-private constructor only passes the section
 * type on.
 */
package com.dorviza.webcenter.src.root;

/**
 * A section of a company's legacy My Work home page.
 */
public class CompanyHomepageSectionSetup extends HomepageSectionSetup {

    CompanyHomepageSectionSetup(String sectionType) {
        super(sectionType);
    }
}
