/*
 * processReportParameters records docVersionId and projectId from a ReportBean's parameters, and
 * fillAllData turns attribute lists and their values into rows appended to the data map under
 * ATTRIBUTES and DOCUMENT_REFERENCES. Subclasses supply getAttributeCategoryData, which receives
 * that same data map. Rows are LinkedHashMaps, so their columns keep the order they are put in.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.reports.ReportBean;
import com.dorviza.webcenter.reports.ReportParameter;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The data of a report on the attribute values of a project or a document version, in two data
 * sets: "attributes", one row per attribute value (attributeId, name, value), and
 * "documentReferences", one row per referenced document version (attributeId, referenceName,
 * order, docVersionId, documentId, documentName, and the referenced version's own attribute values
 * by attribute name).
 */
public abstract class JRAbstractAttributeCategory {

    public static final String ATTRIBUTES = "attributes";
    public static final String DOCUMENT_REFERENCES = "documentReferences";

    /** The separator of the values of one attribute. */
    public static final String VALUE_SEPARATOR = " | ";

    /** The document version that the report parameter "documentId" names. */
    protected String docVersionId;

    /** The project that the report parameter "projectId" names. */
    protected String projectId;

    protected void processReportParameters(String userIdentity, ReportBean reportBean) throws WebCenterRemoteException {
        // With no ReportBean the ids keep whatever values they had.
        if (reportBean == null) {
            return;
        }
        for (ReportParameter parameter : reportBean.getParameters()) {
            if ("documentId".equals(parameter.getName())) {
                // The value must be a String, or the cast throws; a later parameter of the same
                // name overwrites an earlier one.
                docVersionId = (String) parameter.getValue();
            } else if ("projectId".equals(parameter.getName())) {
                projectId = (String) parameter.getValue();
            }
        }
    }

    public abstract void getAttributeCategoryData(String userIdentity, Map<String, List<Map<String, Object>>> data)
            throws JSONException;

    /**
     * Adds the rows of the basic and the document reference attributes, in the lists' order, with
     * their values from the map, to the data.
     */
    protected void fillAllData(String userIdentity, List<Attribute> basicAttrList, List<Attribute> docRefAttrList,
            HashMap<String, AttributeValueView> attrMap, Map<String, List<Map<String, Object>>> data) throws JSONException {
        // computeIfAbsent appends to an existing list, so several calls with the same data map
        // accumulate rows.
        List<Map<String, Object>> attributeRows = data.computeIfAbsent(ATTRIBUTES, name -> new ArrayList<>());
        for (Attribute attribute : basicAttrList) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("attributeId", attribute.getObjectID());
            row.put("name", attribute.getName());
            // Every attribute in basicAttrList must have an entry in attrMap under its object id,
            // or get returns null and this line throws.
            row.put("value", attrMap.get(attribute.getObjectID()).getValueAsString(true, VALUE_SEPARATOR));
            attributeRows.add(row);
        }
        // Created before the early return, so both data sets exist afterwards even when there are
        // no references.
        List<Map<String, Object>> referenceRows = data.computeIfAbsent(DOCUMENT_REFERENCES, name -> new ArrayList<>());
        if (docRefAttrList.isEmpty()) {
            return;
        }
        // Looked up only when some reference attribute exists.
        DocumentMgrTMBean documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        for (Attribute attribute : docRefAttrList) {
            // Sorted on a copy, so the view's own list keeps its order; references with orders 3,
            // 1, 2 become rows in the order 1, 2, 3.
            List<DocumentReferenceAttributeView> references = new ArrayList<>(attrMap.get(attribute.getObjectID()).getDocReferences());
            references.sort(Comparator.comparingInt(DocumentReferenceAttributeView::getOrder));
            for (DocumentReferenceAttributeView reference : references) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("attributeId", attribute.getObjectID());
                row.put("referenceName", attribute.getName());
                row.put("order", reference.getOrder());
                row.put("docVersionId", reference.getDocVersionID());
                row.put("documentId", reference.getDocumentID());
                row.put("documentName", reference.getDocumentName());
                // Loads the referenced version's attribute values once per reference, so many
                // references mean many loads.
                for (AttributeValueView value : documentMgrTMBean.loadAttributeViewByCategory(userIdentity,
                        reference.getDocumentID(), reference.getDocVersionID(), null)) {
                    // Reference-type values are skipped, so a referenced version's own references
                    // add no columns and cause no further loads.
                    if (!value.isDocRefValueType()) {
                        // Each value becomes a column named after its attribute, added after the
                        // fixed columns.
                        row.put(value.getAttribute().getName(), value.getValueAsString(true, VALUE_SEPARATOR));
                    }
                }
                referenceRows.add(row);
            }
        }
    }
}
