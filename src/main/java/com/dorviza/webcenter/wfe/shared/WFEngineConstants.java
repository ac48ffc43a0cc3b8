/*
 * Holds the output port keys that workflow nodes share, as plain string constants, so every node
 * names the same ports the same way.
 */
package com.dorviza.webcenter.wfe.shared;

/**
 * Output keys shared by the nodes.
 */
public final class WFEngineConstants {

    public static final String sOutputOk = "wfoutput.ok";
    public static final String sOutputError = "wfoutput.error";
    public static final String sOutputApproved = "wfoutput.approved";
    public static final String sOutputCondApproved = "wfoutput.condapproved";
    public static final String sOutputRejected = "wfoutput.rejected";
    /** The generic error port of every node. */
    public static final String sOutputAnyError = "@AnyError@";

    /**
     * The constructor is private so the class is never instantiated and only serves its constants.
     */
    private WFEngineConstants() {
    }
}
