/*
 * Picks the attribute-category report source for a category name, built with the caller's identity
 * and report bean.
 */
package com.dorviza.webcenter.src.reports;

import com.dorviza.webcenter.reports.ReportBean;
import com.eskographics.wc.ejb.WebCenterRemoteException;

public class JRAttributeCategoryFactory {
	public JRAbstractAttributeCategory getFactoryClass(String name,String userIdentity, ReportBean reportBean)throws WebCenterRemoteException {
		JRAbstractAttributeCategory attributeCategory = null;
		if (name.equals("document")){
			attributeCategory = new JRDocumentAttributeCategory(userIdentity, reportBean);
		} else if (name.equals("project")){
			attributeCategory = new JRProjectAttributeCategory(userIdentity, reportBean);
		}
		// Any other name, including a different case such as "Document", leaves this null.
		return attributeCategory;
	}
}
