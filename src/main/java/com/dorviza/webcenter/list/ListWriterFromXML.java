/*
 * Parses the file and finds every descendant of the root element that the data locator names. Each
 * match's direct child elements become a row keyed by lower-cased element name.
 */
package com.dorviza.webcenter.list;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.src.root.WcList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a list's rows from an XML document: each element named by the data locator is a row, and
 * its child elements are its columns.
 */
public class ListWriterFromXML extends ListWriter {

    public ListWriterFromXML(WcList list) {
        super(list);
    }

    @Override
    protected List<Map<String, String>> readRows(File doc) throws Exception {
        NodeList rowNodes = DocumentBuilderFactoryHelper.getFactory().newDocumentBuilder().parse(doc).getDocumentElement()
                .getElementsByTagName(list.getDataLocator());
        // The root element itself is not searched, so a locator that names the root finds nothing
        // and is refused.
        if (rowNodes.getLength() == 0) {
            throw new InvalidFilterParameter("The XML Node " + list.getDataLocator() + " does not exist in the XML file!");
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < rowNodes.getLength(); i++) {
            Map<String, String> row = new HashMap<>();
            for (Node column = rowNodes.item(i).getFirstChild(); column != null; column = column.getNextSibling()) {
                if (column.getNodeType() == Node.ELEMENT_NODE) {
                    // Text nodes and comments between the children are skipped. A child's whole
                    // text content is kept, nested elements' text included, and a repeated child
                    // name keeps the last value.
                    row.put(column.getNodeName().toLowerCase(), column.getTextContent());
                }
            }
            rows.add(row);
        }
        return rows;
    }
}
