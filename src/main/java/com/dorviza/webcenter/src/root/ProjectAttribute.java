/*
 * The project-specific type of AttributeValueView that ProjectDB.loadAttributes creates for each
 * value row.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.AttributeValueView;

/**
 * The values of one attribute of a project.
 */
public class ProjectAttribute extends AttributeValueView {

    private static final long serialVersionUID = 1L;
}
