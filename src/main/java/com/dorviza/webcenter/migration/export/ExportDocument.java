/*
 * Loads a document version, its document and the project. It then copies the version's file into a
 * folder below the destination named after the project, creating folders as needed. Any failure is
 * logged and turned into a null result, so callers test for null rather than catch.
 */
package com.dorviza.webcenter.migration.export;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Archives document versions into a folder.
 */
public final class ExportDocument {

    private static final Logger log = LogMgr.getLogger(ExportDocument.class);

    private ExportDocument() {
    }

    /**
     * Copies the version's file to the destination, into the folder named after the project, under
     * the document's name (with the file's extension when the name has none); an earlier copy is
     * replaced.
     *
     * @return the path of the copy, or null when the version or its file is missing or the copy failed
     */
    public static String archiveDocument(AppContext ctx, String destinationUNC, String docVersionID, String projectID) {
        try {
            DocVersion version = new DocVersion();
            new DocVersionDB().load(ctx, docVersionID, version);
            Document document = new Document();
            new DocumentDB().load(ctx, version.getDocumentID(), document);
            Project project = new Project();
            new ProjectDB().load(ctx, projectID, project);
            String name = document.getName();
            String stored = version.getFileName();
            // The extension comes from the stored file name only when the document name has no
            // dot. "Label" with file "v3.pdf" becomes "Label.pdf", while "Label.v2" stays as it
            // is.
            if (!name.contains(".") && stored.contains(".")) {
                name += stored.substring(stored.lastIndexOf('.'));
            }
            // A project without a name falls back to its id as the folder name.
            File folder = new File(destinationUNC, project.getName() != null ? project.getName() : projectID);
            File copy = new File(folder, name);
            // Folders are created first because the copy needs its parent folder to exist. The
            // copy then overwrites any file of the same name.
            Files.createDirectories(folder.toPath());
            Files.copy(ctx.getDocVersionFile(version).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy.getPath();
        } catch (Exception e) {
            log.log(Level.WARNING, "Failed to archive document version " + docVersionID + " to " + destinationUNC, e);
            return null;
        }
    }
}
