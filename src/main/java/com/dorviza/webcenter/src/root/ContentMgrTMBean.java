/*
 * Reads the text content and dynamic graphics of document versions, each public method running its
 * work inside a context that EjbSetup.withContext supplies. getContentLocal loads the version
 * record, accepts only the table-content doc type and unmarshals the version's file. The two
 * extract methods open the version's PDF with PDFBox, parse its XMP metadata packet with a
 * namespace-aware DOM parser, and keep the rdf:Description elements that carry a chosen dynart
 * attribute (xmpDescriptions). Attributes are then read through xmp, which turns absent or empty
 * values into null. applyContentTemplateLocal works on objects in memory and needs no context.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.chili.ChiliEditorClient;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicGraphicElement;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDMetadata;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the content of document versions. A table-content version (doc type 00001_0000000019) is
 * an XML file whose {@code text} elements carry the text of the language of their {@code lang}
 * attribute (see ContentWrapper); the texts of one language are joined, one a line. The dynamic
 * tables and graphics of an artwork are read from its XMP metadata.
 */
@Stateless(name = "ContentMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentMgrTMBean {

    private static final Logger log = LogMgr.getLogger(ContentMgrTMBean.class);

    /**
     * getContentLocal compares the loaded version's doc type with this value and returns null for
     * any other type, so no file is read for such versions.
     */
    static final String TABLE_CONTENT_DOC_TYPE = "00001_0000000019";

    /**
     * Versions of this doc type get their graphics from the image variables of their file, read
     * through ChiliEditorClient, instead of from XMP metadata.
     */
    static final String CHILI_DOC_TYPE = "00001_0000000018";

    /** The namespace of the dynamic content in an artwork's XMP metadata. */
    public static final String DYNART_NS = "http://ns.dorviza.com/xmp/dynamicart/1.0/";

    /**
     * The RDF namespace used to look up rdf:Description and rdf:li elements by namespace URI, not
     * by prefix, so any prefix the metadata uses matches.
     */
    private static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

    /**
     * Setup helper shared by every method: ejbCreate prepares its environment once, then each call
     * runs inside its withContext or withContextNoReturn.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * Runs once per bean instance. A setup failure is logged and rethrown as
     * WebCenterRemoteException, so creation of the instance fails instead of leaving a bean whose
     * context was never prepared.
     */
    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @return the table content of the requested table-content version; null for a version that
     *         is not there or of another doc type
     */
    public Content getContentLocal(String userID, ContentRequest request) {
        return _setupUtil.withContext(ctx -> {
            DocVersion docVersion = new DocVersion();
            // load returns false for an unknown ID. The || short-circuits, so the doc type is
            // checked only on a loaded version, and both cases return null.
            if (!new DocVersionDB().load(ctx, request.getDocVersionID(), docVersion) || !TABLE_CONTENT_DOC_TYPE.equals(docVersion.getDocTypeID())) {
                return null;
            }
            // The file is resolved through the context from the loaded version, so the object must
            // be filled by load first.
            File file = ctx.getDocVersionFile(docVersion);
            log.fine("Content of " + file + " read for " + userID);
            return ContentWrapper.unmarshallContentObj(file, docVersion.getObjectID());
        });
    }

    /**
     * Merges the template's elements into the table: with setValues an element of both takes the
     * template's texts, with addAll an element of the template only is added.
     */
    public void applyContentTemplateLocal(TableContent template, TableContent table, boolean addAll, boolean setValues) {
        template.getElements().forEach((id, texts) -> {
            // The ternary picks which flag applies. An element already in the table is overwritten
            // only when setValues is set, and a template-only element is added only when addAll is
            // set. Example: template {e1, e2}, table {e1}, addAll false, setValues true gives e1
            // the template's texts and leaves e2 out.
            if (table.getElements().containsKey(id) ? setValues : addAll) {
                // Each language text of the template element is put separately, one putText call
                // per language.
                texts.forEach((language, text) -> table.putText(id, language, text));
            }
        });
    }

    /**
     * Reads the dynamic tables that the artwork's XMP metadata describes: each an rdf:Description
     * with the dynart:elementType attribute, holding its elements (rdf:Description with dynart:id)
     * and their texts (rdf:li with xml:lang, the language mapped through the map when it names it).
     *
     * @param reuse whether a table keeps the table-content version (dynart:docVersionId) it was
     *        imported to before
     * @return the tables; none when the artwork has no XMP metadata
     */
    public List<TableContent> extractTableContentFromGraphicsDocLocal(String docVersionID, String projectID,
            Map<String, String> langCodeMap, boolean reuse) {
        return _setupUtil.withContext(ctx -> {
            List<TableContent> tables = new ArrayList<>();
            for (Element table : xmpDescriptions(ctx, docVersionID, "elementType")) {
                // When reuse is false, null is passed in place of the recorded
                // dynart:docVersionId, so the table is not tied to its earlier table-content
                // version.
                TableContent content = new TableContent(reuse ? xmp(table, "docVersionId") : null, xmp(table, "elementType"));
                // Both counts must be present and numeric. xmp returns null for a missing
                // attribute, and parsing null throws NumberFormatException, which ends the whole
                // extraction.
                content.setPlacement(Integer.valueOf(xmp(table, "instanceId")), xmp(table, "locations"),
                        Integer.parseInt(xmp(table, "occurrences")));
                // getElementsByTagNameNS searches all descendants, so this collects the rdf:li
                // texts of every element nested in the table's description.
                NodeList texts = table.getElementsByTagNameNS(RDF_NS, "li");
                for (int i = 0; i < texts.getLength(); i++) {
                    Element text = (Element) texts.item(i);
                    // Items without xml:lang carry no language and are skipped.
                    if (!text.hasAttributeNS(XMLConstants.XML_NS_URI, "lang")) {
                        continue;
                    }
                    String language = text.getAttributeNS(XMLConstants.XML_NS_URI, "lang");
                    // Three steps up from the rdf:li lead through its container and the property
                    // holding it to the element's rdf:Description. Its dynart:id names the element
                    // the text belongs to.
                    Element element = (Element) text.getParentNode().getParentNode().getParentNode();
                    // Codes missing from the map are kept as they are. Example: map {en-US → en}
                    // turns xml:lang "en-US" into "en" and leaves "fr" as "fr".
                    content.putText(xmp(element, "id"), langCodeMap.getOrDefault(language, language), text.getTextContent());
                }
                tables.add(content);
            }
            return tables;
        });
    }

    /**
     * Reads the dynamic graphics of the artwork: of a CHILI document its image variables, from the
     * CHILI editor server; of another its XMP metadata's rdf:Description elements with the
     * dynart:instanceId attribute and no dynart:elementType, each an image (dynart:referenceURI)
     * or a symbol (dynart:sourceName, dynart:referenceIdentifier), with the version it was linked
     * to before (dynart:previousVersionId).
     */
    public List<DynamicGraphicElement> extractDynamicGraphicFromArtworkLocal(String docVersionID) {
        return _setupUtil.withContext(ctx -> {
            List<DynamicGraphicElement> graphics = new ArrayList<>();
            DocVersion docVersion = new DocVersion();
            // The load result is ignored. For an unknown ID the doc type stays null, so the XMP
            // path below is taken.
            new DocVersionDB().load(ctx, docVersionID, docVersion);
            if (CHILI_DOC_TYPE.equals(docVersion.getDocTypeID())) {
                // Instances are numbered from 1 by the pre-increment. Variables [a, b] become
                // instances "1" and "2", each with locations "[]", one occurrence and no source
                // reference.
                int instance = 0;
                for (String variable : ChiliEditorClient.getImageVariables(ctx.getDocVersionFile(docVersion))) {
                    graphics.add(new DynamicGraphicElement(String.valueOf(++instance), "[]", 1, null, null, variable));
                }
                return graphics;
            }
            // Table descriptions also carry dynart:instanceId, as the table extraction reads it,
            // so they are selected here and then skipped by the elementType check.
            for (Element graphic : xmpDescriptions(ctx, docVersionID, "instanceId")) {
                if (graphic.hasAttributeNS(DYNART_NS, "elementType")) {
                    continue;
                }
                // Null when the graphic was never linked before, which leaves the previous
                // reference null.
                String previous = xmp(graphic, "previousVersionId");
                // xmp yields null for absent attributes, so an image's reference has null
                // sourceName and referenceIdentifier, and a symbol's has a null referenceURI.
                graphics.add(new DynamicGraphicElement(xmp(graphic, "instanceId"), xmp(graphic, "locations"),
                        Integer.parseInt(xmp(graphic, "occurrences")),
                        new SourceReferenceType(xmp(graphic, "referenceURI"), xmp(graphic, "sourceName"), xmp(graphic, "referenceIdentifier"), null),
                        previous == null ? null : new SourceReferenceType(null, null, null, previous), null));
            }
            return graphics;
        });
    }

    /** @return the attribute's value, null when it is missing or empty */
    private static String xmp(Element description, String name) {
        // DOM getAttributeNS returns an empty string for a missing attribute, so absent and empty
        // values both map to null.
        String value = description.getAttributeNS(DYNART_NS, name);
        return value.isEmpty() ? null : value;
    }

    /** @return the rdf:Description elements of the version's XMP metadata that carry the attribute */
    private static List<Element> xmpDescriptions(AppContext ctx, String docVersionID, String attribute) throws Exception {
        List<Element> out = new ArrayList<>();
        DocVersion docVersion = new DocVersion();
        new DocVersionDB().load(ctx, docVersionID, docVersion);
        // try-with-resources closes the PDF even when parsing fails.
        try (PDDocument pdf = Loader.loadPDF(ctx.getDocVersionFile(docVersion))) {
            PDMetadata metadata = pdf.getDocumentCatalog().getMetadata();
            // A PDF without an XMP stream yields an empty list, which makes both extract methods
            // return no items.
            if (metadata == null) {
                return out;
            }
            DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactoryNoCache();
            // Namespace awareness is needed because every lookup goes by namespace URI. Without
            // it, elements carry no namespace and none would match.
            factory.setNamespaceAware(true);
            try (InputStream in = metadata.createInputStream()) {
                NodeList descriptions = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(RDF_NS, "Description");
                // The list keeps the document order of the descriptions.
                for (int i = 0; i < descriptions.getLength(); i++) {
                    if (((Element) descriptions.item(i)).hasAttributeNS(DYNART_NS, attribute)) {
                        out.add((Element) descriptions.item(i));
                    }
                }
            }
        }
        return out;
    }
}
