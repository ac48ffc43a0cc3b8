package com.dorviza.webcenter.src.root;


/**
 * The value of an attribute on a project.
 */
public class ProjectAttribute extends BaseAttrValue {

    private static final long serialVersionUID = 1L;

}
