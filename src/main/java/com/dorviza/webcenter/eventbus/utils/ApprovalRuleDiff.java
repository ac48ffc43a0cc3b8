/*
 * Declares no fields, only a serial version id, so a serialized instance carries no rule data.
 */
package com.dorviza.webcenter.eventbus.utils;

import java.io.Serializable;

/**
 * The difference between an approval rule before and after a change; events carry it as it is.
 */
public class ApprovalRuleDiff implements Serializable {

    private static final long serialVersionUID = 1L;
}
