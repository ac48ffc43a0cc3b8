/*
 * Binds the inherited string rule to its owning route through the constructor alone.
 */
package com.dorviza.wf.route;

/**
 * The string rule of this server's route attributes.
 */
public class WCWF_TRouteStringRule extends WFR_TRouteStringRule {

    public WCWF_TRouteStringRule(WCWF_TWCBaseRoute owner) {
        super(owner);
    }
}
