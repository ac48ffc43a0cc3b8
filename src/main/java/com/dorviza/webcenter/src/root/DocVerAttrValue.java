/*
 * Adds no members to AttributeValueView. DocVerAttrMgrDB creates and returns instances of it.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.AttributeValueView;

/**
 * The values of one attribute of a document version.
 */
public class DocVerAttrValue extends AttributeValueView {

    private static final long serialVersionUID = 1L;
}
