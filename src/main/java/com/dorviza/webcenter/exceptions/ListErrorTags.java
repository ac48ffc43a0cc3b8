/*
 * Three ErrorTag constants, each built from a string equal to its own field name; keep the two in
 * step when adding one.
 */
package com.dorviza.webcenter.exceptions;

import com.eskographics.wc.ejb.ErrorTag;

/**
 * Why a list could not be made or read; each tag's name is the constant's name.
 */
public final class ListErrorTags {

    public static final ErrorTag LISTERR_LISTNOTCREATEDINDB = new ErrorTag("LISTERR_LISTNOTCREATEDINDB");
    public static final ErrorTag LISTERR_LISTINITFAILED = new ErrorTag("LISTERR_LISTINITFAILED");
    public static final ErrorTag INVALIDINPUTDOCEXCEPTION_TAG = new ErrorTag("INVALIDINPUTDOCEXCEPTION_TAG");

    /**
     * Private constructor, because the class only holds constants.
     */
    private ListErrorTags() {
    }
}
