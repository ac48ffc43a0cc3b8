package com.dorviza.wf.route;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Stand-in for the workflow engine's string rule (see WFR_TRouteAttribute): a rule comparing text,
 * with or without regard to case.
 */
public class WFR_TRouteStringRule extends WFR_TRouteRule {

    private boolean caseSensitive;

    public WFR_TRouteStringRule(WFR_TRouteAttribute owner) {
        super(owner);
    }

    public boolean getCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public Element toXML() {
        return super.toXML().setAttribute("casesensitive", String.valueOf(caseSensitive));
    }

    @Override
    public void fromXML(Element node) throws DataConversionException {
        Attribute attribute = node.getAttribute("casesensitive");
        caseSensitive = attribute != null && attribute.getBooleanValue();
    }
}
