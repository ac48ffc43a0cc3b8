/*
 * An unchecked exception that carries an ErrorTag next to its message. The annotation makes the
 * EJB container pass it and its subclasses to the client unwrapped, without marking the
 * transaction for rollback. Constructors taking a string tag wrap it in a new ErrorTag; those
 * taking a cause without a message reuse the cause's message.
 */
package com.eskographics.wc.ejb;

import javax.ejb.ApplicationException;

/**
 * The error every bean hands to its client: unchecked, carried through the container as it is, and
 * tagged so that the client can tell the errors apart.
 */
@ApplicationException(inherited = true, rollback = false)
public class WebCenterRemoteException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorTag tag;

    public WebCenterRemoteException(ErrorTag tag) {
        // The message defaults to the tag's rendering, its name plus any values. A null tag throws
        // here.
        this(tag, tag.render(null));
    }

    public WebCenterRemoteException(ErrorTag tag, String message) {
        super(message);
        this.tag = tag;
    }

    public WebCenterRemoteException(String tag, String message) {
        this(new ErrorTag(tag), message);
    }

    public WebCenterRemoteException(String tag, Throwable cause) {
        this(new ErrorTag(tag), cause);
    }

    public WebCenterRemoteException(ErrorTag tag, Throwable cause) {
        // A null cause gives a null message rather than throwing.
        super(cause == null ? null : cause.getMessage(), cause);
        this.tag = tag;
    }

    public WebCenterRemoteException(ErrorTag tag, String message, Throwable cause) {
        super(message, cause);
        this.tag = tag;
    }

    public ErrorTag getTag() {
        return tag;
    }

    @Override
    public String toString() {
        // Example: an InUseException with tag "T" and message "m" prints as
        // "com.eskographics.wc.ejb.InUseException: T: m".
        return getClass().getName() + ": " + tag + ": " + getMessage();
    }
}
