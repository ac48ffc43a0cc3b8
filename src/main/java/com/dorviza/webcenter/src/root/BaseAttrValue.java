package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The value of an attribute on an object.
 */
public abstract class BaseAttrValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract String getAttributeID();

    /**
     * @param ignoreBlank whether values of blanks only are left out
     * @return the value, several values as one string
     */
    public abstract String getValueAsString(boolean ignoreBlank);
}
