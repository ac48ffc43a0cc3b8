/*
 * Checks that a route's parameter key, sub-parameters and case-sensitive flag survive toXML and
 * fromXML twice over. It also checks how WCWF_TRouteUtils splits a multi-value attribute.
 */
package com.dorviza.wf.route;

import org.jdom.Element;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WCWF_TWCBaseRouteTest {

    /**
     * A concrete route for the test; the layout name it returns plays no part in the checks.
     */
    private static class Route extends WCWF_TWCBaseRoute {
        @Override
        public String getLayoutClassName() {
            return "layout";
        }
    }

    /**
     * Builds a subparameters element holding one parameter with Name and Value children, the shape
     * setSubParameters is given.
     */
    private static Element subParameters(String name, String value) {
        Element parameter = new Element("parameter");
        parameter.addContent(new Element("Name").setText(name));
        parameter.addContent(new Element("Value").setText(value));
        return new Element("subparameters").addContent(parameter);
    }

    @Test
    public void writesItsKeyAndSubParametersAndReadsThemBack() throws Exception {
        Route route = new Route();
        route.setParameterKey("document.Color");
        route.setSubParameters(subParameters("Version", "latest"));
        route.setCaseSensitiveCompare(true);
        Element node = new Element("route");
        route.toXML(node);

        Route read = new Route();
        read.fromXML(node);
        assertEquals("document.Color", read.getParameterKey());
        // "VERSION" here and "version" below both find the value stored as "Version", so the
        // lookup ignores case. A name not stored gives null.
        assertEquals("latest", read.getSubParameterValue("VERSION"));
        assertNull(read.getSubParameterValue("Other"));
        assertTrue(read.getCaseSensitiveCompare());
        // The case-sensitive flag also reaches the rules the route makes.
        assertTrue(((WFR_TRouteStringRule) read.getNewRule()).getCaseSensitive());

        // a route read from XML is written again
        Element again = new Element("route");
        read.toXML(again);
        Route third = new Route();
        third.fromXML(again);
        assertEquals("latest", third.getSubParameterValue("version"));
    }

    @Test
    public void splitsMultiValues() {
        // The padded, bar-framed value is expected to split into trimmed parts with the empty ends
        // dropped. "a|b", without the framing bars, stays a single value.
        assertArrayEquals(new String[] { "a", "b" }, WCWF_TRouteUtils.getMultiValuesFromAttribute(" |a | b| "));
        assertArrayEquals(new String[] { "a|b" }, WCWF_TRouteUtils.getMultiValuesFromAttribute("a|b"));
    }
}
