/*
 * Gives the program's settings through one instance, built when the class loads: the data source
 * name and the folders under the data root. Every folder getter derives from getDataRoot, which
 * reads the system property on each call, so changing the property moves all folders for later
 * calls. Nothing here creates the folders.
 */
package com.dorviza.webcenter.src.util;

import java.io.File;

/**
 * The program's settings.
 */
public final class AppConfig {

    /** The system property naming the data root, the folder that holds the program's files. */
    public static final String DATA_ROOT_PROPERTY = "webcenter.data.dir";

    private static final AppConfig instance = new AppConfig();

    /** The data source's JNDI name in standalone.xml is "java:/" followed by this name. */
    private final String datasourceName = "WebCenterDS";

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    /** @return the data root: the system property's folder, ./data when it is not set */
    public File getDataRoot() {
        // A relative path such as the default "data" resolves against the process's working
        // directory, so starting from another folder finds another data root.
        return new File(System.getProperty(DATA_ROOT_PROPERTY, "data"));
    }

    /** @return the file store, where the files of the document versions are kept */
    public File getFileStoreDir() {
        // With the property unset this gives data/filestore; set to wc, it gives wc/filestore.
        return new File(getDataRoot(), "filestore");
    }

    /** @return the folder of the project, folder and document thumbnails */
    public File getThumbnailDir() {
        return new File(getDataRoot(), "thumbnails");
    }

    /** @return the folder of what the viewer shows of each document version: its perspectives */
    public File getViewerDataDir() {
        return new File(getDataRoot(), "viewerdata");
    }

    /** @return the folder of files made for one use */
    public File getTempDir() {
        return new File(getDataRoot(), "temp");
    }

    /** @return the folder of the search indexes, one folder per index name */
    public File getSearchIndexDir() {
        return new File(getDataRoot(), "index");
    }
}
