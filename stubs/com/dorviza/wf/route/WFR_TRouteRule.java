package com.dorviza.wf.route;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Stand-in for the workflow engine's route rule (see WFR_TRouteAttribute): one rule of a route
 * attribute, kept as a "rule" element.
 */
public abstract class WFR_TRouteRule {

    private final WFR_TRouteAttribute owner;

    protected WFR_TRouteRule(WFR_TRouteAttribute owner) {
        this.owner = owner;
    }

    public WFR_TRouteAttribute getOwner() {
        return owner;
    }

    public Element toXML() {
        return new Element("rule");
    }

    public void fromXML(Element node) throws DataConversionException {
    }
}
