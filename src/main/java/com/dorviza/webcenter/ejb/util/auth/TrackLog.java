/*
 * Runtime-retained marker on a method or class whose calls are to be logged. The value names the
 * level.
 */
package com.dorviza.webcenter.ejb.util.auth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The level, a java.util.logging.Level name, at which WCRAuthorisationValidator logs the calls of
 * a method or of its class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface TrackLog {
    // Expected to be a level name that java.util.logging.Level knows, such as FINE or INFO.
    String value();
}
