/*
 * Builds reference-property filters for a project, and optionally for one document version of it.
 * Each attribute of a document-reference value type adds the object IDs of all attributes in its
 * reference category to a set of allowed IDs. Non-empty attributes of other value types whose IDs
 * are in that set are then turned into map entries. Each entry is keyed by attribute ID and holds
 * the attribute name with its value split into a list. Remote methods check the user identity and
 * then delegate to their Local variants. Every entry is written by updateRefPropFilters.
 */
package com.dorviza.webcenter.src.docreferences;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.CategoryTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name = "RefPropFilterTM")
@LocalBean
@Remote(RefPropFilterTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RefPropFilterTMBean implements RefPropFilterTM {

	private static final Logger _logger = LogMgr.getLogger(RefPropFilterTMBean.class);

	/**
	 * Created in the constructor; its setupEnvironment call runs in ejbCreate, after dependency
	 * injection.
	 */
	protected EjbSetup _setupUtil;

	public RefPropFilterTMBean() {
		_setupUtil = new EjbSetup();
	}

	@EJB
	private DocumentMgrTMBean documentMgrTMBean = null;

	@EJB
	private ProjectTMBean projectTMBean = null;
	
	@EJB
	private CategoryTMBean categoryTMBean = null;

	@PostConstruct
	public void ejbCreate() {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			_logger.log(Level.SEVERE, ex.getMessage());
			// A setup failure is logged and then rethrown with the APP_CONTEXT_INIT_EXCEPTION tag,
			// wrapping the original exception.
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}
	
	public Map<String, Pair<String, List<String>>> calcRefPropFiltersWithProj(String userIdentity, String projectID) throws WebCenterRemoteException {
		
		// Only the remote entry point checks the user identity; callers of the Local variant skip
		// this check.
		UserIdUtils.userIdCheck(userIdentity);
		
		return calcRefPropFiltersWithProjLocal(projectID);
	}

	public Map<String, Pair<String, List<String>>> calcRefPropFiltersWithProjLocal(String projectID) throws WebCenterRemoteException {

		// The project ID is validated before any attribute is loaded.
		if (!IdGenerator.isIDFormat(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
		}
		
		Map<String, Pair<String, List<String>>> refPropFilters = new HashMap<String, Pair<String, List<String>>>();

		Set<String> availRefPropIds = new HashSet<String>();
		
		List<ProjectAttribute> basicAttributes = new ArrayList<ProjectAttribute>();

		List<ProjectAttribute> prjtAttributeList = projectTMBean.loadAttributeByCategoryLocal(projectID, null);
		for (ProjectAttribute attribute : prjtAttributeList) {

			// Empty values are skipped in both branches, so an empty document-reference attribute
			// adds no allowed IDs.
			if (attribute.isEmptyValue(true)) {
				continue;
			}

			// A reference attribute only widens the allowed ID set; it never becomes an entry
			// itself.
			if (attribute.isDocRefValueType()) {
				// Docu Reference Property Value type
				Vector<Attribute> refAttrs = categoryTMBean.loadAttributeListLocal(attribute.getAttribute().getReferenceCategoryID());
				// A reference category with no attributes adds nothing to the allowed set.
				if (VectorUtils.isEmptyOrNull(refAttrs)) {
					continue;
				}
				
				for (Attribute refAttr : refAttrs) {
					availRefPropIds.add(refAttr.getObjectID());
				}

			} else {
				// Other value types, read as String value
				basicAttributes.add(attribute);
			}
		}
		
		// This second pass runs only after the set of allowed IDs is complete, so it does not
		// matter where reference attributes sit in the list.
		for (ProjectAttribute attribute : basicAttributes) {
			if (! availRefPropIds.contains(attribute.getAttributeID())) {
				continue;
			}

			// Multiple values are joined with " | " here, and updateRefPropFilters splits them
			// back on that separator.
			String attrValue = attribute.getValueAsString(true, " | ");
			updateRefPropFilters(refPropFilters, attribute.getAttribute().getName(), attribute.getAttributeID(), attrValue);
		}
		
		return refPropFilters;
	}
	
	public Map<String, Pair<String, List<String>>> calcRefPropFilter(String userIdentity, String projectID, String docVersionID)
			throws WebCenterRemoteException {

		UserIdUtils.userIdCheck(userIdentity);
		
		return calcRefPropFilterLocal(projectID, docVersionID);
	}

	public Map<String, Pair<String, List<String>>> calcRefPropFilterLocal(String projectID, String docVersionID)
			throws WebCenterRemoteException {

		if (!IdGenerator.isIDFormat(projectID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid projectID parameter");
		}

		// Both IDs must pass the format check before the document version is looked up.
		if (!IdGenerator.isIDFormat(docVersionID)) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid docVersionID parameter");
		}

		Map<String, Pair<String, List<String>>> refPropFilters = new HashMap<String, Pair<String, List<String>>>();

		DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);

		List<DocVerAttrValue> basicAttributes = new ArrayList<DocVerAttrValue>();

		Set<String> availRefPropIds = new HashSet<String>();

		// Attributes are loaded for the document and version of the looked-up version, not for the
		// passed ID string directly.
		final List<DocVerAttrValue> docVerAttrValues = documentMgrTMBean.loadAttributeByCategoryLocal(docVersion.getDocumentID(), docVersion.getObjectID());
		for (DocVerAttrValue docVerAttrValue : docVerAttrValues) {

			if (docVerAttrValue.isEmptyValue(true)) {
				continue;
			}

			if (docVerAttrValue.isDocRefValueType()) {
				// Docu Reference Property Value type
				Vector<Attribute> refAttrs = categoryTMBean.loadAttributeListLocal(docVerAttrValue.getAttribute().getReferenceCategoryID());
				if (VectorUtils.isEmptyOrNull(refAttrs)) {
					continue;
				}
				for (Attribute attribute : refAttrs) {
					availRefPropIds.add(attribute.getObjectID());
				}

			} else {
				// Other value types, read as String value

				basicAttributes.add(docVerAttrValue);
			}
		}

		/*
		 * Find the Reference Property values on Document then
		 */
		Set<String> docRefPropAttrIDs = new HashSet<>();
		// Document values are applied first; the IDs written here are recorded so the project pass
		// below does not overwrite them.
		for (DocVerAttrValue attribute : basicAttributes) {
			if (!availRefPropIds.contains(attribute.getAttributeID())) {
				continue;
			}

			docRefPropAttrIDs.add(attribute.getAttributeID());

			String attrValue = attribute.getValueAsString(true, " | ");
			updateRefPropFilters(refPropFilters, attribute.getAttribute().getName(), attribute.getAttributeID(), attrValue);
		}

		/*
		 * Find the Reference Property values not available on Document
		 * then ProjectAttribute would load the value
		 */
		List<ProjectAttribute> prjtAttributeList = projectTMBean.loadAttributeByCategoryLocal(projectID, null);
		// Project attributes only fill allowed IDs that the document left unset.
		for (ProjectAttribute attribute : prjtAttributeList) {

			if (attribute.isEmptyValue(true)) {
				continue;
			}

			// Unlike calcRefPropFiltersWithProjLocal, project reference attributes add no allowed
			// IDs here; only the document's reference categories define the set.
			if (attribute.isDocRefValueType()) {
				continue;
			}

			if (!availRefPropIds.contains(attribute.getAttributeID())) {
				continue;
			}

			// A document value takes precedence over the project value for the same attribute ID.
			if (docRefPropAttrIDs.contains(attribute.getAttributeID())) {
				continue;
			}

			String attrValue = attribute.getValueAsString(true, " | ");
			updateRefPropFilters(refPropFilters, attribute.getAttribute().getName(), attribute.getAttributeID(), attrValue);
		}

		return refPropFilters;
	}
	
	/**
	 * Splits the value on whitespace, a pipe and whitespace, then stores it under attrID,
	 * replacing any earlier entry with that ID. For example, "Red | Blue" gives ["Red", "Blue"],
	 * while "Red|Blue" stays a single entry. Values that StringUtils.checkForValue rejects leave
	 * the map unchanged.
	 */
	private void updateRefPropFilters(Map<String, Pair<String, List<String>>> refPropFilters, String attrName, String attrID, String attrValue) {
		if (StringUtils.checkForValue(attrValue)) {
			// Arrays.asList returns a fixed-size list, so callers cannot add to or remove from the
			// stored values.
			List<String> values = Arrays.asList(attrValue.split("\\s\\|" + "\\s"));

			Pair<String, List<String>> pair = new Pair<String, List<String>>(attrName, values);
			refPropFilters.put(attrID, pair);
		}
	}

}
