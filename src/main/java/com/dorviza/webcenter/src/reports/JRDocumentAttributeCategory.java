/*
 * Gathers the attribute values of one document version for a report. The constructor looks up the
 * document manager bean and then applies the report parameters. getAttributeCategoryData sorts the
 * version's attributes into plain and document-reference lists, builds a map from attribute ID to
 * value, and hands all three to the inherited fillAllData to write into the data map. An attribute
 * reaches the lists only if it belongs to the version's category and also has a value.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.reports.ReportBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.CategoryTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

public class JRDocumentAttributeCategory extends JRAbstractAttributeCategory {
	
	DocumentMgrTMBean documentMgrTMBean = null;

	
	public JRDocumentAttributeCategory(String userIdentity, ReportBean reportBean) throws WebCenterRemoteException{
		documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
				
		processReportParameters(userIdentity, reportBean);
	}
	
    @Override
    public void getAttributeCategoryData(String userIdentity, Map<String,List<Map<String,Object>>> data) throws JSONException{
		HashMap<String,AttributeValueView> attrMap = new HashMap<String,AttributeValueView>();
		List<Attribute> basicAttrList = new ArrayList<Attribute>();
		List<Attribute> docRefAttrList = new ArrayList<Attribute>();

		// The three collections start empty and stay empty when extraction finds nothing, so
		// fillAllData is then called with no attributes.
		extractDataFromAttributeCategory(userIdentity, basicAttrList, docRefAttrList, attrMap);
		
		fillAllData(userIdentity, basicAttrList, docRefAttrList, attrMap, data);

	}

    private  void extractDataFromAttributeCategory(String userIdentity,
                                                  List<Attribute> basicAttrList, List<Attribute> docRefAttrList,
                                                  HashMap<String, AttributeValueView> attrMap) {

        CategoryTMBean categoryTMBean = LocalBeanFinder.find(CategoryTMBean.class);

        // docVersionId is inherited; an unknown version ends extraction with empty lists.
        DocVersion docVersion = documentMgrTMBean.findDocVersionById(userIdentity, docVersionId);
        if (null == docVersion) {
            return;
        }

        String docCategoryID = docVersion.getAttributeCategoryID();
        String documentID = docVersion.getDocumentID();
        
        // Get all document attributes
        Vector<AttributeValueView> docAttributeValueList = documentMgrTMBean.loadAttributeViewByCategory(userIdentity, documentID, docVersionId, null);

        if(VectorUtils.isEmptyOrNull(docAttributeValueList)) {
        	return;
        }

        //document category
        if (docCategoryID != null ) {
            // Map keys are attribute object IDs, so a later value for the same attribute replaces
            // an earlier one; null entries are skipped.
            for (int i = 0; i < docAttributeValueList.size(); i++) {
                AttributeValueView attValue = docAttributeValueList.get(i);
                if(null != attValue){
                	attrMap.put(attValue.getAttribute().getObjectID(), attValue);
                }
            }

            Vector<Attribute> attributes = categoryTMBean.loadAttributeList(userIdentity, docCategoryID);
            
            if(VectorUtils.isEmptyOrNull(attributes)){
            	return;
            }

            // Walking the category's attribute list rather than the values keeps the category's
            // order; for example, with category attributes A, B and C and values only for A and C,
            // the lists receive A and C, and B is skipped.
            for (Attribute attribute : attributes) {
                if (null == attrMap.get(attribute.getObjectID())) {
					continue;
				}

                if (attribute.isDocReferenceType()) {
                    docRefAttrList.add(attribute);
                } else {
                    basicAttrList.add(attribute);
                }

            }

        }
   }
}
