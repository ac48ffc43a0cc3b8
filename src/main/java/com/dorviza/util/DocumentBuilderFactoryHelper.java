/*
 * Builds JAXP parser factories that refuse DOCTYPE declarations, do not process XInclude and leave
 * entity references unexpanded. A caller gets either one shared factory, made on first use, or a
 * new one on each call.
 */
package com.dorviza.util;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Makes XML parser factories that read no external entities or DTDs.
 */
public final class DocumentBuilderFactoryHelper {

    /**
     * Made on the first getFactory call and kept for later calls; the method is synchronized so
     * concurrent first calls make only one.
     */
    private static DocumentBuilderFactory factory;

    private DocumentBuilderFactoryHelper() {
    }

    /**
     * @return the factory shared by the callers that change none of its settings
     */
    public static synchronized DocumentBuilderFactory getFactory() throws ParserConfigurationException {
        if (factory == null) {
            factory = getFactoryNoCache();
        }
        return factory;
    }

    /**
     * @return a new factory each call, so the caller may change its settings
     */
    public static DocumentBuilderFactory getFactoryNoCache() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // setFeature throws when the parser lacks a feature, so both getters then fail rather than
        // return a factory.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory;
    }
}
