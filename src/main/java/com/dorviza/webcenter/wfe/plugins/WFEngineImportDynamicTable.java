/*
 * Turns the dynamic tables found in graphics documents into separate table-content documents for a
 * workflow node. Execute reads the node parameters and resolves the document template version
 * once. For each input document version it then extracts the tables and stores each one, either by
 * reusing the latest version of a document it already refers to or by creating a new ".wtc"
 * document. It can also link the source document to those table documents through a document
 * reference attribute. The three getParameter* methods describe the three menus from getMenus.
 * Inherited fields such as importedFiles and noDynamicContentErrorFiles are filled here before
 * decideErrorAndSuccessPinFiles runs.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

public class WFEngineImportDynamicTable extends WFEngineImportDynamicContent {

    /**
     * Parameter keys of this node; getParameterKeys groups them by menu.
     */
    private static final String sDocRefAttribute = "importdyntab.docrefattr";
    private static final String sReuseTable = "importdyntab.reusetable";

    private static final String sDocTemplate = "importdyntab.doctemp";
    private static final String sSetValuesFromDocTemplate = "importdyntab.setValuesFromDocTemp";
    private static final String sAddAllDocTempElements = "importdyntab.addAllDocTempElements";

    private static final String sAddImportedTablesToOutput = "importdyntab.addImportedFilesToOutput";

    private static final String TABDOCTEMP = "importdyntab.tab.doctemp";

    @Override
    public String[] getParameterKeys(String key) {
        // The three parameter methods must stay index-aligned for each menu key, e.g. for the
        // import map menu, position 1 is sDocRefAttribute with default "" and type
        // "DocRefAttributeDefault".
        switch (key) {
            case "importdc.tab.importmap":
                return new String[] { sUploadFolderName, sDocRefAttribute, sAddImportedTablesToOutput, sReuseTable };
            case TABDOCTEMP:
                return new String[] { sTempProjName, sDocTemplate, sAddAllDocTempElements, sSetValuesFromDocTemplate };

            case "importdc.tab.langmap":
                return new String[] { sLangMap };
            default:
                return new String[0];
        }
    }

    @Override
    public Object[] getParameterClasses(String key) {
        switch (key) {
            case "importdc.tab.importmap":
                // Defaults: upload to "[root]", no reference attribute, imported tables not added
                // to the output, table documents reused.
                return new Object[] { "[root]", "", Boolean.valueOf(false), Boolean.valueOf(true) };
            case TABDOCTEMP:
                // With an empty template name no template is used; both template flags default to
                // true.
                return new Object[] { "", "", Boolean.valueOf(true), Boolean.valueOf(true) };
            case "importdc.tab.langmap":
                return new Object[] { "" };
            default:
                return new Object[0];
        }
    }

    @Override
    public String[] getParameterTypes(String key) {
        switch (key) {
            case "importdc.tab.importmap":
                return new String[] { "String", "DocRefAttributeDefault", "Boolean", "Boolean" };
            case TABDOCTEMP:
                return new String[] { "String", "String", "Boolean", "Boolean" };
            case "importdc.tab.langmap":
                return new String[] { "MultiTextContentLanguageMap" };
            default:
                return new String[0];
        }
    }

    @Override
    public String getType() {
        return "importdynamictable";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_import_dynamic_table";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Import-Dynamic-Table.png";
    }

    @Override
    public String[] getMenus() {
        // Any key other than these three menu keys gets empty arrays from the parameter methods.
        return new String[] { "importdc.tab.importmap", TABDOCTEMP, "importdc.tab.langmap" };
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public void Execute(WF_TTaskExecution execution) throws Exception {

        // Runs before any parameter is read; templateProjName, iData, langCodeMap and
        // uploadFolderID are used below but not assigned in this class.
        doValidationAndInitialization(execution);

        String docRefAttribute = (String) getParameter(execution, sDocRefAttribute);
        // Boolean.parseBoolean gives false for null or for anything but "true" (ignoring case), so
        // a missing flag reads as false.
        addImportedFilesToOutput = Boolean.parseBoolean((String) getParameter(execution, sAddImportedTablesToOutput));
        boolean reuseTableDoc = Boolean.parseBoolean((String) getParameter(execution, sReuseTable));

        String docTemplateName = (String) getParameter(execution, sDocTemplate);
        boolean addAllDocTemplElements = Boolean.parseBoolean((String) getParameter(execution, sAddAllDocTempElements));
        boolean setValuesFromDocTemplate = Boolean
                .parseBoolean((String) getParameter(execution, sSetValuesFromDocTemplate));

        // Resolved once for all files; an empty string here means no template is applied to any
        // table.
        String docTemplateVerID = fetchDocTemplateVersionID(docTemplateName, templateProjName);

        importedFiles = new ArrayList<String>();
        ContentMgrTMBean contentMgrTMBean = getContentMgrTMBean();
        Vector<String> files = iData.getFiles();

        for (String fileID : files) {
            ProjectDocMgrDB db = new ProjectDocMgrDB();
            Vector<ProjectDoc> docs = new Vector<ProjectDoc>();
            // A file ID with no project document throws and ends the whole run, so no pins are
            // decided.
            if (db.loadByDocVersionId(getWebCenterContext(), fileID, docs)) {
                // Only the first project document found for the version is used.
                ProjectDoc projectDoc = docs.get(0);
                DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(projectDoc.getVersionID());
                // The flag is true only when the document type ID equals this fixed ID, and it is
                // passed on to the reference-attribute validation.
                boolean isCHILI = docVersion.getDocTypeID().equals("00001_0000000018");
                validateWCReferenceProperties(docRefAttribute, isCHILI);

                // Extract the dynamic tables from the graphics document
                List<TableContent> tableContentList = contentMgrTMBean.extractTableContentFromGraphicsDocLocal(fileID,
                        projectDoc.getProjectID(), langCodeMap, reuseTableDoc);

                if (null != tableContentList && !tableContentList.isEmpty()) {
                    // Returns one document version ID per table, in list order, and also writes
                    // each ID back into its TableContent, which the linking loop below reads
                    // through getDocVersionId.
                    List<String> newTCDocVers = uploadTableContentDocuments(tableContentList, uploadFolderID, docTemplateVerID, projectDoc.getProjectID(), reuseTableDoc, addAllDocTemplElements, setValuesFromDocTemplate);
                    importedFiles.addAll(newTCDocVers);

                    // link from orig doc to new doc via doc ref attr
                    if (StringUtils.checkForValue(docRefAttribute)) {
                        // The map has a single key, the attribute name, with one reference entry
                        // per extracted table.
                        Map<String, List<DynElemRefAttribute>> docRefMap = new HashMap<>();
                        List<DynElemRefAttribute> docRefPropList = new ArrayList<>();
                        docRefMap.put(docRefAttribute, docRefPropList);
                        for (TableContent tc : tableContentList) {
                            DynElemRefAttribute refProp = new DynElemRefAttribute();
                            refProp.setDocVersionID(tc.getDocVersionId());
                            // The instance ID is narrowed with intValue before it becomes a
                            // BigInteger.
                            refProp.setInstanceSequence(BigInteger.valueOf(tc.getInstanceId().intValue()));
                            refProp.setLocationListJSON(tc.getLocationListAsJSON());
                            refProp.setExpectedNumberOfOccurrences(tc.getExpectedNumberOfOccurrences());
                            docRefPropList.add(refProp);
                        }
                        // A false result only sets docRefAttNotFound; processing goes on with the
                        // next file.
                        boolean docRefUpdatedSuccessfully = linkDocumentsToReferenceAttribute(projectDoc.getVersionID(), docRefMap, null);

                        if (!docRefUpdatedSuccessfully) {
                            docRefAttNotFound = true;
                        }
                    }
                } else {
                    sLogger.log(Level.WARNING, "No dynamic table found for document version ID " + fileID);
                    // A document without tables is recorded as an error file rather than failing
                    // the run.
                    noDynamicContentErrorFiles.add(fileID);
                }
            } else {
                throw new WFEngineNodeExecutionException("wferror.docVersionNotFound");
            }
        }

        // Pins are decided only after every file is processed; consuming the token lets the
        // workflow move on.
        decideErrorAndSuccessPinFiles(execution);
        execution.getWFToken().setConsumed();
    }

    /**
     * Resolve the parameter value for the docref attribute
     *
     * @param nodeParameters
     * @param name
     * @param value
     * @param logger
     */
    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value,
                                             WF_TIteratorLogger logger) {
        // Only the document reference attribute is resolved with the "docrefatt." prefix; every
        // other parameter goes to the base class.
        if (name.equals(WFEngineImportDynamicTable.sDocRefAttribute)) {
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "docrefatt.", logger);
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }

    /**
     * Stores each table as a document and returns their version IDs in input order; a reused table
     * yields the latest version of the ID in its XMP, otherwise the table is marshalled and added
     * as a new document.
     */
    private List<String> uploadTableContentDocuments(List<TableContent> tableContentList, String uploadFolderID, String docTemplateVerID, String projectID, boolean reuseTableDoc, boolean addAllDocTemplElements, boolean setValuesFromDocTemplate) throws Exception {
        sLogger.log(Level.INFO, "Uploading of table documents started... Number of documents "+tableContentList.size());
        List<String> newTCDocVers = new ArrayList<>();
        // New documents go to the current project, while projectID (the source document's project)
        // is used only for the template content request.
        String targetProjectID = getCurrentProjectID();

        DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
        TextContentMgrTMBean textContentMgrTM = getTextContentMgrTMBean();
        ContentMgrTMBean contentMgrTMBean = getContentMgrTMBean();

        DocVersion docTemplateVer = null;
        Vector<DocVerAttrValue> templateAttributes = null;

        // Template version and attributes are loaded once and shared by every table in the list.
        if (StringUtils.checkForValue(docTemplateVerID)) {
            docTemplateVer = documentMgrTMBean.findDocVersionByIdLocal(docTemplateVerID);
            templateAttributes = documentMgrTMBean.loadAttributeValuesLocal(docTemplateVer.getDocumentID(), docTemplateVer.getObjectID());
        }

        for (TableContent tableContent : tableContentList) {
            ContentWrapper contentWrapper = new ContentWrapper(tableContent);

            String elementTypeCode = tableContent.getElementType();
            String elementTypeHR = textContentMgrTM.getElementTypeHumanReadable(elementTypeCode);
            // Falls back to the raw element type code when no human-readable name exists.
            elementTypeHR = (null == elementTypeHR) ? elementTypeCode : elementTypeHR;
            String docName = textContentMgrTM.getUniqueDocName(targetProjectID, elementTypeHR, ".wtc");

            String xmpReuseDocVerID = tableContent.getDocVersionId();
            String tableDocVerID = null;
            if (reuseTableDoc && StringUtils.checkForValue(xmpReuseDocVerID)) {
                sLogger.log(Level.INFO, "Dynamic Table XMP has document version ID " +xmpReuseDocVerID +" for element type "+elementTypeCode);
                DocVersion latestDocVersion = getLatestDocVersion(xmpReuseDocVerID);
                if (latestDocVersion != null) {
                    tableDocVerID = latestDocVersion.getObjectID();
                }
            }

            // Replaces the extracted ID: it stays null unless reuse found a latest version, e.g.
            // with reuseTableDoc false every table gets null here and is created anew below.
            tableContent.setDocVersionId(tableDocVerID);
            AttrValuesContainer attributes = new AttrValuesContainer();

            // A new document is created only when the ID is not in ID format, which includes the
            // null case above.
            if (!IdGenerator.isIDFormat(tableContent.getDocVersionId())) {
                if (docTemplateVer != null) {
                    // The template's attribute category and every template attribute value are
                    // copied; a later value with the same attribute ID overwrites an earlier one.
                    attributes.putProperty("categoryId", docTemplateVer.getAttributeCategoryID());
                    if (templateAttributes != null) {
                        for (DocVerAttrValue docattr : templateAttributes) {
                            String attId = docattr.getAttributeID();
                            attributes.setAttrValue(attId, docattr);
                        }
                    }
                    // Template content is applied only when the template has the same document
                    // type ID that is used for the new document below.
                    if ("00001_0000000019".equals(docTemplateVer.getDocTypeID())) {
                        ContentRequest contentRequest = new ContentRequest(docTemplateVerID, projectID);
                        Content templateContent = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);
                        // Merges template elements and values into tableContent before it is
                        // marshalled, as directed by the two flags.
                        contentMgrTMBean.applyContentTemplateLocal((TableContent) templateContent, tableContent, addAllDocTemplElements, setValuesFromDocTemplate);
                    }
                }

                sLogger.log(Level.INFO, "Create new table content document");
                // Marshalled after the template step so the stored bytes include the template
                // changes.
                ByteArrayOutputStream baos = contentWrapper.marshallContentObj();
                byte[] ba = baos.toByteArray();

                tableDocVerID = addDocumentToProject(ba, docName, ".wtc", targetProjectID, uploadFolderID, "00001_0000000019", attributes);
                // Written back so Execute can link the source document to the new version.
                tableContent.setDocVersionId(tableDocVerID);
            }

            newTCDocVers.add(tableDocVerID);
        }

        return newTCDocVers;
    }

    /**
     * Searches the template projects in order and returns the first version ID matching the name;
     * returns an empty string when no name is set; throws if a project ID is empty or no project
     * has the template.
     */
    private String fetchDocTemplateVersionID(String docTemplateName, String templateProjName) throws Exception {
        String docTemplateVerID = "";
        if (StringUtils.checkForValue(docTemplateName)) {
            String[] docTemplProjIDs = getDocumentTemplateProjectIDs(templateProjName);
            for (String docTemplProjID : docTemplProjIDs) {
                // An empty project ID throws at once, even if a later project could hold the
                // template.
                if (!StringUtils.checkForValue(docTemplProjID)) {
                    throw new WFEngineNodeExecutionException("wferror.importdc.doctempprojnotfound");
                }
                docTemplateVerID = getDocVerIDForName(docTemplProjID, docTemplateName);
                if (StringUtils.checkForValue(docTemplateVerID)) {
                    break;
                }
            }
            if (!StringUtils.checkForValue(docTemplateVerID)) {
                throw new WFEngineNodeExecutionException("wferror.importdc.doctempnotfound");
            }
        }
        return docTemplateVerID;
    }

}
