/*
 * Gathers the attribute values of a project for a report, using the project manager bean found in
 * the constructor. getAttributeCategoryData builds a map from attribute object ID to value and two
 * lists, one of plain and one of document-reference attributes, then passes them to the inherited
 * fillAllData.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.reports.ReportBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

public class JRProjectAttributeCategory extends JRAbstractAttributeCategory{
	
	ProjectTMBean projectTMBean = null;

	public JRProjectAttributeCategory(String userIdentity, ReportBean reportBean) throws WebCenterRemoteException{
		projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);
		processReportParameters(userIdentity, reportBean);
	}
	
	@Override
	public void getAttributeCategoryData(String userIdentity,Map<String,List<Map<String,Object>>> data)throws JSONException{
		
		HashMap<String,AttributeValueView> attrMap = new HashMap<String,AttributeValueView>();
		List<Attribute> basicAttrList = new ArrayList<Attribute>();
		List<Attribute> docRefAttrList = new ArrayList<Attribute>();		
		
		extractDataFromAttributeCategory(userIdentity,basicAttrList,docRefAttrList, attrMap);
		
		fillAllData(userIdentity, basicAttrList, docRefAttrList, attrMap, data);
		
	}

	private void extractDataFromAttributeCategory(String userIdentity,
			List<Attribute> basicAttrList, List<Attribute> docRefAttrList,
			HashMap<String, AttributeValueView> attrMap) {
		
			// A blank or missing projectId, which is inherited, leaves all three collections
			// empty.
			if(StringUtils.checkForValue(projectId)){
			Vector<AttributeValueView> attributeValueViewList = projectTMBean.loadAttributeViewByCategory(userIdentity, projectId,null);
			if(null != attributeValueViewList){
				
				for (int i = 0; i < attributeValueViewList.size(); i++) {
					AttributeValueView attValue = attributeValueViewList.get(i);
					// Unlike the document version path, there is no category attribute list here,
					// so the value list alone decides which attributes are reported.
					attrMap.put(attValue.getAttribute().getObjectID(), attValue);
				}
					
					// The lists follow the order of the value list, and each entry lands in
					// exactly one list. A duplicate attribute appears once per entry in the lists
					// but only once in the map, with its last value.
					for (int i = 0; i < attributeValueViewList.size(); i++) {
						AttributeValueView attributeValueView = attributeValueViewList.elementAt(i);
						Attribute attribute = attributeValueView.getAttribute();
						
						// document reference attributes are identified by their unit type
						if (attrMap.get(attribute.getObjectID()) != null
								&& attributeValueView.getAttribute().getUnitTypeID().equals("00001_0000000022") ) {
							docRefAttrList.add(attribute);
						} else {
							basicAttrList.add(attribute);
						}
					}
				
				}
			}
		
	}
}
