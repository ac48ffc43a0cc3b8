/*
 * A constant holder for one ErrorTag; nothing here builds a message or throws it.
 */
package com.dorviza.webcenter.exceptions;

import com.eskographics.wc.ejb.ErrorTag;

/**
 * Why a 3D scene could not be made; each tag's name is the constant's name.
 */
public final class ColladaErrorTags {

    /** The scene generator failed; its value is the generator's message. */
    public static final ErrorTag COLLADA_TO_JSON_WV3DS_ERROR = new ErrorTag("COLLADA_TO_JSON_WV3DS_ERROR");

    /**
     * Private, so the class is never instantiated; use the constant directly.
     */
    private ColladaErrorTags() {
    }
}
