/*
 * Holds ErrorTag constants for failed calls to the editor's service; the class cannot be
 * instantiated.
 */
package com.dorviza.webcenter.chili.proxy;

import com.eskographics.wc.ejb.ErrorTag;

/**
 * The failures of talking to the online document editor's server; each tag's name is the
 * constant's name.
 */
public final class ChiliErrorTags {

    public static final ErrorTag CHILI_SERVICE_EXCEPTION = new ErrorTag("CHILI_SERVICE_EXCEPTION");

    private ChiliErrorTags() {
    }
}
