/*
 * Stores and queries WC_DOCVERSION_CONTENT_HASH. Every finder builds on SELECT, which reads only
 * OBJECT_ID, so loaded objects carry just their ID. Each finder's SQL ends with an ID parameter
 * and a deleted-flag parameter, in that order, because load binds exactly those two. insert
 * receives the new row's ID separately and does not store it in the object. markAsDeleted keeps
 * the row, flags it and stamps the time.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The table of the content hashes of document versions.
 */
public class DocVersionContentHashDB {

    private static final String SELECT = "SELECT h.OBJECT_ID FROM WEBCENTER.WC_DOCVERSION_CONTENT_HASH h";

    /**
     * The row's ID comes from the id argument, and hash.objectID stays as it was.
     */
    public void insert(AppContext ctx, String id, DocVersionContentHash hash) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_DOCVERSION_CONTENT_HASH"
                + " (OBJECT_ID, DOCVERSION_ID, CONTENT_TYPE, HASH_CODE, CREATED, DELETED) VALUES (?, ?, ?, ?, ?, ?)")) {
            stmt.setString(1, id);
            stmt.setString(2, hash.docVersionId);
            stmt.setString(3, hash.contentType);
            // setObject lets a null hash reach the driver as is.
            stmt.setObject(4, hash.hashCode);
            stmt.setTimestamp(5, hash.created);
            stmt.setBoolean(6, hash.deleted);
            stmt.executeUpdate();
        }
    }

    /**
     * @return the hashes of every version of the document, those deleted or those not
     */
    public Vector<DocVersionContentHash> loadContentHashByDocId(AppContext ctx, String docId, boolean deleted) throws SQLException {
        // Joins through the versions to cover every version of the document. The flag picks one
        // side: true returns only deleted hashes, false only live ones.
        return load(ctx, SELECT + " JOIN WEBCENTER.WC_DOC_VERSION v ON v.OBJECT_ID = h.DOCVERSION_ID WHERE v.DOCUMENT_ID = ? AND h.DELETED = ?",
                docId, deleted);
    }

    /**
     * @return the hashes of the version that are not deleted
     */
    public Vector<DocVersionContentHash> loadContentHashByDocVerId(AppContext ctx, String dvId) throws SQLException {
        // Always passes false, so deleted hashes are never returned here.
        return load(ctx, SELECT + " WHERE h.DOCVERSION_ID = ? AND h.DELETED = ?", dvId, false);
    }

    public void markAsDeleted(AppContext ctx, String id) throws SQLException {
        // A soft delete: the row stays, and calling it again on the same row moves DELETED_TIME to
        // the later call.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "UPDATE WEBCENTER.WC_DOCVERSION_CONTENT_HASH SET DELETED = TRUE, DELETED_TIME = CURRENT_TIMESTAMP WHERE OBJECT_ID = ?")) {
            stmt.setString(1, id);
            stmt.executeUpdate();
        }
    }

    private static Vector<DocVersionContentHash> load(AppContext ctx, String sql, String id, boolean deleted) throws SQLException {
        Vector<DocVersionContentHash> out = new Vector<>();
        // ORDER BY OBJECT_ID gives a stable order across calls.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql + " ORDER BY h.OBJECT_ID")) {
            stmt.setString(1, id);
            stmt.setBoolean(2, deleted);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    DocVersionContentHash hash = new DocVersionContentHash();
                    hash.objectID = rs.getString(1);
                    out.add(hash);
                }
            }
        }
        return out;
    }
}
