/*
 * Immutable description of one attribute, built only inside the package because the constructor is
 * package-private, from the rows that AttributeDB reads.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * An attribute that categories list for projects and document versions. Its unit type tells the
 * kind of its values; a document reference attribute's values are document versions, and its
 * reference category lists the properties that the referenced documents are filtered by.
 */
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The unit type of document reference attributes. */
    public static final String DOC_REFERENCE_UNIT_TYPE = "00001_0000000022";

    private final String objectID;
    private final String name;
    private final String unitTypeID;
    /**
     * Null when the row's REFERENCE_CATEGORY_ID column holds NULL.
     */
    private final String referenceCategoryID;

    Attribute(String objectID, String name, String unitTypeID, String referenceCategoryID) {
        this.objectID = objectID;
        this.name = name;
        this.unitTypeID = unitTypeID;
        this.referenceCategoryID = referenceCategoryID;
    }

    public String getObjectID() {
        return objectID;
    }

    public String getName() {
        return name;
    }

    public String getUnitTypeID() {
        return unitTypeID;
    }

    public String getReferenceCategoryID() {
        return referenceCategoryID;
    }

    public boolean isDocReferenceType() {
        // Calling equals on the constant keeps a null unit type from throwing; a null type simply
        // yields false, as does any other unit type.
        return DOC_REFERENCE_UNIT_TYPE.equals(unitTypeID);
    }
}
