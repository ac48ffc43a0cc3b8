/*
 * Imports dynamic graphics for a workflow node: for each input document version it extracts the
 * dynamic graphic elements from the artwork, finds or creates a matching symbol or image document
 * for each one, and links those documents back through document-reference attributes. Execute
 * first reads the two parameter tabs into ImportDynamicArtParameter objects, then checks each
 * file's reference attributes and hands it to doImportGraphicDocuments. That method sorts elements
 * into symbol and image lists, resolves a document version ID per element through
 * findMatchingGraphicDocument or template creation, and links the result map built by
 * createDocumentReferenceMapFromGraphicElements. Files end up in success, missing-graphic or
 * missing-attribute sets, which become task output or error handling once the loop ends.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicGraphicElement;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.ImportDynamicArtParameter;
import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.NamingException;

import org.json.JSONException;

public class WFEngineImportDynamicGraphics extends WFEngineContentAbstractTask {

    /**
     * Menu tab keys returned by getMenus and used as the switch labels in every per-tab parameter
     * getter.
     */
    protected static final String TABSYMBOL     = "importdyngraphic.tab.symbol";
    protected static final String TABIMAGE      = "importdyngraphic.tab.image";

    protected static String       sImportMap    = "importdc.importmap";
    protected static String       sDocRefAtt    = "docrefattr";

    // Symbol related parameters
    private static final String   sSymbolDocRefAttribute = "importdyngraphic.symbol.docrefattr";
    private static final String   sSymbolLibrary          = "importdyngraphic.symbol.library";
    private static final String   sSymbolPlaceHolder      = "importdyngraphic.symbol.placeholder";
    private static final String   sSymbolUploadFolder     = "importdyngraphic.symbol.uploadfolder";
    /**
     * Execute reads this with Boolean.parseBoolean on the String-cast value, so a null or any
     * value other than "true" (any case) turns reuse off for symbols.
     */
    private static final String   sSymbolReuse            = "importdyngraphic.symbol.resuse";

    // Image related parameters
    private static final String   sImageDocRefAttribute = "importdyngraphic.image.docrefattr";
    private static final String   sImageLibrary          = "importdyngraphic.image.library";
    private static final String   sImagePlaceHolder      = "importdyngraphic.image.placeholder";
    private static final String   sImageUploadFolder     = "importdyngraphic.image.uploadfolder";
    /**
     * Read the same way as the symbol reuse flag; it only affects image elements of non-CHILI
     * files, because CHILI elements never go through the matching lookup.
     */
    private static final String   sImageReuse            = "importdyngraphic.image.resuse";


    @Override
    public String[] getMenus() {
        // Tab order here is the order the node editor receives; the symbol tab comes first.
        return new String[] { TABSYMBOL, TABIMAGE };
    }

    /**
     * The five keys per tab line up by index with the defaults in getParameterClasses and the type
     * names in getParameterTypes, so adding or moving a parameter means editing all three arrays
     * together. An unknown menu gets an empty array; a null menu makes the String switch throw
     * NullPointerException.
     */
    @Override
    public String[] getParameterKeys(String menu) {
        switch (menu) {
            case TABSYMBOL:
                return new String[] { sSymbolLibrary, sSymbolPlaceHolder, sSymbolUploadFolder, sSymbolDocRefAttribute, sSymbolReuse};
            case TABIMAGE:
                return new String[] { sImageLibrary, sImagePlaceHolder, sImageUploadFolder, sImageDocRefAttribute, sImageReuse};
            default:
                return new String[] {};
        }

    }

    /**
     * Defaults by index: library, placeholder and reference attribute start empty, the upload
     * folder starts at "[root]" and reuse starts as Boolean.TRUE, for both tabs alike.
     */
    @Override
    public Object[] getParameterClasses(String menu) {
        switch (menu) {
            case TABSYMBOL:
                return new Object[] { "", "", "[root]", "", Boolean.TRUE };
            case TABIMAGE:
                return new Object[] { "", "", "[root]", "", Boolean.TRUE };
            default:
                return new Object[] {};
        }

    }

    @Override
    public String[] getParameterTypes(String menu) {
        switch (menu) {
            case TABSYMBOL:
                // The fourth slot is the document-reference attribute, typed
                // "DocRefAttributeDefault"; checkParameterStringValue gives exactly these two keys
                // their own resolution.
                return new String[] { "String", "String", "String", "DocRefAttributeDefault", "Boolean" };
            case TABIMAGE:
                return new String[] { "String", "String", "String", "DocRefAttributeDefault", "Boolean" };
            default:
                return new String[] {};
        }

    }

    @Override
    public String getType() {
        return "importdynamicgraphic";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_import_dynamic_graphic";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Import-Symbols.png";
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    /**
     * Processes every input file in turn and only routes results after the loop, so a file that
     * lacks graphics or reference attributes does not stop the others. Any thrown exception aborts
     * the whole node: the error sets are then never reported, no output is added and the token is
     * not consumed.
     */
    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
       
        // Each entry is a document version ID, which is how loadByDocVersionId and getFileName use
        // it below.
        Vector<String> files = iData.getFiles();
        // no documents?
        if (VectorUtils.isEmptyOrNull(files)) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }
       
        // Construct Parameter Object for Symbol Tab
        String symbolDocRefAttribute = (String) this.getParameter(task, sSymbolDocRefAttribute);
        String symbolLibrary = (String) this.getParameter(task, sSymbolLibrary);
        String symbolPlaceHolder = (String) this.getParameter(task, sSymbolPlaceHolder);
        String symbolUploadFolder = (String) this.getParameter(task, sSymbolUploadFolder);
        // parseBoolean turns a null parameter into false rather than throwing.
        boolean reuseSymbol = Boolean.parseBoolean((String)this.getParameter(task, sSymbolReuse));
        List<String> symbolAttrNameList = new ArrayList<>();
        // Symbol documents are always looked up and created through SYMBOL_NAME, so this list is
        // never empty.
        symbolAttrNameList.add("SYMBOL_NAME");
        ImportDynamicArtParameter symbolTabParam = constructImportParameterObject(symbolLibrary, symbolPlaceHolder, symbolUploadFolder,
                                                                symbolDocRefAttribute, reuseSymbol, symbolAttrNameList);
        // Construct Parameter Object for Image Tab
        String imageDocRefAttribute = (String)this.getParameter(task, sImageDocRefAttribute);
        String imageLibrary = (String) this.getParameter(task, sImageLibrary);
        String imagePlaceHolder = (String) this.getParameter(task, sImagePlaceHolder);
        String imageUploadFolder = (String) this.getParameter(task, sImageUploadFolder);
        boolean reuseImage = Boolean.parseBoolean((String)this.getParameter(task, sImageReuse));
        List<String> imageAttrNameList = new ArrayList<>();
        // EXTERNAL_IMAGE_PATH is requested only when at least one input is not a CHILI file; with
        // only CHILI inputs the list handed to constructImportParameterObject stays empty.
        if (hasAtleastOneGraphicDoc(files)) {
            imageAttrNameList.add("EXTERNAL_IMAGE_PATH");
        }
        ImportDynamicArtParameter imageTabParam = constructImportParameterObject(imageLibrary, imagePlaceHolder, imageUploadFolder,
                imageDocRefAttribute, reuseImage, imageAttrNameList);
        // When constructImportParameterObject yields null for both tabs, the node fails before any
        // file is touched.
        if (imageTabParam == null && symbolTabParam == null) { // Symbol and Image Tabs can't be both null
                throw new WFEngineNodeExecutionException("wferror.importdc.doctempprojnotfound");
        }
       
        // Sets drop repeated file IDs, so a version listed twice produces one output entry, and
        // iteration order is not the input order.
        Set<String> successfiles = new HashSet<>();
        Set<String> noDynamicGraphicErrorFiles = new HashSet<>();
        Set<String> docRefErrorFiles = new HashSet<>();

        for (String fileID : files) {
            // loadByDocVersionId fills docs, and only its first entry is used below.
            ProjectDocMgrDB db = new ProjectDocMgrDB();
            Vector<ProjectDoc> docs = new Vector<ProjectDoc>();
            if (db.loadByDocVersionId(getWebCenterContext(), fileID, docs)) {
                ProjectDoc projectDoc = docs.get(0);
                DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(projectDoc.getVersionID());
                // A fixed document type ID marks a file as CHILI, and that flag selects the
                // validation and import path.
                boolean isCHILI = docVersion.getDocTypeID().equals("00001_0000000018");
               
                // Raised for the whole node, not per file, so files before this one are imported
                // but never reach the output.
                if (isCHILI && !isChiliEnabled()) // CHILI documents require CHILI to be enabled
                    throw new WFEngineNodeExecutionException("wferror.nodedisabled");
               
                // validate document reference attributes
                validateWCReferenceProperties(imageDocRefAttribute, isCHILI);

                if (!isCHILI) {
                    validateWCReferenceProperties(symbolDocRefAttribute, isCHILI);
                }

                // A missing tab counts as not found. A file continues if at least one tab's
                // reference attribute exists on it; otherwise it is recorded as a reference error
                // and skipped without importing anything.
                boolean isSymbolDocRefAttrFound = symbolTabParam == null ? false:
                    validateDocumentAttribute(fileID, symbolTabParam.getDocRefAttribute());
                boolean isImageDocRefAttrFound = imageTabParam == null? false:
                    validateDocumentAttribute(fileID, imageTabParam.getDocRefAttribute());

                if (!isSymbolDocRefAttrFound && !isImageDocRefAttrFound) {
                    docRefErrorFiles.add(fileID);
                    continue;
                }
                // import graphic
                boolean isSuccessfulImport = doImportGraphicDocuments(docs.get(0), symbolTabParam, imageTabParam);
                if (isSuccessfulImport) {
                    successfiles.add(fileID);
                } else {
                    noDynamicGraphicErrorFiles.add(fileID);
                }
            } else {
                // An unknown version ID aborts the node instead of being recorded as a per-file
                // error.
                throw new WFEngineNodeExecutionException("wferror.docVersionNotFound");
            }
        }
        
        // Handle success and error files in task
        handleErrorFilesInTask(task, noDynamicGraphicErrorFiles, 99, "wferror.importgraphic.dynamicGraphicNotFound");
        handleErrorFilesInTask(task, docRefErrorFiles, 100, "wferror.docRefAttNotFound");

        // The "wfoutput.ok" output is added only when something succeeded; with no successes that
        // output gets no data at all.
        if (!successfiles.isEmpty()) {
            // Add successfully processed files to task output
            WFEngineTokenData successData = new WFEngineTokenData(iData, true);
            for (String successfileID : successfiles) {
                successData.addFile(successfileID, iData.getFileName(successfileID));
            }
            task.addOutData("wfoutput.ok", successData);
        }

        // Consume the token
        task.getWFToken().setConsumed();
    }
   
    /**
     * Stops at the first non-CHILI file, e.g. for [CHILI, CHILI, other] it returns true on the
     * third ID; an empty list or one made only of CHILI files returns false.
     */
    private boolean hasAtleastOneGraphicDoc(List<String> files) throws NamingException, Exception {
       
        for (String fileID: files) {
            if (!isCHILIFile(fileID)) {
                return true;
            }      
        }
        return false;
    }

    /**
     * Returns true only when at least one element was sorted into the symbol or image list and
     * linking succeeded. It returns false when no elements are extracted or none can be sorted,
     * and it throws when linking fails, which aborts the node instead of marking the file.
     */
    private boolean doImportGraphicDocuments(ProjectDoc projectDoc, ImportDynamicArtParameter symbolTabParam,
            ImportDynamicArtParameter imageTabParam) throws Exception {

        Map<String, String> attributeMap;
        String graphicDocVerID;
        boolean isSuccessful = false;
        getDocumentMgrTMBean().findDocVersionByIdLocal(projectDoc.getVersionID());
        if (isCHILIFile(projectDoc.getVersionID()) && !isChiliEnabled())
            throw new WFEngineNodeExecutionException("wferror.nodedisabled");
        List<DynamicGraphicElement> graphicElements = getContentMgrTMBean()
                .extractDynamicGraphicFromArtworkLocal(projectDoc.getVersionID());

        if (graphicElements != null && !graphicElements.isEmpty()) {
            // For each dynamic Graphic Element found, query or create the matching image
            // document
            List<DynamicGraphicElement> symbolElements = new ArrayList<>();
            List<DynamicGraphicElement> imageElements = new ArrayList<>();
            for (DynamicGraphicElement graphicElement : graphicElements) {
                // Reset per element so an ID from the previous iteration is never written onto
                // this one.
                graphicDocVerID = null;
                // Every element of a CHILI file becomes an image element with a freshly created
                // document, passing the element's CHILI variable in the name slot and an empty
                // attribute map; no library lookup or reuse happens. A CHILI file without image
                // parameters falls into the reference-based branch instead.
                if (isCHILIFile(projectDoc.getVersionID()) && imageTabParam != null) {
                    imageElements.add(graphicElement);
                    graphicDocVerID = createDocumentFromTemplate(imageTabParam.getTemplateDocument(),
                            imageTabParam.getTemplateDocVersion(), imageTabParam.getTemplateProjectID(),
                            imageTabParam.getUploadFolderID(), new HashMap<String, String>(),
                            graphicElement.getChiliVariable());
                    graphicElement.setDocumentVersionID(graphicDocVerID);
                } else {
                    // Elements without a reference are skipped: they join neither list and keep
                    // whatever document version ID they already had.
                    SourceReferenceType graphicElemRef = graphicElement.getGraphicElementReference();

                    if (graphicElemRef != null) {
                        // A non-empty reference URI makes an image element, an empty one a symbol
                        // element; when the matching tab's parameters are null the element joins
                        // no list and is not linked.
                        if (StringUtils.checkForValue(graphicElemRef.getReferenceURI()) && imageTabParam != null) {
                            imageElements.add(graphicElement);
                            graphicDocVerID = findMatchingGraphicDocument(graphicElement, imageTabParam.isReuse(),
                                    imageTabParam.getLibraryProjectsIds(), graphicElemRef.getReferenceURI(), true);
                            if (!StringUtils.checkForValue(graphicDocVerID)) {
                                // create image document
                                attributeMap = new HashMap<String, String>();
                                // The URI is stored on the new document so later runs can find it
                                // by EXTERNAL_IMAGE_PATH in the library; the document takes the
                                // template's name.
                                attributeMap.put("EXTERNAL_IMAGE_PATH", graphicElemRef.getReferenceURI());
                                String newDocName = imageTabParam.getTemplateDocument().getName();
                                graphicDocVerID = createDocumentFromTemplate(imageTabParam.getTemplateDocument(),
                                        imageTabParam.getTemplateDocVersion(), imageTabParam.getTemplateProjectID(),
                                        imageTabParam.getUploadFolderID(), attributeMap, newDocName);
                            }
                        } else if(!StringUtils.checkForValue(graphicElemRef.getReferenceURI()) && symbolTabParam != null) {
                            symbolElements.add(graphicElement);
                            // Get symbol name
                            String sourceName = graphicElemRef.getSourceName();
                            String referenceIdentifier = graphicElemRef.getReferenceIdentifier();
                            // With source name "Logos" and identifier "R12" the result is
                            // "Logos/R12"; with no source name it is "R12".
                            String symbolName = "";
                            if (StringUtils.checkForValue(sourceName)) {
                                symbolName = symbolName + sourceName + "/" + (referenceIdentifier != null ? referenceIdentifier : "");
                            } else {
                                symbolName = symbolName + referenceIdentifier;
                            }
                            graphicDocVerID = findMatchingGraphicDocument(graphicElement, symbolTabParam.isReuse(),
                                    symbolTabParam.getLibraryProjectsIds(), symbolName, false);
                            if (!StringUtils.checkForValue(graphicDocVerID)) {
                                // create symbol document
                                attributeMap = new HashMap<String, String>();
                                // Stored so findDocumentWithAttributeValue can match this symbol
                                // on later runs; unlike the image path, no name is passed for the
                                // new document.
                                attributeMap.put("SYMBOL_NAME", symbolName);
                                graphicDocVerID = createDocumentFromTemplate(symbolTabParam.getTemplateDocument(),
                                        symbolTabParam.getTemplateDocVersion(), symbolTabParam.getTemplateProjectID(),
                                        symbolTabParam.getUploadFolderID(), attributeMap, null);
                            }
                        }
                        // Also runs for an element that joined no list, leaving it with a null ID,
                        // but such elements are not linked.
                        graphicElement.setDocumentVersionID(graphicDocVerID); // over write graphic element
                                                                              // with document version info
                    }
                }
            }

            // Graphics that were found but could not be sorted are reported the same way as no
            // graphics at all, so the file lands in the missing-graphic set.
            if (symbolElements.isEmpty() && imageElements.isEmpty()) {
                sLogger.log(Level.WARNING, "No dynamic image found for document version ID " + projectDoc.getVersionID());
                return false;
            }

            // All graphic elements have a docVerID. We link the documents to the reference
            // attribute.
            Map<String, List<DynElemRefAttribute>> docRefMap = createDocumentReferenceMapFromGraphicElements(
                    symbolTabParam == null? null:symbolTabParam.getDocRefAttribute() ,
                    symbolElements,
                    imageTabParam == null? null:imageTabParam.getDocRefAttribute(),
                    imageElements);
            // A failed link throws after any new documents were already created for this file.
            boolean docRefUpdatedSuccessfully = linkDocumentsToReferenceAttribute(projectDoc.getVersionID(), docRefMap, null);

            if (!docRefUpdatedSuccessfully) {
                sLogger.log(Level.WARNING, "Linking documents to reference attribute failed for document version ID "
                        + projectDoc.getVersionID());
                throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
            }
            isSuccessful = true;
            return isSuccessful;
        } else {
            sLogger.log(Level.WARNING, "No dynamic image found for document version ID " + projectDoc.getVersionID());
            return isSuccessful;
        }
    }

    /**
     * Builds one entry per reference attribute name, each holding one DynElemRefAttribute per
     * element. When both tabs use the same attribute name, the image entries are appended after
     * the symbol entries in a single list, e.g. two symbols and one image under the same attribute
     * give one key with three entries. Only image entries carry the CHILI variable name.
     */
    private Map<String, List<DynElemRefAttribute>> createDocumentReferenceMapFromGraphicElements(String symbolDocRefAttr,
            List<DynamicGraphicElement> symbolElements, String imageDocRefAttr,
            List<DynamicGraphicElement> imageElements) throws JSONException {
        Map<String, List<DynElemRefAttribute>> docRefMap = new HashMap<>();

        // A null attribute name drops that whole group, even when it has elements.
        if (symbolDocRefAttr != null) {
            List<DynElemRefAttribute> symbolRefPropList = new ArrayList<>();
            for (DynamicGraphicElement graphicElement : symbolElements) {
                DynElemRefAttribute refProp = new DynElemRefAttribute();
                symbolRefPropList.add(refProp);
                refProp.setDocVersionID(graphicElement.getDocumentVersionID());
                // The instance ID goes through Long.valueOf, so a non-numeric value throws
                // NumberFormatException.
                refProp.setInstanceSequence(BigInteger.valueOf(Long.valueOf(graphicElement.getInstanceId())));
                refProp.setLocationListJSON(graphicElement.getLocationListAsJSON());
                refProp.setExpectedNumberOfOccurrences(graphicElement.getExpectedNumberOfOccurrences());
            }
            docRefMap.put(symbolDocRefAttr, symbolRefPropList);
        }

        if (imageDocRefAttr != null) {
            List<DynElemRefAttribute> imageRefPropList = new ArrayList<>();
            for (DynamicGraphicElement graphicElement : imageElements) {
                DynElemRefAttribute refProp = new DynElemRefAttribute();
                imageRefPropList.add(refProp);
                refProp.setDocVersionID(graphicElement.getDocumentVersionID());
                refProp.setInstanceSequence(BigInteger.valueOf(Long.valueOf(graphicElement.getInstanceId())));
                refProp.setLocationListJSON(graphicElement.getLocationListAsJSON());
                refProp.setChiliVariableName(graphicElement.getChiliVariable());
                refProp.setExpectedNumberOfOccurrences(graphicElement.getExpectedNumberOfOccurrences());
            }
            if (docRefMap.containsKey(imageDocRefAttr)) {
                docRefMap.get(imageDocRefAttr).addAll(imageRefPropList);
            } else {
                docRefMap.put(imageDocRefAttr, imageRefPropList);
            }
        }
        return docRefMap;
    }

    /**
     * Works in two separate modes. With reuse on and a previous source reference on the element,
     * only the latest version of that referenced version is taken; if none exists it returns null
     * and the libraries are not searched, so the caller creates a new document. Otherwise the
     * library projects are searched in array order and the first match wins.
     */
    private String findMatchingGraphicDocument(DynamicGraphicElement graphicElement, boolean reuse,
            String[] libraryProjectsIDs, String findAttrValue, boolean isImageMatching) throws Exception {
        String graphicDocVerID = null;

        if (reuse && graphicElement.getSourceReference() != null) {
            String previousDocVerID = graphicElement.getSourceReference().getVersionIdentifier();
            DocVersion latestDocVersion = getLatestDocVersion(previousDocVerID);
            if (latestDocVersion != null)
                graphicDocVerID = latestDocVersion.getObjectID();
        } else {
            for (String libraryProjectID : libraryProjectsIDs) {
                ProjectDoc matchingGraphicDoc = findDocumentWithAttributeValue(libraryProjectID, findAttrValue,
                        isImageMatching);
                if (matchingGraphicDoc != null) {
                    graphicDocVerID = matchingGraphicDoc.getVersionID();
                    break;
                }
            }
        }
        return graphicDocVerID;
    }

    /**
     * Scans every document of the project and every attribute of its version, returning null when
     * the project or its document list cannot be loaded. An attribute is examined only if it is
     * neither EXTERNAL_IMAGE_PATH nor SYMBOL_NAME, or if its value is not empty.
     */
    private ProjectDoc findDocumentWithAttributeValue(String projectId, String xmpGraphicIdentifier,
            boolean isImageMatching) throws WebCenterRemoteException, SQLException, Exception {
        ProjectDoc foundByDocName = null;
        DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
        ProjectDB projectDB = new ProjectDB();
        Project project = new Project();
        if (projectDB.load(getWebCenterContext(), projectId, project)) {
            ProjectDocMgrDB docDB = new ProjectDocMgrDB();
            Vector<ProjectDoc> projectDocList = new Vector<ProjectDoc>();
            if (docDB.loadByProjectId(getWebCenterContext(), projectId, projectDocList)) {
                for (ProjectDoc projDoc : projectDocList) {
                    Vector<DocVerAttrValue> attrList = documentMgrTMBean.loadAttributeValuesLocal(projDoc.getDocumentID(),
                            projDoc.getVersionID());
                    for (DocVerAttrValue docVerAttrValue : attrList) {
                        if (!(docVerAttrValue.getAttribute().getName().equalsIgnoreCase("EXTERNAL_IMAGE_PATH")
                                || docVerAttrValue.getAttribute().getName().equalsIgnoreCase("SYMBOL_NAME"))
                                || !docVerAttrValue.isEmptyValue(true)) {
                            // Image matching returns at once on a case-insensitive match of the
                            // whole value. Otherwise it keeps the first document whose
                            // FileUtils.getFileName result matches as a fallback, returned only
                            // when no exact match turns up in the entire project, so an exact
                            // match on a later document still wins over an earlier fallback.
                            if (isImageMatching) {
                                if (docVerAttrValue.getAttribute().getName().equalsIgnoreCase("EXTERNAL_IMAGE_PATH")) {
                                    if (docVerAttrValue.getValueAsString()
                                            .equalsIgnoreCase(xmpGraphicIdentifier)) {
                                        return projDoc;
                                    } else if (null == foundByDocName) {
                                        String imageNameFrmXmp = FileUtils.getFileName(xmpGraphicIdentifier);
                                        String imageNameFrmLibDoc = FileUtils
                                                .getFileName(docVerAttrValue.getValueAsString());
                                        if (imageNameFrmLibDoc.equalsIgnoreCase(imageNameFrmXmp)) {
                                            foundByDocName = projDoc;
                                        }
                                    }
                                }
                            } else if (docVerAttrValue.getAttribute().getName().equalsIgnoreCase("SYMBOL_NAME")
                                            && docVerAttrValue.getValueAsString()
                                                    .equalsIgnoreCase(xmpGraphicIdentifier)) {
                                return projDoc;
                            }
                        }
                    }
                }
            }
        }
        return foundByDocName;
    }
   
    /**
     * The two reference attribute parameters are resolved with the "docrefatt." prefix and are not
     * passed to the parent check; every other parameter uses the inherited check.
     */
    @Override
    protected void checkParameterStringValue(Map<String, Object> aNodeParams, String aParamName, String aParamValue, WF_TIteratorLogger aLogger) {
       
        if (aParamName.equals(sSymbolDocRefAttribute) || aParamName.equals(sImageDocRefAttribute)) {
            resolveAndSetParameterValueOnly(aNodeParams, aParamName, aParamValue, "docrefatt.", aLogger);
        } else {
            super.checkParameterStringValue(aNodeParams, aParamName, aParamValue, aLogger);
        }
    }
}
