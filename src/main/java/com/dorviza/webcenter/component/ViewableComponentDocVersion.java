/*
 * A serializable bean with the id of one document version, set after construction and null until
 * then.
 */
package com.dorviza.webcenter.component;

import java.io.Serializable;

/**
 * A document version that a component references.
 */
public class ViewableComponentDocVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private String docVerId;

    public String getDocVerId() {
        return docVerId;
    }

    public void setDocVerId(String docVerId) {
        this.docVerId = docVerId;
    }
}
