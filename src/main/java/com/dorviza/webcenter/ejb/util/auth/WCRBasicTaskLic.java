package com.dorviza.webcenter.ejb.util.auth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The call needs a basic task licence. Read by WCRAuthorisationValidator on a method or on its class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface WCRBasicTaskLic {
}
