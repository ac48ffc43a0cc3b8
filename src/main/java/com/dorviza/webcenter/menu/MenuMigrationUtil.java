/*
 * Parses menu XML, visits every element and swaps each menu attribute's value through a Lookup.
 * replaceIDByName and replaceNameByID differ only in the lookup they pass: one loads by id and the
 * other finds by name, both through MenuDB. A value the lookup cannot map stays as it was and is
 * reported in the result.
 */
package com.dorviza.webcenter.menu;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.webcenter.src.root.Menu;
import com.dorviza.webcenter.src.root.MenuDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Converts the menu references in menu XML between object ids, as stored, and menu names, as
 * exported: an element's attribute {@value #MENU_ATTRIBUTE} names another menu.
 */
public class MenuMigrationUtil {

    public static final String MENU_ATTRIBUTE = "menu";

    /**
     * Returns the replacement for a reference, or null when the reference names no menu. A
     * database error ends the whole conversion.
     */
    private interface Lookup {
        String find(String reference) throws SQLException;
    }

    private final MenuDB menuDB = new MenuDB();

    public MenuMigrationResult replaceIDByName(AppContext ctx, String xml) throws SQLException {
        return replace(xml, id -> {
            Menu menu = new Menu();
            menuDB.load(ctx, id, menu);
            // Only a loaded menu gives a replacement. Otherwise the result is null, so the id is
            // kept and listed as unresolved.
            return menu.isLoaded() ? menu.getName() : null;
        });
    }

    public MenuMigrationResult replaceNameByID(AppContext ctx, String xml) throws SQLException {
        return replace(xml, name -> {
            Menu menu = new Menu();
            menuDB.findMenuByName(ctx, name, menu);
            return menu.isLoaded() ? menu.getObjectID() : null;
        });
    }

    private static MenuMigrationResult replace(String xml, Lookup lookup) throws SQLException {
        Document doc;
        try {
            doc = DocumentBuilderFactoryHelper.getFactoryNoCache().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // XML that does not parse is reported as an illegal argument.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
        }
        List<String> unresolved = new ArrayList<>();
        // The wildcard on the document matches every element in document order, the root included,
        // so a reference is found at any depth.
        NodeList elements = doc.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            if (element.hasAttribute(MENU_ATTRIBUTE)) {
                String reference = element.getAttribute(MENU_ATTRIBUTE);
                String replacement = lookup.find(reference);
                if (replacement == null) {
                    // Each failing occurrence is listed, so a reference used twice appears twice.
                    unresolved.add(reference);
                } else {
                    element.setAttribute(MENU_ATTRIBUTE, replacement);
                }
            }
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The result starts at the root element, with no XML declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            return new MenuMigrationResult(out.toString(), unresolved);
        } catch (Exception e) {
            // A failure to write the tree out is reported as an unknown error.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
