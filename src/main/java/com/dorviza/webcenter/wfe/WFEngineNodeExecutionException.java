/*
 * Checked exception that stops a node's run; its message is a language key such as
 * wferror.noInputDocuments rather than display text.
 */
package com.dorviza.webcenter.wfe;

/**
 * A node's run failed; the message is the language key of the reason, shown on the error output.
 */
public class WFEngineNodeExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public WFEngineNodeExecutionException(String langKey) {
        super(langKey);
    }
}
