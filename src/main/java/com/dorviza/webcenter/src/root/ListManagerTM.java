/*
 * Declares the list operations that remote callers use. They create and delete lists or their data
 * with database credentials, find lists by filter, id or name, and read list rows under row
 * limits. Every method takes the caller's identity first and reports failures as
 * WebCenterRemoteException. getListData returns rows as a Vector of Properties, while
 * getListDataIndexed returns a single Properties and takes an extra maxColRows limit.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.Properties;
import java.util.Vector;

/**
 * Remote view of the list manager bean.
 */
public interface ListManagerTM {

    WcList createList(String userIdentity, WcList list, boolean useExistingDBTable, boolean useWCRDBUser, String dbUserName, String dbPassword)
            throws WebCenterRemoteException;

    boolean deleteList(String userIdentity, WcList list, String dbUserName, String dbPassword) throws WebCenterRemoteException;

    boolean deleteDataInList(String userIdentity, WcList list, String dbUserName, String dbPassword) throws WebCenterRemoteException;

    Vector<WcList> getLists(String userIdentity, Vector<Criteria> filterList) throws WebCenterRemoteException;

    Pair<Integer, Vector<Properties>> getListData(String userIdentity, String listName, Vector<String> columns, Vector<Properties> values, int maxRows)
            throws WebCenterRemoteException;

    boolean validateColumnExists(String userIdentity, String listName, String columnName) throws WebCenterRemoteException;

    Vector<String> readInputDocProps(String userIdentity, String docVersionID, String dataLocator) throws WebCenterRemoteException;

    Pair<Integer, Properties> getListDataIndexed(String userIdentity, String listName, Vector<String> columns, Vector<Properties> values, int maxRows,
            int maxColRows) throws WebCenterRemoteException;

    WcList getListByID(String userIdentity, String listID) throws WebCenterRemoteException;

    WcList getListByName(String userIdentity, String listName) throws WebCenterRemoteException;
}
