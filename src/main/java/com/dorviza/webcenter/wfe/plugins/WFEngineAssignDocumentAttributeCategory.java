/*
 * Assigns one attribute category to every input document. At execute time the category parameter
 * is turned into an ID, by name unless it already has ID format, and the category must exist and
 * not be deleted. Each file is then changed through the document manager bean with a fixed system
 * operator. checkParameterStringValue resolves plain names when node parameters are checked and
 * leaves values that contain smart names to the base check.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.Map;
import java.util.Vector;

public class WFEngineAssignDocumentAttributeCategory extends WFEngineAbstractTaskExecuter {

	private static String sAttCat = "select.attcat";


	@Override
	public String[] getParameterKeys() {
		return new String[] { sAttCat };
	}

	@Override
	public Object[] getParameterClasses() {
		return new Object[] { "" };
	}

	@Override
	public String[] getParameterTypes() {
		return (new String[] { "AttributeCategory" });
	}

	@Override
	public String getType() {
		return "assigndocattrcat";
	}


	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Edit-Project-Attributes.png";
	}

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		
		String attCatID = (String) getParameter(task, sAttCat);
	
		if (attCatID == null){
			throw new WFEngineNodeExecutionException("wferror.attcatnotfound");
		}

		CategoryDB categoryDB = new CategoryDB();
		// An empty value skips both lookups and is passed on to every file unchanged.
		if (!IdGenerator.isIDFormat(attCatID)) {
			if(!attCatID.equalsIgnoreCase("")){
				Category acat = new Category();
				categoryDB.findByName(getWebCenterContext(), attCatID, acat);
				// The return value of findByName is not used; whether the category was found is
				// read from isLoaded instead.
				if (!acat.isLoaded() || acat.isDeleted()) {
					throw new WFEngineNodeExecutionException("wferror.attcatnotfound");
				}
				attCatID = acat.getObjectID();
			}
		} else {
			Category acat = new Category();
			categoryDB.load(getWebCenterContext(), attCatID, acat);
			if (!acat.isLoaded() || acat.isDeleted()) {
				throw new WFEngineNodeExecutionException("wferror.attcatnotfound");
			}
		}
	
		Vector<String> files = iData.getFiles();
		// This check comes after the category check, so a bad category is reported first even when
		// there are no input files.
		if (files.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}
		
		DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
		for (int i = 0; i < files.size(); i++) {
			String fileID = files.get(i);
			
			documentMgrTMBean.changeDocCategoryLocal(getWebCenterContext(), new Operator("SYSTEM_000000001"), fileID, attCatID, false, false);
		}
		
		
	}

	@Override
	protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
		if (name.equals(WFEngineAssignDocumentAttributeCategory.sAttCat)) {
			// Values that contain smart names go to the base check; plain values are resolved with
			// the "attcat." prefix, and only the parameter value is set.
			if (this.getSmartNameResolver().containsSmartName(value)) {
				super.checkParameterStringValue(nodeParameters, name, value, logger);
			} else {
				resolveAndSetParameterValueOnly(nodeParameters, name, value, "attcat.", logger);
			}
		} else {
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}


	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_AssignCategory";
	}
}
