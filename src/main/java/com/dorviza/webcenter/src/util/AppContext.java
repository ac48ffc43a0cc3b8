/*
 * Bundles what one bean call needs: the connection wrapped as a ContextConnection, an IdGenerator
 * drawing ids on that same connection, record access through sql(), and file locations taken from
 * AppConfig. The generator and record access use the connection the caller passed in, so closing
 * it through EjbSetup ends the work of both.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.src.root.DocVersion;

import java.io.File;
import java.sql.Connection;

/**
 * The context of one bean call: its database connection and what draws on it, and the folders of
 * the data root.
 */
public class AppContext {

    /** The site that this server's ids belong to. */
    public static final String SITE_ID = "00001";

    private final ContextConnection connection;
    private final IdGenerator idGenerator;

    public AppContext(Connection connection) {
        // The connection is wrapped first and the wrapped one goes to the generator, so the whole
        // call shares one object whose database() gives the driver's connection.
        this.connection = ContextConnection.wrap(connection);
        this.idGenerator = new IdGenerator(this.connection);
    }

    public ContextConnection getConnection() {
        return connection;
    }

    public IdGenerator getIdGenerator() {
        return idGenerator;
    }

    public String getSiteID() {
        return SITE_ID;
    }

    /**
     * @return the access to the records stored on this call's connection
     */
    public RecordSql sql() {
        // Builds a new RecordSql on every call, given this context.
        return new RecordSql(this);
    }

    /** @return the folder of the project and folder thumbnails */
    public File getThumbnailDir() {
        return AppConfig.getInstance().getThumbnailDir();
    }

    /** @return the folder of one document's thumbnails */
    public File getDocumentThumbnailsDir(String docObjectID) {
        // For the id 00001_0000000123 this gives the folder
        // <thumbnails>/documents/00001_0000000123.
        return new File(new File(getThumbnailDir(), "documents"), docObjectID);
    }

    /**
     * @return the folder that holds the folder (named by its id) of what the viewer shows of the
     *         document version
     */
    public File getViewerDataLocation(String docVersionID) {
        return AppConfig.getInstance().getViewerDataDir();
    }

    /** @return the stored file of the document version, in the file store */
    public File getDocVersionFile(DocVersion docVersion) {
        // The path is built from the version's file name alone, so each version's file sits
        // directly in the file store, with no subfolders.
        return new File(AppConfig.getInstance().getFileStoreDir(), docVersion.getFileName());
    }
}
