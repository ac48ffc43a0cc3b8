/*
 * Holds one list's definition in memory: its data table, its column names, where its rows come
 * from and how many document versions to keep. WcListDB fills it from the lists table or stores it
 * there, and calls loaded() to set the id and the deleted flag, which have no public setters.
 * WcListMgrDB reads it to build and query the data table. A new instance stays unloaded, with a
 * null id, until one of those calls succeeds.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Vector;

/**
 * A list: rows of named columns in a database table, read from an Excel (input type 0) or XML
 * document version. The data locator names the Excel sheet (the first when empty) or the XML
 * element of each row. A new version of the document refreshes the rows and, when keepVersions is
 * above 0, purges the document's versions but the newest keepVersions.
 */
public class WcList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private String wcrDatabaseTable;
    private Vector<String> listColumns = new Vector<>();
    private int inputType;
    private String docVersionID;
    private String dataLocator;
    private boolean pwReqOnDelete;
    private int keepVersions;
    private boolean loaded;
    private boolean deleted;

    /**
     * @return the name of the data table of the list of the id; null when the id is not one
     */
    public static String generateDatabaseTableName(String id) {
        // Null means the id fails IdGenerator's format check, so callers must test for it before
        // using the name; a valid id is appended unchanged after the prefix.
        return IdGenerator.isIDFormat(id) ? "WC_LIST_" + id : null;
    }

    public static boolean isXMLDocument(String fileName) {
        // The suffix test ignores case, so "Data.XML" counts as XML; a null name throws.
        return fileName.toLowerCase().endsWith(".xml");
    }

    /** @return the list's columns, lower-cased */
    public HashSet<String> getColumnNames() {
        // A new set is built on each call, so changing it leaves the list untouched; two columns
        // that differ only in case, such as "City" and "CITY", collapse into one entry.
        HashSet<String> names = new HashSet<>();
        listColumns.forEach(column -> names.add(column.toLowerCase()));
        return names;
    }

    public String getObjectID() {
        return objectID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWcrDatabaseTable() {
        return wcrDatabaseTable;
    }

    public void setWcrDatabaseTable(String wcrDatabaseTable) {
        this.wcrDatabaseTable = wcrDatabaseTable;
    }

    public Vector<String> getListColumns() {
        // Returns the live vector, so changes made through it alter the columns that are stored
        // and used for the data table.
        return listColumns;
    }

    public void setListColumns(Vector<String> listColumns) {
        this.listColumns = listColumns;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    public String getDocVersionID() {
        return docVersionID;
    }

    public void setDocVersionID(String docVersionID) {
        this.docVersionID = docVersionID;
    }

    public String getDataLocator() {
        return dataLocator;
    }

    public void setDataLocator(String dataLocator) {
        this.dataLocator = dataLocator;
    }

    public boolean getPwReqOnDelete() {
        return pwReqOnDelete;
    }

    public void setPwReqOnDelete(boolean pwReqOnDelete) {
        this.pwReqOnDelete = pwReqOnDelete;
    }

    public void setKeepVersions(int keepVersions) {
        this.keepVersions = keepVersions;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Package-private so that only the database classes mark the list loaded; it is the only way
     * the id gets set.
     */
    void loaded(String objectID, boolean deleted) {
        this.objectID = objectID;
        this.deleted = deleted;
        this.loaded = true;
    }

    int getKeepVersions() {
        return keepVersions;
    }
}
