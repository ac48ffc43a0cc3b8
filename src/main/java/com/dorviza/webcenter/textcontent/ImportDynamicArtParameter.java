/*
 * Holder of the import settings for one kind of dynamic graphic. Every value is fixed by the
 * constructor and only read afterwards.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

/**
 * The settings of one kind of dynamic graphic that a workflow imports: the library projects
 * searched for its documents, the template document (placeholder) new ones are made from, the
 * folder they are added to, the reference attribute that links them and whether documents linked
 * before are reused.
 */
public class ImportDynamicArtParameter {

    /**
     * The array is kept as passed, and getLibraryProjectsIds returns that same array, so changes
     * made to it through either side show in this object.
     */
    private final String[] libraryProjectsIds;
    private final String templateProjectID;
    /**
     * Kept as passed, beside templateProjectID and templateDocVersion. Nothing in this class
     * relates the three to each other.
     */
    private final Document templateDocument;
    private final DocVersion templateDocVersion;
    private final String uploadFolderID;
    /**
     * The name of the linking attribute, kept as plain text.
     */
    private final String docRefAttribute;
    private final boolean reuse;

    public ImportDynamicArtParameter(String[] libraryProjectsIds, String templateProjectID, Document templateDocument,
            DocVersion templateDocVersion, String uploadFolderID, String docRefAttribute, boolean reuse) {
        this.libraryProjectsIds = libraryProjectsIds;
        this.templateProjectID = templateProjectID;
        this.templateDocument = templateDocument;
        this.templateDocVersion = templateDocVersion;
        this.uploadFolderID = uploadFolderID;
        this.docRefAttribute = docRefAttribute;
        this.reuse = reuse;
    }

    public String[] getLibraryProjectsIds() {
        return libraryProjectsIds;
    }

    public String getTemplateProjectID() {
        return templateProjectID;
    }

    public Document getTemplateDocument() {
        return templateDocument;
    }

    public DocVersion getTemplateDocVersion() {
        return templateDocVersion;
    }

    public String getUploadFolderID() {
        return uploadFolderID;
    }

    public String getDocRefAttribute() {
        return docRefAttribute;
    }

    public boolean isReuse() {
        return reuse;
    }
}
