package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A type of task; events carry it as it is.
 */
public class WcTaskType implements Serializable {

    private static final long serialVersionUID = 1L;
}
