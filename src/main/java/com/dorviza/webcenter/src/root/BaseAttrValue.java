package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The value of an attribute on an object.
 */
public class BaseAttrValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String attributeID;
    private String value;

    public String getAttributeID() {
        return attributeID;
    }

    public void setAttributeID(String attributeID) {
        this.attributeID = attributeID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
