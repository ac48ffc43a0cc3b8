/*
 * Shared steps of nodes that import an artwork's dynamic content as separate documents.
 * doValidationAndInitialization must run first: it requires input files and fills the folder,
 * template projects and language map. While running, the subclass records the imported version
 * ids, the files without dynamic content and a failed reference link in the protected fields.
 * decideErrorAndSuccessPinFiles then reads those fields to route files to the error and ok
 * outputs.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The base of the nodes that import an artwork's dynamic content as documents of their own, added
 * to a folder of the current project, optionally from a document template of template projects.
 */
public abstract class WFEngineImportDynamicContent extends WFEngineContentAbstractTask {

    /** The folder of the current project that the documents are added to ("[root]" for none). */
    protected static final String sUploadFolderName = "importdc.uploadfolder";
    /** The template projects, by name, comma-separated. */
    protected static final String sTempProjName = "importdc.tempprojname";
    /** The map of the artwork's languages to the content's languages. */
    protected static final String sLangMap = "importdc.langmap";

    protected String templateProjName;
    protected String uploadFolderID;
    protected Map<String, String> langCodeMap;
    /**
     * When set, the ok output carries the imported documents instead of the input files.
     */
    protected boolean addImportedFilesToOutput;
    /**
     * Version ids of the documents that were created, listed on the ok output when
     * addImportedFilesToOutput is set.
     */
    protected List<String> importedFiles = new ArrayList<>();
    /**
     * Input files found to hold no dynamic content; they go to the error output with code 99.
     */
    protected Collection<String> noDynamicContentErrorFiles = new ArrayList<>();
    /**
     * When set, every input file with content goes to the error output with code 100 instead of
     * the ok output.
     */
    protected boolean docRefAttNotFound;

    /** Reads the folder, template projects and language map; the node needs input documents. */
    @SuppressWarnings("unchecked")
    protected void doValidationAndInitialization(WF_TTaskExecution task) throws Exception {
        if (VectorUtils.isEmptyOrNull(iData.getFiles())) {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }
        templateProjName = (String) getParameter(task, sTempProjName);
        // The folder is resolved in the current project; an unknown name leaves uploadFolderID
        // null.
        uploadFolderID = findFolderID(getCurrentProjectID(), (String) getParameter(task, sUploadFolderName));
        Object map = getParameter(task, sLangMap);
        // Anything other than a Map yields an empty map, and a map is copied so later changes stay
        // local to the node.
        langCodeMap = map instanceof Map ? new HashMap<>((Map<String, String>) map) : new HashMap<>();
    }

    /**
     * Puts the files without dynamic content on the error output, and the others (or the imported
     * documents, with addImportedFilesToOutput) on the ok output, or on the error output when a
     * link to them failed; the imported documents are named by their document.
     */
    protected void decideErrorAndSuccessPinFiles(WF_TTaskExecution task) throws SQLException {
        handleErrorFilesInTask(task, new HashSet<>(noDynamicContentErrorFiles), 99, "wferror.importdc.dynamicContentNotFound");
        // The done set is the input files minus those without dynamic content.
        Set<String> done = new HashSet<>(iData.getFiles());
        done.removeAll(noDynamicContentErrorFiles);
        if (docRefAttNotFound) {
            handleErrorFilesInTask(task, done, 100, "wferror.docRefAttNotFound");
        } else if (!done.isEmpty()) {
            WFEngineTokenData out = new WFEngineTokenData(iData, true);
            // Without addImportedFilesToOutput, files are visited in input order and only the done
            // ones are added. Nothing reaches the ok output when done is empty, even if documents
            // were imported.
            for (String file : addImportedFilesToOutput ? importedFiles : iData.getFiles()) {
                if (addImportedFilesToOutput) {
                    DocVersion version = getDocumentMgrTMBean().findDocVersionByIdLocal(file);
                    Document document = new Document();
                    // An imported document is listed under its document's name, loaded from the
                    // version's document id.
                    new DocumentDB().load(getWebCenterContext(), version.getDocumentID(), document);
                    out.addFile(file, document.getName());
                } else if (done.contains(file)) {
                    out.addFile(file, iData.getFileName(file));
                }
            }
            task.addOutData(WFEngineConstants.sOutputOk, out);
        }
    }

    /** @return the ids of the template projects of the names; "" for a name that names none */
    protected String[] getDocumentTemplateProjectIDs(String templateProjName) throws SQLException {
        // A null name is treated as one empty name, giving a single entry. Order is kept, so "A,
        // B" with B unknown gives the id of A and then "".
        String[] ids = (templateProjName == null ? "" : templateProjName).split(",");
        for (int i = 0; i < ids.length; i++) {
            String id = new ProjectDB().findIdByName(getWebCenterContext(), ids[i].trim());
            ids[i] = id == null ? "" : id;
        }
        return ids;
    }

    /** @return the latest version of the project's document of the name, or null */
    protected String getDocVerIDForName(String projectID, String docName) throws SQLException {
        String documentID = new DocumentDB().findIdByName(getWebCenterContext(), projectID, docName);
        DocVersion version = new DocVersion();
        // Returns the version id, not the version, and null when the document or its latest
        // version is missing.
        return documentID != null && new DocumentDB().loadLatestVersion(getWebCenterContext(), documentID, version)
                ? version.getObjectID() : null;
    }

    /**
     * Adds a document of the name to the project's folder, with the content as its file (of the
     * extension) and the type, category and attribute values.
     *
     * @return the new version's id
     */
    protected String addDocumentToProject(byte[] content, String docName, String ext, String projectID, String folderID,
            String docTypeID, AttrValuesContainer attributes) {
        // Delegates to the document manager bean, which returns the new version's id.
        return getDocumentMgrTMBean().addDocumentToProjectLocal(projectID, folderID, docName, ext, docTypeID, content, attributes);
    }
}
