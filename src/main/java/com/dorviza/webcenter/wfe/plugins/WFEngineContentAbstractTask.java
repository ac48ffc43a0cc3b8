/*
 * Shared steps of workflow nodes that turn an artwork's dynamic content into documents of their
 * own and link them back through a document reference attribute. Subclasses first resolve the
 * settings of each kind of graphic with constructImportParameterObject, which checks the library
 * projects, template document and required attributes. They then copy the template with
 * createDocumentFromTemplate and link the results with linkDocumentsToReferenceAttribute. Failed
 * files go to the error output through handleErrorFilesInTask. Failures of the setup steps throw
 * WFEngineNodeExecutionException with a language key.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.ImportDynamicArtParameter;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The base of the nodes that import an artwork's dynamic content (tables, graphics) as documents
 * and link them to the artwork through a document reference attribute.
 */
public abstract class WFEngineContentAbstractTask extends WFEngineAbstractTaskExecuter {

    /**
     * Document type id that marks a CHILI document; isCHILIFile compares a version's type against
     * it.
     */
    static final String CHILI_DOC_TYPE = "00001_0000000018";

    /** The profile default that enables the CHILI editor ("1"). */
    public static final String CHILI_ENABLED_KEY = "WC_CHILI_ENABLED";

    /**
     * Checks that the attribute (id or name), when one is set, is a document reference attribute;
     * for a CHILI document it links the image variables.
     */
    protected void validateWCReferenceProperties(String docRefAttr, boolean isCHILI) throws Exception {
        // With no attribute set there is nothing to check, and the method returns quietly.
        if (StringUtils.checkForValue(docRefAttr)) {
            Attribute attribute = new AttributeDB().findByIdOrName(getWebCenterContext(), docRefAttr);
            if (attribute == null || !attribute.isDocReferenceType()) {
                throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
            }
        }
    }

