/*
 * A stateless EJB with bean-managed transactions that manages lists backed by database tables. It
 * creates a list record and its data table, marks lists deleted and drops their tables, empties
 * list data, and queries list metadata and rows. It also reads column names from an uploaded XML
 * or Excel document, cleans up old data, and refreshes list data when a document version is
 * uploaded. Most remote entry points check the user identity, call setupWebCenterContext to fill
 * the shared _setupUtil context, delegate to a Local or Impl method, and call releaseConnections
 * in a finally block. Database work goes through WcListMgrDB and WcListDB, and failures are
 * wrapped in WebCenterRemoteException with an error tag.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocVersionPurgeVersionsEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.exceptions.ListErrorTags;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.list.ListWriter;
import com.dorviza.webcenter.list.ListWriterFromExcel;
import com.dorviza.webcenter.list.ListWriterFromXML;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.EventActionListener;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.InvalidRemoteParameterException;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.POIXMLException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Bean-managed transactions mean the container starts no transaction around these methods, so
 * every commit and rollback is done explicitly through SubTransaction or the JDBC connection.
 */
@Stateless(name = "ListManagerTM")
@LocalBean
@Remote(ListManagerTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ListManagerTMBean extends EventBusWatcherSpecificEvents implements ListManagerTM, Cleanable {

	/**
	 * Holds the environment and the per-call WebCenter context with its connection;
	 * getWebCenterContext is only meaningful between setupWebCenterContext and releaseConnections.
	 */
	protected EjbSetup _setupUtil = new com.dorviza.webcenter.src.util.EjbSetup();
	protected DocTypeListDB _objectMgrDB = new DocTypeListDB();

	private static final Logger _logger = LogMgr.getLogger(ListManagerTMBean.class);

	/**
	 * Lowercase suffixes compared against the lowercased document file name when choosing the
	 * Excel reader for column names.
	 */
	private static final String XLS = "xls";
	private static final String XLSX = "xlsx";

	/**
	 * Injected event bus, used to submit a purge event after an uploaded list document has had
	 * older versions purged.
	 */
	@EJB
	private EventBusBean eventBusBean;

	/**
	 * Runs once per bean instance after injection; a setupEnvironment failure is printed and
	 * rethrown as APP_CONTEXT_INIT_EXCEPTION, so instance creation fails rather than leaving an
	 * environment that was never set up.
	 */
	@PostConstruct
	public void ejbCreate() {
		try {
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}

	// createList: creates a wcList object according to wcList input,
	//	
	// Execepions: illegal arguments: InvalidRemoteParameterException WebcenterRemoteException
	//	
	// @See wcList
	public WcList createList(final String userIdentity, final WcList list, final boolean useExistingDBTable, final boolean useWCRDBUser, final String dbUserName,
			final String dbPassword) throws WebCenterRemoteException {
		AppContext ctx;
		try {
			// Database credentials are checked only when a new table is created with an explicit
			// account: useExistingDBTable=false and useWCRDBUser=false make verifyDBUser true, so
			// both dbUserName and dbPassword must then have a value.
			validateCommonInputParams(userIdentity, list, (!useExistingDBTable && !useWCRDBUser), dbUserName, dbPassword);
			// A failed context setup and a failed administrator check are both caught here,
			// because validateAdministrator's exception falls into the general catch, and both are
			// reported as CONNECTIONFAILURE_TAG with the original message.
			try {
				_setupUtil.setupWebCenterContext();
				EjbSetup.validateAdministrator(userIdentity);
			} catch (SQLException ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
			} catch (Exception ex) {
				_setupUtil.releaseConnections();
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
			}
			ctx = _setupUtil.getWebCenterContext();
			// Delegates with the prepared context; the outer finally releases the connections
			// whether createListLocal returns or throws.
			return this.createListLocal(ctx, list, useExistingDBTable, useWCRDBUser, dbUserName, dbPassword);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// createList: creates a wcList object according to wcList input,
	//	
	// Execepions: illegal arguments: InvalidRemoteParameterException WebcenterRemoteException
	//	
	// @See wcList
	public WcList createListLocal(final AppContext ctx, final WcList list, final boolean useExistingDBTable, final boolean useWCRDBUser, final String dbUserName,
			final String dbPassword) {
		// Set by every outer catch so that the finally rolls the sub-transaction back only when
		// creation failed.
		boolean doRollback = false;
		SubTransaction transaction;
		try {
			// The sub-transaction wraps the context connection; if it cannot be obtained, nothing
			// has been written yet and the call fails with LISTERR_LISTNOTCREATEDINDB.
			transaction = SubTransaction.getSubTransaction(ctx.getConnection());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("LISTERR_LISTNOTCREATEDINDB", ex.getMessage());
		}
		try {
			// The new id is drawn before the duplicate-name check and is used both for the list
			// record and, in the new-table branch, for the generated table name.
			String id = ctx.getIdGenerator().getNextWCListIndex(ctx.getSiteID());
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			// List names must be unique: a loaded list with the same name aborts creation with
			// LISTERR_LISTALREADYEXISTS before any table is touched.
			WcList existingList = wcListMgrDB.loadListByName(ctx, list.getName());
			if (existingList != null && existingList.isLoaded()) {
				throw new WebCenterRemoteException("LISTERR_LISTALREADYEXISTS", "Enter a different name.");
			}
			// Stays null when the WCR database user is used, in which case createWcListTable is
			// passed null and the explicit commit, rollback and close below are skipped.
			Connection con = null;
			WcListDB wcListDB = new WcListDB();
			try {
				if (!useExistingDBTable) {
					if (!useWCRDBUser) {
						// Opens a separate connection with the caller's credentials, with
						// auto-commit off so the commit or rollback below decides whether the
						// table work persists.
						con = JBossDBConnectionWorkaround.getConnection(dbUserName, dbPassword);
						con.setAutoCommit(false);
					}
					// A null name means no table name could be made from the id; this
					// WebCenterRemoteException is caught by the general catch just below and
					// re-reported as LISTERR_LISTNOTCREATEDINDB.
					String tableName = WcList.generateDatabaseTableName(id);
					if (tableName == null) {
						throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot generate id for new list entry");
					}
					list.setWcrDatabaseTable(tableName);
					wcListMgrDB.createWcListTable(ctx, con, list);
					wcListDB.insert(ctx, id, list);

					// The explicit connection is committed before the sub-transaction, so the
					// table exists before the list record that points to it is committed.
					if (con != null) {
						con.commit();
					}

					transaction.commit();
				} else {
					// Existing-table branch: the named table must already exist, otherwise a
					// readable SQLException is raised and mapped to LISTERR_LISTNOTCREATEDINDB by
					// the catch below.
					if (!wcListMgrDB.checkDatabaseTable(ctx, list.getWcrDatabaseTable())) {
						String msg = "The database table  " + list.getWcrDatabaseTable() + " does not exist in the WebCenter database!";
						throw new SQLException(msg);
					} else {
						try {
							// Probe query with the list's columns, an empty filter, no ordering
							// and at most 1 row; the result is discarded and only a failure
							// matters, which is taken to mean a list column is missing from the
							// table.
							wcListMgrDB.selectDataRowIntoList(ctx, list.getListColumns(), new Vector<Properties>(), null, list.getWcrDatabaseTable(), 1);
						} catch (SQLException e) {
							String msg = "When using the existing database table " + list.getWcrDatabaseTable()
									+ ", ensure that all the columns that you use in the list (List columns), are existing columns in the database table!";
							throw new SQLException(msg);
						}
						// In this branch the record is committed only by the sub-transaction
						// commit after the list data has been written.
						wcListDB.insert(ctx, id, list);
					}
				}
			} catch (SQLException ex) {
				// Only the explicit connection is rolled back here; the rethrown
				// WebCenterRemoteException reaches the outer catch, which sets doRollback so the
				// sub-transaction is rolled back too.
				if (con != null) {
					con.rollback();
				}
				String exceptionMsg = ex.getMessage();
				// Cuts the driver's technical tail from the message: "Invalid object name 'X'.
				// ClientConnectionId:ab12" becomes "Invalid object name 'X'. ", while a message
				// that starts with the marker or lacks it is kept whole.
				int indexOfTechnicalMsg = exceptionMsg.indexOf("ClientConnectionId:");
				if (indexOfTechnicalMsg > 0) {
					exceptionMsg = exceptionMsg.substring(0, indexOfTechnicalMsg);
				}

				throw new WebCenterRemoteException(ListErrorTags.LISTERR_LISTNOTCREATEDINDB, exceptionMsg);
			} catch (Exception ex) {
				if (con != null) {
					con.rollback();
				}
				throw new WebCenterRemoteException(ListErrorTags.LISTERR_LISTNOTCREATEDINDB, ex.getMessage());
			} finally {
				// The explicit connection is closed here on every path, before the list writer
				// runs.
				if (con != null) {
					con.close();
				}
			}

			// Input type 0 selects the Excel writer; any other value selects the XML writer.
			ListWriter listWriter = null;
			// input type 0 is an Excel document
			if (list.getInputType() == 0) {
				listWriter = new ListWriterFromExcel(list);
			} else {
				listWriter = new ListWriterFromXML(list);
			}
			// Fills the list table from the list's input document through the context; the commit
			// that follows completes the work done on the sub-transaction.
			listWriter.updateList(ctx);

			transaction.commit();
			return list;
		} catch (WebCenterRemoteException ex) {
			doRollback = true;
			_logger.log(Level.SEVERE, "ListManagerTMBean:createListLocal", ex);
			throw ex;
		} catch (InvalidFilterParameter ex) {
			doRollback = true;
			_logger.log(Level.SEVERE, "ListManagerTMBean:createListLocal", ex);
			throw new WebCenterRemoteException(ListErrorTags.LISTERR_LISTINITFAILED, ex.getMessage());
		} catch (SQLException ex) {
			doRollback = true;
			_logger.log(Level.SEVERE, "ListManagerTMBean:createListLocal", ex);
			throw new WebCenterRemoteException(ListErrorTags.LISTERR_LISTINITFAILED, ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			_logger.log(Level.SEVERE, "ListManagerTMBean:createListLocal", ex);
			throw new WebCenterRemoteException(ListErrorTags.INVALIDINPUTDOCEXCEPTION_TAG, ex.getMessage());
		} finally {
			// The sub-transaction is always closed; a rollback or close failure is only logged, so
			// the exception already being thrown still reaches the caller.
			try {
				if (doRollback) {
					transaction.rollback();
				}
				transaction.close();
			} catch (SQLException e) {
				_logger.log(Level.SEVERE, "ListManagerTMBean:createListLocal", e);
			}
		}

	}

	// deleteList: deletes a wcList object according to wcList input,
	//	
	// Execepions: illegal arguments: InvalidRemoteParameterException WebcenterRemoteException
	//	
	// @See createList
	public boolean deleteList(final String userIdentity, final WcList list, final String dbUserName, final String dbPassword) throws WebCenterRemoteException {
		// Passing true means dbUserName and dbPassword are always required here, because
		// deleteListLocal is called with useWCRDBUser=false and opens an explicit connection
		// whenever the data table exists.
		validateCommonInputParams(userIdentity, list, true, dbUserName, dbPassword);
		try {
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
			AppContext ctx = _setupUtil.getWebCenterContext();
			// deleteDataTable=true lets the table be dropped; the method returns true only if no
			// exception was thrown.
			this.deleteListLocal(ctx, list, true, false, dbUserName, dbPassword);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			// Context setup and SQL failures are reported as CONNECTIONFAILURE_TAG, and other
			// exceptions as UNKNOWN_EXCEPTION; a WebCenterRemoteException from the delete passes
			// through unchanged.
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		return true;
	}

	public void deleteListLocal(final AppContext ctx, final WcList list, final boolean deleteDataTable, final boolean useWCRDBUser, final String dbUserName,
			final String dbPassword) throws WebCenterRemoteException {
		// Set by every catch so the finally rolls back both the explicit connection and the
		// sub-transaction only on failure.
		boolean doRollback = false;
		Connection con = null;
		SubTransaction transaction;
		try {
			transaction = SubTransaction.getSubTransaction(ctx.getConnection());
		} catch (SQLException ex) {
			throw new WebCenterRemoteException("LISTERR_LISTNOTCREATEDINDB", ex.getMessage());
		}
		try {
			// A table name is required even when deleteDataTable is false and only the record is
			// marked deleted.
			String tableName = list.getWcrDatabaseTable();
			if (tableName == null) {
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot delete List when data table is not specified");
			}

			if (deleteDataTable) {
				WcListMgrDB wcListMgrDB = new WcListMgrDB();
				// Dropping is considered only when the table is actually present in the database.
				if (wcListMgrDB.checkDatabaseTable(ctx, list.getWcrDatabaseTable())) {
					// check if another list is using this data table
					boolean tableInUseByOtherList = false;
					// Loads every list with no filter to see whether another list, compared by
					// object id ignoring case, uses the same table name ignoring case; for
					// example, if lists A and B both use WC_LIST_7, deleting A leaves the table
					// for B.
					Vector<WcList> lists = wcListMgrDB.loadLists(ctx, null);
					for (WcList tempWcList : lists) {
						String tempTableName = tempWcList.getWcrDatabaseTable();
						if (!tempWcList.getObjectID().equalsIgnoreCase(list.getObjectID())) {
							if (tempTableName.equalsIgnoreCase(list.getWcrDatabaseTable())) {
								tableInUseByOtherList = true;
								break;
							}
						}
					}

					// The explicit connection is opened whenever the table exists, even if the
					// guard below then skips the drop.
					if (!useWCRDBUser) {
						con = JBossDBConnectionWorkaround.getConnection(dbUserName, dbPassword);
						con.setAutoCommit(false);
					}
					// Three conditions must hold for a drop: no other list uses the table, the
					// table is not Wc_Lists, and its uppercased name starts with WC_LIST. So
					// wc_list_12 is dropped, CUSTOMERS never is, and WC_LISTS is excluded
					// explicitly because it would pass the prefix test.
					if (!tableInUseByOtherList && !tableName.equalsIgnoreCase("Wc_Lists")) {
						if (tableName.toUpperCase().startsWith("WC_LIST")) {
							wcListMgrDB.dropWcListTable(ctx, con, list);
						}
					}

				}
			}
			WcListDB wcListDB = new WcListDB();
			// The list record is only flagged as deleted, through the sub-transaction, whether or
			// not a table was dropped.
			wcListDB.markAsDeleted(ctx, list.getObjectID());
			// The drop on the explicit connection is committed before the record change is
			// committed.
			if (con != null) {
				con.commit();
			}
			transaction.commit();

		} catch (WebCenterRemoteException ex) {
			doRollback = true;
			_logger.log(Level.SEVERE, "ListManagerTMBean:deleteListLocal", ex);
			throw ex;
		} catch (SQLException ex) {
			doRollback = true;
			_logger.log(Level.SEVERE, "ListManagerTMBean:deleteListLocal", ex);
			String exceptionMsg = ex.getMessage();
			// Same trimming of the driver's ClientConnectionId tail as in createListLocal before
			// reporting LISTERR_LISTNOTDELETEDINDB.
			int indexOfTechnicalMsg = exceptionMsg.indexOf("ClientConnectionId:");
			if (indexOfTechnicalMsg > 0) {
				exceptionMsg = exceptionMsg.substring(0, indexOfTechnicalMsg);
			}
			throw new WebCenterRemoteException("LISTERR_LISTNOTDELETEDINDB", exceptionMsg);
		} catch (Exception ex) {
			doRollback = true;
			_logger.log(Level.SEVERE, "ListManagerTMBean:deleteListLocal", ex);
			// Any other failure is reported as CONNECTIONFAILURE_TAG with the original message.
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} finally {
			// Nested so that a failing rollback still lets the transaction and connection close;
			// close failures are logged here, and a failing connection rollback or close is logged
			// by the outer catch instead of replacing the exception being thrown.
			try {
				try {
					if (doRollback) {
						if (con != null) {
							con.rollback();
						}
						transaction.rollback();
					}
				} finally {
					try {
						transaction.close();
					} catch (SQLException ex) {
						_logger.log(Level.SEVERE, "ListManagerTMBean:deleteListLocal", ex);
					}
					if (con != null) {
						con.close();
					}
				}
			} catch (SQLException ex) {
				_logger.log(Level.SEVERE, "ListManagerTMBean:deleteListLocal", ex);
			}
		}
	}

	// DeleteDataInList
	public boolean deleteDataInList(final String userIdentity, final WcList list, final String dbUserName, final String dbPassword)
			throws WebCenterRemoteException {
		// Only identity and list are checked here; the database credentials matter only if the
		// stored list requires a password on delete.
		validateCommonInputParams(userIdentity, list);
		try {
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} catch (Exception ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		try {
			AppContext ctx = _setupUtil.getWebCenterContext();
			// The id format is checked before any load, so a malformed id is rejected as
			// ILLEGALARGUMENTEXCEPTION_TAG without a query.
			if (!IdGenerator.isIDFormat(list.getObjectID())) {
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", "Invalid listID parameter " + list.getObjectID());
			}
			WcList storedList = new WcList();
			// The stored record, not the caller's list object, decides whether a password is
			// required and which table is emptied.
			new WcListDB().load(ctx, list.getObjectID(), storedList);
			// A list that is missing or already marked deleted cannot be emptied.
			if (!storedList.isLoaded() || storedList.isDeleted()) {
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", "List with the given ID does not exist: " + list.getObjectID());
			}
			// verify password if the list is protected
			if (storedList.getPwReqOnDelete()) {
				// check the user/password - if they are wrong getting the connection fails
				Connection con = null;
				try {
					// The connection only proves the credentials: it is opened, nothing is run on
					// it, and the finally closes it at once; a refused login is reported as
					// LISTERR_LISTDATANOTDELETEDINDB with the driver tail trimmed.
					con = JBossDBConnectionWorkaround.getConnection(dbUserName, dbPassword);
				} catch (SQLException ex) {
					String exceptionMsg = ex.getMessage();
					int indexOfTechnicalMsg = exceptionMsg.indexOf("ClientConnectionId:");
					if (indexOfTechnicalMsg > 0) {
						exceptionMsg = exceptionMsg.substring(0, indexOfTechnicalMsg);
					}
					throw new WebCenterRemoteException("LISTERR_LISTDATANOTDELETEDINDB", exceptionMsg);
				} finally {
					if (con != null) {
						con.close();
					}
				}
			}
			String tableName = storedList.getWcrDatabaseTable();
			if (tableName == null) {
				throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", "Cannot empty the List when the List is not specified");
			}
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			// Removes the rows of the stored table through the context; the list record itself is
			// left in place.
			wcListMgrDB.flushDataInList(ctx, tableName);
		} catch (IllegalArgumentException ex) {
			LogMgr.getLogger(ListManagerTMBean.class).logp(Level.SEVERE, null, "deleteDataInList", ex.getMessage());
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			LogMgr.getLogger(ListManagerTMBean.class).logp(Level.SEVERE, null, "deleteDataInList", ex.getMessage());
			throw ex;
		} catch (SQLException ex) {
			LogMgr.getLogger(ListManagerTMBean.class).logp(Level.SEVERE, null, "deleteDataInList", ex.getMessage());
			throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			LogMgr.getLogger(ListManagerTMBean.class).logp(Level.SEVERE, null, "deleteDataInList", ex.getMessage());
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
		return true;
	}

	// getLists: gets an array of existing wclist objects, filtered by a filterlist
	//	
	// Execepions: illegal arguments: InvalidRemoteParameterException WebcenterRemoteException
	//	
	// @See wcList deleteList,createList,
	@WCRUser
	public Vector<WcList> getLists(final String userIdentity, final Vector<Criteria> filterList) throws WebCenterRemoteException {
		// Only a non-empty identity is required here; no administrator check is made, and
		// filterList is passed straight to loadLists.
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			// Returned from inside the try, so the finally releases the connections after the
			// lists are loaded.
			return wcListMgrDB.loadLists(ctx, filterList);
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// getListData: gets List data from a list.
	//
	// parameters:
	// - list : list to load data from
	// - columns: columns to display
	// - values: columns to select on
	// - maxRows: how many rows may be displayed max
	//
	//	
	// Execepions: illegal arguments: InvalidRemoteParameterException WebcenterRemoteException
	//	
	public Pair<Integer, Vector<Properties>> getListData(final String userIdentity, final String listName, final Vector<String> columns, final Vector<Properties> values,
			final int maxRows) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user Identity parameter");
		}
		// The identity must authenticate to an access-control object; a null result means
		// permission denied before any list lookup.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.PERMISSION_DENIED);
		}
		return getListDataImpl(listName, columns, values, null, maxRows);
	}

	/**
	 * Column names are lowercased before lookup, so listColumns is expected to hold lowercase
	 * names; for example, "Price" passes if the set holds "price". columns must not be null,
	 * values may be null, and each values entry names its column in the "key" property.
	 */
	private void validateListColumnSelection(final HashSet<String> listColumns, final Vector<String> columns, final Vector<Properties> values) throws WebCenterRemoteException {
		for (int i = 0; i < columns.size(); i++) {
			if (!listColumns.contains(columns.elementAt(i).toLowerCase()))
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Column does not exist in the list : " + columns.elementAt(i));
		}
		if (values != null)
			for (Properties inputVal : values) {
				if (!listColumns.contains(inputVal.getProperty("key").toLowerCase()))
					throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
							"Column does not exist in the list : " + inputVal.getProperty("key"));
			}
	}

	/**
	 * Returns false when the list exists but lacks the column, and throws
	 * ILLEGALARGUMENTEXCEPTION_TAG when the list is not found; other failures become
	 * CONNECTIONFAILURE_TAG.
	 */
	private boolean validateColumnExistsImpl(final String listName, final String columnName) throws WebCenterRemoteException {
		try {
			try {
				_setupUtil.setupWebCenterContext();
				AppContext ctx = _setupUtil.getWebCenterContext();
				WcListMgrDB wcListMgrDB = new WcListMgrDB();
				boolean columnExist = true;
				WcList wcList = wcListMgrDB.loadListByName(ctx, listName);
				if (wcList == null) {
					throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List with the given name does not exist: " + listName);
				}
				HashSet<String> listColNames = wcList.getColumnNames();
				if (!listColNames.contains(columnName.toLowerCase()))
					columnExist = false;
				return columnExist;
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Local variant without the identity and authentication checks made by validateColumnExists.
	 */
	public boolean validateColumnExistsLocal(final String listName, final String columnName) throws WebCenterRemoteException {
		return validateColumnExistsImpl(listName, columnName);
	}

	/**
	 * Remote variant: the identity must be non-empty and must authenticate before the lookup runs.
	 */
	public boolean validateColumnExists(final String userIdentity, final String listName, final String columnName) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid user Identity parameter");
		}
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if (aco == null) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.PERMISSION_DENIED);
		}
		return validateColumnExistsImpl(listName, columnName);
	}

	/**
	 * Sets up and releases its own context, so callers need not. Requested and filter columns are
	 * checked against the list before selectDataRowIntoList is called with the list's table,
	 * optional ordering and row limit.
	 */
	private Pair<Integer, Vector<Properties>> getListDataImpl(String listName, Vector<String> columns, Vector<Properties> values, final Vector<String> orderByColumns,
			final int maxRows) throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			WcList wcList = wcListMgrDB.loadListByName(ctx, listName);
			if (wcList == null) {
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List with the given name does not exist: " + listName);
			}
			validateListColumnSelection(wcList.getColumnNames(), columns, values);
			return wcListMgrDB.selectDataRowIntoList(ctx, columns, values, orderByColumns, wcList.getWcrDatabaseTable(), maxRows);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.CONNECTIONFAILURE_TAG, ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Local entry that adds ordering columns and skips the identity and authentication checks of
	 * getListData.
	 */
	public Pair<Integer, Vector<Properties>> getListDataByLocal(String listName, Vector<String> columns, Vector<Properties> values, final Vector<String> orderByColumns, int maxRows)
			throws WebCenterRemoteException {
		return this.getListDataImpl(listName, columns, values, orderByColumns, maxRows);

	}

	/**
	 * Administrator-only. The stored document version file is read to find column names: XML
	 * documents are parsed, xls/xlsx files go to the Excel reader, and any other file type yields
	 * no names and is rejected at the end.
	 */
	public Vector<String> readInputDocProps(final String userIdentity, String docVersionID, String dataLocator) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		Vector<String> columnNames = new Vector<String>();
		try {
			_setupUtil.setupWebCenterContext();
			EjbSetup.validateAdministrator(userIdentity);
			DocVersionDB docVersionDB = new DocVersionDB();
			DocVersion docVersion = new DocVersion();
			// The version must load and its file must exist on disk before any parsing is
			// attempted.
			docVersionDB.load(_setupUtil.getWebCenterContext(), docVersionID, docVersion);
			if (!docVersion.isLoaded()) {
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot load document version with ID " + docVersionID);
			}
			File inputDoc = _setupUtil.getWebCenterContext().getDocVersionFile(docVersion);
			if (!inputDoc.exists()) {
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, "Cannot load document version with name " + inputDoc.getPath());
			}
			if (WcList.isXMLDocument(inputDoc.getName())) {
				org.w3c.dom.Document doc;
				// Try-with-resources closes the input stream as soon as parsing ends; the input
				// source's encoding is set to UTF-8.
				try (FileInputStream inStream = new java.io.FileInputStream(inputDoc)) {
					DocumentBuilderFactory factory = DocumentBuilderFactoryHelper.getFactory();
					DocumentBuilder parser = factory.newDocumentBuilder();
					InputSource inSource = new InputSource(inStream);
					inSource.setEncoding("UTF-8");
					doc = parser.parse(inSource);
				}
				// Takes the first descendant of the root element with the locator name, which
				// excludes the root itself, and uses its direct child element names as columns.
				// For example, <Row><Name/><Price/></Row> with locator "Row" gives [Name, Price],
				// and text and comment nodes are skipped.
				NodeList locatorNodeList = doc.getDocumentElement().getElementsByTagName(dataLocator);
				if (locatorNodeList != null && locatorNodeList.getLength() > 0) {
					Node node = locatorNodeList.item(0);
					NodeList listColumnNodes = node.getChildNodes();
					if (listColumnNodes != null) {
						for (int j = 0; j < listColumnNodes.getLength(); j++) {
							Node column = listColumnNodes.item(j);
							if (column.getNodeType() == Node.ELEMENT_NODE) {
								String nodeName = column.getNodeName();
								// Column names must be unique under the locator; a repeated child
								// name stops the read with an error naming the node.
								if (columnNames.contains(nodeName)) {
									// the item is not unique error
									_logger.log(Level.SEVERE, "The element " + nodeName + " is not unique under the node " + dataLocator);
									String msg = "De elements in the XML file under the node " + dataLocator + " need to have unique names. ";
									msg = msg + "There are two nodes with the name " + nodeName + " under the node " + dataLocator;
									throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, msg);
								}
								columnNames.add(nodeName);
							}
						}
					}
				} else {
					// A plain Exception is used here, and the general catch turns it into
					// UNKNOWN_EXCEPTION with this exception as the cause.
					throw new Exception("The XML Node " + dataLocator + " does not exist in the uploaded XML file!");
				}

			} else {
				if (inputDoc.getName().toLowerCase().endsWith(ListManagerTMBean.XLS) || inputDoc.getName().toLowerCase().endsWith(ListManagerTMBean.XLSX)) {
					// The writer is created without a list because it is used only to read column
					// names from the workbook.
					ListWriterFromExcel listWriterFromExcel = new ListWriterFromExcel(null);
					columnNames = listWriterFromExcel.readInputDocProps(_setupUtil.getWebCenterContext(), inputDoc, docVersionID, dataLocator); // return columns
				}
			}
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (POIXMLException ex) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION,
					"Office Open XML Error: you can try copying your list data to a fresh and clean office document and upload a new version.", ex);
		} catch (Exception ex) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		// Checked after the finally, so connections are already released; this also rejects an XML
		// locator with no child elements and any non-XML, non-Excel file.
		if (columnNames.size() == 0) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, "The column names cannot be read from the document! ");
		}
		return columnNames;

	}

	/**
	 * The user identity must pass checkForValue and the list must be non-null; the database user
	 * name and password are checked only when verifyDBUser is true.
	 */
	private void validateCommonInputParams(final String userIdentity, final WcList list, final boolean verifyDBUser, final String dbUserName, final String dbPassword)
			throws InvalidRemoteParameterException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		if (null == list) {
			throw new InvalidRemoteParameterException("Invalid list object parameter");
		}
		if (verifyDBUser) {
			if (!StringUtils.checkForValue(dbUserName)) {
				throw new InvalidRemoteParameterException("Invalid database user name parameter");
			}
			if (!StringUtils.checkForValue(dbPassword)) {
				throw new InvalidRemoteParameterException("Invalid database user password parameter");
			}
		}
	}

	/**
	 * Overload for operations that take no database credentials.
	 */
	private void validateCommonInputParams(String userIdentity, WcList list) throws InvalidRemoteParameterException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		if (null == list) {
			throw new InvalidRemoteParameterException("Invalid list object parameter");
		}
	}

	public Pair<Integer, Properties> getListDataIndexed(String userIdentity, String listName, Vector<String> columns, Vector<Properties> values, int maxRows, int maxColRows)
			throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}

		try {
			_setupUtil.setupWebCenterContext();
			// Authentication happens after context setup; a null access-control object means
			// PERMISSION_DENIED_TAG.
			AccessControlObject aco = EjbSetup.getAccessControlObject(userIdentity);
			if (aco == null)
				throw new WebCenterRemoteException("PERMISSION_DENIED_TAG", "You do not have permission to perform this action.");
			WcListMgrDB wcListMgrDB = new WcListMgrDB();
			WcList wcList = wcListMgrDB.loadListByName(_setupUtil.getWebCenterContext(), listName);
			if (wcList == null) {
				// Thrown as IllegalArgumentException so that the first catch reports it as
				// ILLEGALARGUMENTEXCEPTION_TAG.
				throw new IllegalArgumentException("List with the given name does not exist: " + listName);
			}
			validateListColumnSelection(wcList.getColumnNames(), columns, values);
			// The indexed select receives both the row limit and maxColRows along with the
			// validated columns and filter values.
			return wcListMgrDB.selectIndexedDataRowIntoList(_setupUtil.getWebCenterContext(), columns, values, wcList.getWcrDatabaseTable(), maxRows, maxColRows);
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// Get a list By ID
	public @WCRUser
	WcList getListByID(final String userIdentity, final String listID) throws WebCenterRemoteException {
		if (!StringUtils.checkForValue(userIdentity)) {
			throw new InvalidRemoteParameterException("Invalid user Identity parameter");
		}
		// The id format is checked before any context setup, so a malformed id never reaches the
		// database.
		if (!IdGenerator.isIDFormat(listID)) {
			throw new InvalidRemoteParameterException("Invalid listID parameter " + listID);
		}
		try {
			try {
				_setupUtil.setupWebCenterContext();
				WcListDB wcListDB = new WcListDB();
				WcList wcList = new WcList();
				wcListDB.load(_setupUtil.getWebCenterContext(), listID, wcList);
				// A missing or deleted list raises IllegalArgumentException, which the general
				// catch below reports as UNKNOWN_EXCEPTION rather than as an illegal-argument tag.
				if (!wcList.isLoaded() || wcList.isDeleted()) {
					throw new IllegalArgumentException("List with the given ID does not exist: " + listID);
				}
				return wcList;
			} catch (SQLException ex) {
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	// Get a list by ListNName
	public WcList getListByName(final String userIdentity, final String listName) throws WebCenterRemoteException {
		// userIdCheck validates the identity; getListByNameLocal reaches the same lookup without
		// it.
		UserIdUtils.userIdCheck(userIdentity);
		return getListByNameImpl(listName);
	}

	public WcList getListByNameLocal(final String listName) throws WebCenterRemoteException {
		return getListByNameImpl(listName);
	}

	private WcList getListByNameImpl(final String listName) throws WebCenterRemoteException {
		// An empty name is rejected before any connection is set up.
		if (!StringUtils.checkForValue(listName)) {
			throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid List Name parameter");
		}
		try {
			try {
				_setupUtil.setupWebCenterContext();
				WcListMgrDB wcListMgrDB = new WcListMgrDB();
				WcList wcList = new WcList();
				wcList = wcListMgrDB.loadListByName(_setupUtil.getWebCenterContext(), listName);
				if (wcList == null) {
					throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "List with the given name does not exist: " + listName);
				}
				return wcList;

			} catch (WebCenterRemoteException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
			}
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Deletes list data older than the given age through WcListMgrDB.cleanup, passing on the
	 * running flag. A setup failure releases connections and fails at once.
	 */
	@Override
	public void cleanup(final int age, final AtomicBoolean running) throws WebCenterRemoteException {
		try {
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
		}
		new WcListMgrDB();
		boolean doRollback = false;
		try {
			// Auto-commit is turned off on the context connection so the cleanup is committed as
			// one unit, or rolled back in the finally when any catch sets doRollback.
			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			WcListMgrDB.cleanup(_setupUtil.getWebCenterContext(), age, running);
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
		} catch (SQLException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} catch (Exception ex) {
			doRollback = true;
			throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
		} finally {
			if (doRollback) {
				try {
					// A rollback failure is only logged, so the tagged exception from the catch is
					// the one the caller sees.
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex) {
					LogMgr.getLogger().logp(Level.SEVERE, "ListManagerTMBean", "cleanup", ex.getMessage());
				}
			}
			_setupUtil.releaseConnections();
		}
	}

	@Override
	public String getLoggingName() {
		return "list";
	}

	/**
	 * On a document version upload, registers an action with afterTransaction. The action sets up
	 * and releases its own context, then runs inside TransactionUtil.withTransaction. If the
	 * document backs a list, the action updates the list data, purges versions and, when a purge
	 * result is returned, submits a purge event.
	 */
	@Override
	public void onDocumentVersionUploadEvent(final DocVersionUploadEvent event) {

		event.afterTransaction(new EventActionListener() {
			@Override
			public void executeAction() {
				try {

					_setupUtil.setupWebCenterContext();
					final AppContext ctxFinal = _setupUtil.getWebCenterContext();
					TransactionUtil.withTransaction(_logger, ctxFinal.getConnection(), new WTCode<Object>() {
						@Override
						public Object exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
							try {
								WcListMgrDB wcListMgrDB = new WcListMgrDB();
								// Uploads of documents that back no list do nothing, and the
								// transaction is still committed with no changes.
								if (wcListMgrDB.isListDocument(ctxFinal, event.getDocVersion())) {
									wcListMgrDB.updateListData(ctxFinal, event.getDocVersion());
									Optional<Pair<Integer, Integer>> optional = wcListMgrDB.purgeDocumentVersions(ctxFinal, event.getDocVersion());

									// If versions were purged, submit a purge event.
									// A purge event is submitted only when versions were actually
									// purged; the pair is passed on as returned.
									optional.ifPresent(retValue -> {
										DocVersionPurgeVersionsEvent docVersionPurgeEvent = new DocVersionPurgeVersionsEvent(ctxFinal, event.getOperator(), event.getProjectId(),
												event.getDocVersion(), retValue.getLeft(), retValue.getRight());
										eventBusBean.submitEvent(docVersionPurgeEvent);
									});

								}

							} catch (SQLException e) {
								// Each failure is logged at this level and rethrown, so
								// withTransaction sees it instead of reaching the commit.
								_logger.log(Level.SEVERE, "ListManagerTM:onDocumentVersionUploadEvent", e);
								throw e;
							} catch (WebCenterRemoteException e) {
								_logger.log(Level.SEVERE, "ListManagerTM:onDocumentVersionUploadEvent", e);
								throw e;
							} catch (Exception e) {
								_logger.log(Level.SEVERE, "ListManagerTM:onDocumentVersionUploadEvent", e);
								throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, e);
							}
							// Committed only after the data update, the purge and any event
							// submission have all completed without an exception.
							t.commit();
							return null;
						}
					});

				} catch (SQLException e) {
					// Failures are logged again here: SQLException and unexpected exceptions
					// become UNKNOWNSQLEXCEPTION_TAG, a WebCenterRemoteException is rethrown, and
					// the context is always released.
					_logger.log(Level.SEVERE, "ListManagerTM:onDocumentVersionUploadEvent", e);
					throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				} catch (WebCenterRemoteException e) {
					_logger.log(Level.SEVERE, "ListManagerTM:onDocumentVersionUploadEvent", e);
					throw e;
				} catch (Exception e) {
					_logger.log(Level.SEVERE, "ListManagerTM:onDocumentVersionUploadEvent", e);
					throw new WebCenterRemoteException(com.eskographics.wc.ejb.GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
				} finally {
					_setupUtil.releaseConnections();
				}
			}
		});
	}

}
