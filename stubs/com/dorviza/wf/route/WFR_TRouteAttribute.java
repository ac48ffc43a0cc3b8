package com.dorviza.wf.route;

import java.util.ArrayList;
import java.util.List;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Stand-in for the workflow engine's route attribute (the engine is a host program, see
 * com.dorviza.wf.eng.WF_TTaskExecution): what a route tests a token against, with its rules, kept
 * as a "filter" element of the route's XML.
 */
public abstract class WFR_TRouteAttribute {

    private final List<WFR_TRouteRule> rules = new ArrayList<>();

    /** Gives a new attribute its first rule, made by getNewRule(). */
    protected void initAfterConstruction() {
        if (rules.isEmpty()) {
            rules.add(getNewRule());
        }
    }

    public int getRulesCount() {
        return rules.size();
    }

    public WFR_TRouteRule getRule(int index) {
        return rules.get(index);
    }

    public WFR_TRouteRule getNewRule() {
        return new WFR_TRouteStringRule(this);
    }

    /** Adds the attribute's "filter" element, with its rules, to the node; returns it. */
    public Element toXML(Element node) {
        Element filter = new Element("filter");
        for (WFR_TRouteRule rule : rules) {
            filter.addContent(rule.toXML());
        }
        node.addContent(filter);
        return filter;
    }

    /** Reads the rules from the node's "filter" element. */
    public void fromXML(Element node) throws DataConversionException {
        Element filter = node.getChild("filter");
        if (filter == null) {
            return;
        }
        rules.clear();
        for (Object child : filter.getChildren("rule")) {
            WFR_TRouteRule rule = getNewRule();
            rule.fromXML((Element) child);
            rules.add(rule);
        }
    }
}
