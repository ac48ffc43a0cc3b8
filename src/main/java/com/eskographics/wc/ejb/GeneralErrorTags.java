/*
 * Holds the error tags that beans share, as constants whose names are the constant names. Because
 * tags compare by name, code can test a caught exception's tag against these constants or against
 * new ErrorTag("...") with the same name.
 */
package com.eskographics.wc.ejb;

/**
 * The error tags shared by every bean; each tag's name is the constant's name.
 */
public final class GeneralErrorTags {

    /**
     * Each constant is created once at class load, and a tag carries no state that changes, so the
     * constants are shared by every caller.
     */
    public static final ErrorTag APP_CONTEXT_INIT_EXCEPTION = new ErrorTag("APP_CONTEXT_INIT_EXCEPTION");
    public static final ErrorTag CONNECTIONFAILURE_TAG = new ErrorTag("CONNECTIONFAILURE_TAG");
    public static final ErrorTag ILLEGALARGUMENTEXCEPTION_TAG = new ErrorTag("ILLEGALARGUMENTEXCEPTION_TAG");
    public static final ErrorTag INVALIDPARAMETER_TAG = new ErrorTag("INVALIDPARAMETER_TAG");
    public static final ErrorTag PERMISSION_DENIED = new ErrorTag("PERMISSION_DENIED");
    public static final ErrorTag UNKNOWNSQLEXCEPTION_TAG = new ErrorTag("UNKNOWNSQLEXCEPTION_TAG");
    public static final ErrorTag UNKNOWN_EXCEPTION = new ErrorTag("UNKNOWN_EXCEPTION");
    public static final ErrorTag UNKNOWNIOEXCEPTION_TAG = new ErrorTag("UNKNOWNIOEXCEPTION_TAG");

    /**
     * The constructor is private; the class only serves its constants.
     */
    private GeneralErrorTags() {
    }
}
