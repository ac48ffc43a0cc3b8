package com.dorviza.webcenter.chili;

import com.dorviza.util.DocumentBuilderFactoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the CHILI editor server, an outside server that holds the CHILI documents and
 * answers their variables. Here it reads the CHILI document's XML as the server stores it:
 * {@code <document><variables><item name=".." dataType="image"/>..</variables></document>}.
 */
public final class ChiliEditorClient {

    private ChiliEditorClient() {
    }

    /** @return the names of the document's image variables, in their order */
    public static List<String> getImageVariables(File document) throws Exception {
        List<String> names = new ArrayList<>();
        NodeList items = DocumentBuilderFactoryHelper.getFactory().newDocumentBuilder().parse(document).getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if ("image".equals(item.getAttribute("dataType"))) {
                names.add(item.getAttribute("name"));
            }
        }
        return names;
    }
}
