/*
 * Queries and writes document rows together with their version rows on the context's connection.
 * Loaders either fill caller-supplied Document and DocVersion objects or build new ones per row,
 * and they skip soft-deleted rows unless asked otherwise. The latest version is the one with the
 * highest VERSION_NUMBER among live versions. The reference lookups share one SQL prefix over
 * attribute values of the document reference unit type, which joins the owning version as o and
 * the referenced version as r. insert creates a document and its first version in one call.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.SqlRows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

/**
 * The document table.
 */
public class DocumentDB {

    /** The document reference values, with the referencing (o) and the referenced (r) version. */
    private static final String DOC_REFERENCES = " FROM WEBCENTER.WC_DOCVER_ATTR_VALUE v"
            + " JOIN WEBCENTER.WC_ATTRIBUTE a ON a.OBJECT_ID = v.ATTRIBUTE_ID AND a.UNIT_TYPE_ID = '" + Attribute.DOC_REFERENCE_UNIT_TYPE + "'"
            + " JOIN WEBCENTER.WC_DOC_VERSION o ON o.OBJECT_ID = v.OWNER_ID AND o.DELETED = FALSE"
            + " LEFT JOIN WEBCENTER.WC_DOC_VERSION r ON r.OBJECT_ID = v.ATTR_VALUE AND r.DELETED = FALSE WHERE ";

