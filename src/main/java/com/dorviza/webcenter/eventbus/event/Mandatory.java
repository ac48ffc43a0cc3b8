/*
 * Runtime-retained field marker read by EventBus.submitEvent. It refuses an event if a marked
 * ungrouped field is null, or if every field of a named group is null.
 */
package com.dorviza.webcenter.eventbus.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an event field that must be set when the event is submitted. Fields sharing a group name
 * are alternatives: at least one of them must be set.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Mandatory {
    String groupName() default "";
}
