/*
 * Collects the project documents that a push-through export archives, loaded through
 * ProjectDocMgrDB either by document version or by project.
 */
package com.dorviza.webcenter.migration.export;

import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Helpers of the push-through export.
 */
public final class ExportUtils {

    private ExportUtils() {
    }

    /**
     * @param docVersionID the version whose change is synchronised; null for the whole project
     * @return the documents to archive: the version's document, or each document of the project's
     *         workflow with its latest version
     */
    public static Vector<ProjectDoc> getDocumentListToArchive(AppContext ctx, PushThroughconfig config,
            ProjectWorkflow projectWorkflow, String eventID, String docVersionID) throws SQLException {
        Vector<ProjectDoc> docs = new Vector<>();
        // With a version id, the loader fills the vector by that version. With null, it fills it
        // by the project id the workflow holds, so the workflow must not be null in that case.
        if (docVersionID != null) {
            new ProjectDocMgrDB().loadByDocVersionId(ctx, docVersionID, docs);
        } else {
            new ProjectDocMgrDB().loadByProjectId(ctx, projectWorkflow.getProjectID(), docs);
        }
        return docs;
    }
}
