/*
 * Reports a missing or malformed call parameter, and always carries the INVALIDPARAMETER_TAG tag.
 */
package com.eskographics.wc.ejb;

/**
 * A call's parameter is missing or malformed.
 */
public class InvalidRemoteParameterException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public InvalidRemoteParameterException(String message) {
        super(GeneralErrorTags.INVALIDPARAMETER_TAG, message);
    }
}
