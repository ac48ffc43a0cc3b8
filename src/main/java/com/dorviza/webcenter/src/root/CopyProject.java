/*
 * A serializable type with no fields; an instance carries only its type.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * How a project is copied from another; events carry it as it is.
 */
public class CopyProject implements Serializable {

    private static final long serialVersionUID = 1L;
}
