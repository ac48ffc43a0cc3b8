/*
 * Converts a TableContent to and from its XML file form with DOM. marshallContentObj builds the
 * document from the element type and the element texts and serializes it to bytes.
 * unmarshallContentObj parses a file back into a new TableContent. Placement data (instance,
 * locations, occurrences) is neither written nor read.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.DocumentBuilderFactoryHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The file form of a table content, as a table-content version holds it:
 * {@code <tablecontent elementType=".."><element id=".."><text lang="..">..</text>..</element>..</tablecontent>}.
 */
public class ContentWrapper {

    private final TableContent content;

    public ContentWrapper(TableContent content) {
        this.content = content;
    }

    public ByteArrayOutputStream marshallContentObj() throws Exception {
        Document doc = DocumentBuilderFactoryHelper.getFactory().newDocumentBuilder().newDocument();
        Element root = doc.createElement("tablecontent");
        root.setAttribute("elementType", content.getElementType());
        doc.appendChild(root);
        // Elements, and the languages within each, come out in the maps' insertion order, which
        // TableContent keeps with LinkedHashMaps.
        for (Map.Entry<String, ? extends Map<String, String>> element : content.getElements().entrySet()) {
            Element node = doc.createElement("element");
            node.setAttribute("id", element.getKey());
            root.appendChild(node);
            element.getValue().forEach((language, text) -> {
                Element textNode = doc.createElement("text");
                textNode.setAttribute("lang", language);
                textNode.setTextContent(text);
                node.appendChild(textNode);
            });
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A default Transformer copies the DOM to the stream, with no output properties set.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out;
    }

    /** @return the table content that the file holds */
    public static TableContent unmarshallContentObj(File file, String docVersionId) throws Exception {
        Element root = DocumentBuilderFactoryHelper.getFactory().newDocumentBuilder().parse(file).getDocumentElement();
        TableContent content = new TableContent(docVersionId, root.getAttribute("elementType"));
        // getElementsByTagName finds every "text" descendant at any depth, in document order, not
        // just those under "element" nodes.
        NodeList texts = root.getElementsByTagName("text");
        for (int i = 0; i < texts.getLength(); i++) {
            Element text = (Element) texts.item(i);
            Element parent = (Element) text.getParentNode();
            // a text outside an element is an element of its own
            String id = parent.getTagName().equals("element") ? parent.getAttribute("id") : "#" + i;
            // When an element repeats a language, the later text replaces the earlier one.
            content.putText(id, text.getAttribute("lang"), text.getTextContent());
        }
        return content;
    }
}