    /**
     * Fills the document from the row of the id; it stays unloaded when there is none.
     */
    public void load(AppContext ctx, String id, Document document) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT ENCODED_THUMBNAIL_URL, NAME, DESCRIPTION FROM WEBCENTER.WC_DOCUMENT WHERE OBJECT_ID = ? AND DELETED = FALSE")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                // No row, or a deleted document, leaves the document as it was, so a new one keeps
                // an unset object id.
                if (rs.next()) {
                    document.setObjectID(id);
                    document.setEncodedThumbnailUrl(rs.getString(1));
                    document.setName(rs.getString(2));
                    document.setDescription(rs.getString(3));
                }
            }
        }
    }

    /**
     * Fills the version of the document's highest number that is not deleted.
     *
     * @return false, the version unloaded, when there is none
     */
    public boolean loadLatestVersion(AppContext ctx, String documentID, DocVersion docVersion) throws SQLException {
        // LIMIT 1 after the descending order keeps just the highest live version number.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT OBJECT_ID FROM WEBCENTER.WC_DOC_VERSION"
                + " WHERE DOCUMENT_ID = ? AND DELETED = FALSE ORDER BY VERSION_NUMBER DESC LIMIT 1")) {
            stmt.setString(1, documentID);
            try (ResultSet rs = stmt.executeQuery()) {
                // The second load runs only when a row was found. It also requires the document to
                // be live, so a live version of a deleted document still gives false.
                return rs.next() && new DocVersionDB().load(ctx, rs.getString(1), docVersion);
            }
        }
    }

    /**
     * @param folderID the folder whose documents are listed; null for every document of the project
     * @return the documents that are not deleted, by name, each with its latest version that is not
     *         deleted
     */
    public Vector<DocVersionCheckoutView> loadCurrentVersions(AppContext ctx, String projectID, String folderID) throws SQLException {
        Vector<DocVersionCheckoutView> out = new Vector<>();
        // The correlated subquery picks, per document, the largest number among its live versions.
        // Each document therefore yields only its latest live version, and documents without one
        // drop out.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT d.OBJECT_ID, d.NAME, v.OBJECT_ID, v.ATTRIBUTE_CATEGORY_ID, v.FILE_NAME, v.DOC_TYPE_ID FROM WEBCENTER.WC_DOCUMENT d"
                        + " JOIN WEBCENTER.WC_DOC_VERSION v ON v.DOCUMENT_ID = d.OBJECT_ID"
                        + " WHERE d.PROJECT_ID = ? AND d.DELETED = FALSE AND v.DELETED = FALSE"
                        + " AND v.VERSION_NUMBER = (SELECT MAX(w.VERSION_NUMBER) FROM WEBCENTER.WC_DOC_VERSION w"
                        + " WHERE w.DOCUMENT_ID = d.OBJECT_ID AND w.DELETED = FALSE)"
                        + (folderID == null ? "" : " AND d.FOLDER_ID = ?") + " ORDER BY d.NAME")) {
            stmt.setString(1, projectID);
            // The folder parameter exists in the SQL only when folderID is given, so it is bound
            // to index 2 only then.
            if (folderID != null) {
                stmt.setString(2, folderID);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Document document = new Document();
                    document.setObjectID(rs.getString(1));
                    document.setName(rs.getString(2));
                    DocVersion version = new DocVersion();
                    // Only id, document, category, file name and type are set; approval and
                    // version number stay at their defaults in these views.
                    version.loaded(rs.getString(3), rs.getString(1), rs.getString(4), rs.getString(5), rs.getString(6));
                    out.add(new DocVersionCheckoutView(document, version));
                }
            }
        }
        return out;
    }

    /**
     * Adds the versions of the document to the list, by version number; the deleted ones too with
     * includeDeleted.
     */
    public void loadVersionsList(AppContext ctx, String documentID, Vector<DocVersion> versions, boolean includeDeleted) throws SQLException {
        // Each row arrives as an Object array in select order; the document id comes from the
        // argument, not the row.
        for (Object[] r : SqlRows.query(ctx, "SELECT OBJECT_ID, ATTRIBUTE_CATEGORY_ID, FILE_NAME, DOC_TYPE_ID FROM WEBCENTER.WC_DOC_VERSION"
                + " WHERE DOCUMENT_ID = ?" + (includeDeleted ? "" : " AND DELETED = FALSE") + " ORDER BY VERSION_NUMBER", documentID)) {
            DocVersion version = new DocVersion();
            version.loaded((String) r[0], documentID, (String) r[1], (String) r[2], (String) r[3]);
            versions.add(version);
        }
    }

    /** @return the live versions that the version references, itself live */
    public Optional<List<String>> getReferencedDocVersionIDs(AppContext ctx, String docVersionID) throws SQLException {
        // The owner join already requires a live referencing version, and r.OBJECT_ID IS NOT NULL
        // drops values whose target is deleted or missing. Optional.of makes the result never
        // empty.
        return Optional.of(SqlRows.ids(ctx, "SELECT DISTINCT r.OBJECT_ID" + DOC_REFERENCES + "v.OWNER_ID = ? AND r.OBJECT_ID IS NOT NULL", docVersionID));
    }

    /** @return the live versions that reference the version while it is live */
    public Optional<List<String>> getReferencingDocVersionIDs(AppContext ctx, String docVersionID) throws SQLException {
        // The joins are the same but matched on the value instead of the owner, so this lists live
        // owners whose value names this version while that version is live.
        return Optional.of(SqlRows.ids(ctx, "SELECT DISTINCT o.OBJECT_ID" + DOC_REFERENCES + "v.ATTR_VALUE = ? AND r.OBJECT_ID IS NOT NULL", docVersionID));
    }

    /** @return the live versions that still reference the version, deleted or not */
    public Collection<String> getDeletedReferencingDocVersionIDs(AppContext ctx, String docVersionID) throws SQLException {
        // Without the r filter the target's state does not matter, so owners that still point at a
        // deleted or missing version are listed too.
        return SqlRows.ids(ctx, "SELECT DISTINCT o.OBJECT_ID" + DOC_REFERENCES + "v.ATTR_VALUE = ?", docVersionID);
    }

    /** @return the id of the project's document of the name that is not deleted, or null */
    public String findIdByName(AppContext ctx, String projectID, String name) throws SQLException {
        // When several live documents share the name, ORDER BY OBJECT_ID makes the lowest id the
        // one returned.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT OBJECT_ID FROM WEBCENTER.WC_DOCUMENT WHERE PROJECT_ID = ? AND NAME = ? AND DELETED = FALSE ORDER BY OBJECT_ID")) {
            stmt.setString(1, projectID);
            stmt.setString(2, name);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * Adds a document of the name to the project's folder (null for its root) with its first
     * version, whose file is stored as the version's id followed by the extension.
     *
     * @return the version
     */
    public DocVersion insert(AppContext ctx, String projectID, String folderID, String name, String docTypeID, String categoryID,
            String ext) throws SQLException {
        // Both ids are drawn from the site's generator before any row is written.
        String documentID = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
        String versionID = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
        try (PreparedStatement doc = ctx.getConnection().prepareStatement(
                "INSERT INTO WEBCENTER.WC_DOCUMENT (OBJECT_ID, PROJECT_ID, FOLDER_ID, NAME) VALUES (?, ?, ?, ?)");
                PreparedStatement version = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_DOC_VERSION"
                        + " (OBJECT_ID, DOCUMENT_ID, VERSION_NUMBER, ATTRIBUTE_CATEGORY_ID, FILE_NAME, DOC_TYPE_ID) VALUES (?, ?, 1, ?, ?, ?)")) {
            // The document row goes in first; its version row names it through DOCUMENT_ID and
            // always starts at VERSION_NUMBER 1.
            doc.setString(1, documentID);
            doc.setString(2, projectID);
            doc.setString(3, folderID);
            doc.setString(4, name);
            doc.executeUpdate();
            version.setString(1, versionID);
            version.setString(2, documentID);
            version.setString(3, categoryID);
            // The file name is the id with ext appended as-is: version id V7 with ext .pdf gives
            // V7.pdf, so ext carries its own dot.
            version.setString(4, versionID + ext);
            version.setString(5, docTypeID);
            version.executeUpdate();
        }
        // The returned version is built from the inserted values, not read back from the table.
        DocVersion docVersion = new DocVersion();
        docVersion.loaded(versionID, documentID, categoryID, versionID + ext, docTypeID);
        return docVersion;
    }
}