    /** @return whether the version's category holds the attribute (id or name) */
    protected boolean validateDocumentAttribute(String docVersionID, String docRefAttr) throws SQLException {
        // The load result is not checked, so an unknown version is looked up with whatever
        // category id the empty DocVersion holds.
        DocVersion version = new DocVersion();
        new DocVersionDB().load(getWebCenterContext(), docVersionID, version);
        for (Attribute attribute : new AttributeDB().loadAttributeList(getWebCenterContext(), version.getAttributeCategoryID())) {
            // Matches either the attribute's id or its name, so either form of the setting is
            // accepted.
            if (attribute.getObjectID().equals(docRefAttr) || attribute.getName().equals(docRefAttr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Links the version to the documents of its dynamic elements, per reference attribute.
     *
     * @param operatorID who links them; null for the system
     * @return false when an attribute is not a reference attribute of the version's category
     */
    protected boolean linkDocumentsToReferenceAttribute(String docVersionID, Map<String, List<DynElemRefAttribute>> references,
            String operatorID) {
        // Delegates to the document manager bean and returns its answer.
        return getDocumentMgrTMBean().linkDocumentsToReferenceAttributeLocal(docVersionID, references);
    }

    /** @return the latest version of the version's document, or null when there is none */
    protected DocVersion getLatestDocVersion(String docVersionID) throws SQLException {
        DocVersion version = new DocVersion();
        DocVersion latest = new DocVersion();
        // Both loads must succeed, and the second runs only after the first does; otherwise the
        // result is null.
        return new DocVersionDB().load(getWebCenterContext(), docVersionID, version)
                && new DocumentDB().loadLatestVersion(getWebCenterContext(), version.getDocumentID(), latest) ? latest : null;
    }

    protected boolean isCHILIFile(String docVersionID) throws Exception {
        return CHILI_DOC_TYPE.equals(getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionID).getDocTypeID());
    }

    /** @return whether the CHILI editor is enabled: the profile default WC_CHILI_ENABLED is 1 */
    protected boolean isChiliEnabled() {
        // An unset default reads as 0, so the editor counts as disabled unless the value is
        // exactly 1.
        return getProfileDefaultTMBean().loadOptionalLocal(CHILI_ENABLED_KEY, 0) == 1;
    }

    /**
     * @param library the names of the library projects, comma-separated; the first holds the
     *        placeholder (template document) and the upload folder ("[root]" for none)
     * @param requiredAttrNames the attributes that the template's category must hold
     * @return the settings of one kind of graphic; null when no library is set (the kind is not
     *         imported)
     */
    protected ImportDynamicArtParameter constructImportParameterObject(String library, String placeholder, String uploadFolder,
            String docRefAttr, boolean reuse, List<String> requiredAttrNames) throws Exception {
        // A null or blank library disables this kind of graphic, so callers must handle a null
        // result.
        if (!StringUtils.checkForValue(library)) {
            return null;
        }
        // Each name is trimmed and resolved. For "Lib A, Lib B", two ids result, the first of
        // which holds the template, and any unknown name stops the node.
        String[] projectIDs = library.split(",");
        for (int i = 0; i < projectIDs.length; i++) {
            projectIDs[i] = new ProjectDB().findIdByName(getWebCenterContext(), projectIDs[i].trim());
            if (projectIDs[i] == null) {
                throw new WFEngineNodeExecutionException("wferror.importdc.doctempprojnotfound");
            }
        }
        // The placeholder is looked up only in the first library project.
        String templateID = placeholder == null ? null : new DocumentDB().findIdByName(getWebCenterContext(), projectIDs[0], placeholder);
        DocVersion templateVersion = new DocVersion();
        // A missing template and a template without a version give the same error key.
        if (templateID == null || !new DocumentDB().loadLatestVersion(getWebCenterContext(), templateID, templateVersion)) {
            throw new WFEngineNodeExecutionException("wferror.importdc.doctempnotfound");
        }
        List<String> names = new ArrayList<>();
        new AttributeDB().loadAttributeList(getWebCenterContext(), templateVersion.getAttributeCategoryID()).forEach(a -> names.add(a.getName()));
        // Every required attribute name must appear in the template's category; an empty list
        // always passes. A missing attribute reuses the missing-template key.
        if (!names.containsAll(requiredAttrNames)) {
            throw new WFEngineNodeExecutionException("wferror.importdc.doctempnotfound");
        }
        Document template = new Document();
        new DocumentDB().load(getWebCenterContext(), templateID, template);
        // The upload folder is resolved in the first library project, so it is null when that
        // project has no such folder.
        return new ImportDynamicArtParameter(projectIDs, projectIDs[0], template, templateVersion,
                findFolderID(projectIDs[0], uploadFolder), docRefAttr, reuse);
    }

    /** @return the id of the project's folder of the name; null for "[root]", no name or no such folder */
    protected String findFolderID(String projectID, String folderName) throws SQLException {
        Vector<Folder> folders = new Vector<>();
        new FolderMgrDB().loadList(getWebCenterContext(), projectID, folders, null);
        // Takes the first folder whose name equals the given one; a null name matches none.
        return folders.stream().filter(f -> f.getName().equals(folderName)).map(Folder::getObjectID).findFirst().orElse(null);
    }

    /**
     * Adds a copy of the template to the project's folder: its file, category and attribute values,
     * the attributes of the map (by name) set to their values.
     *
     * @param newDocName the new document's name, made unique in the project; null for the template's
     * @return the new version's id
     */
    protected String createDocumentFromTemplate(Document templateDocument, DocVersion templateVersion, String templateProjectID,
            String uploadFolderID, Map<String, String> attributes, String newDocName) throws Exception {
        String name = newDocName != null ? newDocName : templateDocument.getName();
        String file = templateVersion.getFileName();
        // The extension, dot included, comes from the template's file. For a file "table.indd",
        // ext is ".indd", and both "Price" and "Price.indd" give the base "Price". A file without
        // a dot gives an empty ext and leaves the name whole.
        String ext = file.contains(".") ? file.substring(file.lastIndexOf('.')) : "";
        String base = name.endsWith(ext) ? name.substring(0, name.length() - ext.length()) : name;
        AttrValuesContainer values = new AttrValuesContainer();
        values.putProperty("categoryId", templateVersion.getAttributeCategoryID());
        for (DocVerAttrValue value : getDocumentMgrTMBean().loadAttributeValuesLocal(templateDocument.getObjectID(),
                templateVersion.getObjectID())) {
            // An attribute named in the map gets a fresh value holding only the map's value; all
            // other template values are copied as they are.
            if (attributes.containsKey(value.getAttribute().getName())) {
                DocVerAttrValue set = new DocVerAttrValue();
                set.setAttribute(value.getAttribute());
                set.addValue(attributes.get(value.getAttribute().getName()));
                value = set;
            }
            values.setAttrValue(value.getAttributeID(), value);
        }
        // The whole template file is read into memory before it is added.
        byte[] content = Files.readAllBytes(getWebCenterContext().getDocVersionFile(templateVersion).toPath());
        // The name is made unique within the template project, which is also where the new
        // document is added.
        return getDocumentMgrTMBean().addDocumentToProjectLocal(templateProjectID, uploadFolderID,
                getTextContentMgrTMBean().getUniqueDocName(templateProjectID, base, ext), ext, templateVersion.getDocTypeID(), content, values);
    }

    /** Puts the files, when there are any, on the error output with the error. */
    protected void handleErrorFilesInTask(WF_TTaskExecution task, Set<String> files, int errorCode, String langKey) {
        // An empty set adds no output at all.
        if (!files.isEmpty()) {
            WFEngineTokenData out = new WFEngineTokenData(iData, true);
            for (String file : files) {
                out.addFile(file, iData.getFileName(file));
            }
            out.addError(errorCode, langKey);
            task.addOutData(WFEngineConstants.sOutputError, out);
        }
    }
}
