/*
 * Builds a user's "my work" to-do list by combining document approvals and project tasks into one
 * sorted result, rendered as XML or JSON. The public entry points open a WebCenter context,
 * authenticate the caller, and pick direct or indirect loaders from bit flags and a filter code.
 * Approval rows are grouped per document version and marked by view permission. Task rows get
 * their owners and role assignments loaded. mergeToDoWork then sorts both lists, merges them into
 * one index list, and passes it with global approval options to a MyWorkXMLUtil or MyWorkJSONUtil
 * writer. Every public method releases its connections in a finally block.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.PageListTMBean;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.ProjectWcTaskDoc;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.UserToDoMgrDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchErrorHandler;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name = "MyWorkTM")
@LocalBean
@Remote(MyWorkTM.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@TransactionManagement(TransactionManagementType.BEAN)
public class MyWorkTMBean
	implements MyWorkTM
{
	/**
	 * Shared by all bean instances; every failure path below logs through it before wrapping the
	 * error in a WebCenterRemoteException.
	 */
	private final static Logger _logger = LogMgr.getLogger(MyWorkTMBean.class);
	/**
	 * Set once in ejbCreate and used by every method to open the WebCenter context, check the task
	 * licence, fetch document permissions and release connections.
	 */
	private EjbSetup _setupUtil;
	
	
	/**
	 * Supplies per-approver page counts for the page-list info built in generatePageListInfo.
	 */
	@EJB
	private PageListTMBean pageListBean;
	
	/**
	 * Supplies the electronic signature settings read in loadGlobalOptions.
	 */
	@EJB
	private ApprovalBean approvalBean;
	
	/**
	 * Keys of the ValueData map from loadGlobalOptions; each maps to "1" or "0" and is handed to
	 * the XML or JSON writer.
	 */
	static private final String SECURITY_ALLOW_APPROVAL_OUTSIDE_VIEWER = "security_allow_approval_outside_viewer";
	static private final String SECURITY_REVALIDATE_PW_ON_APPROVAL = "security_revalidate_pw_on_approval";
	static private final String SECURITY_REVALIDATE_USER_NAME_ON_APPROVAL = "security_revalidate_username_on_approval";
	static private final String ALLOW_BROWSER_AUTOCOMPLETE = "allow_browser_autocomplete";

	/**
	 * Runs once after the container creates the bean. Any setup failure is logged and turned into
	 * an APP_CONTEXT_INIT_EXCEPTION, so a bean that is not set up is never handed out.
	 */
	@PostConstruct
	public void ejbCreate()
	{
		try
		{
			_setupUtil = new EjbSetup();
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
		}
	}
	
	/**
	 * XML variant: asJSON is false and no project or document version filter is applied, while the
	 * caller decides whether root tags are written.
	 */
	@Override
	@WCRUser
	public String loadUserToDoListXML(String userIdentity, String userID, String indirectUserID,
										short sortingCode, short filterCode, boolean activeProjectsOnly,
										boolean includeCreatedTask, int maxItemsPerCategory, int interestedIn, boolean includeRootTags)
	{
		return loadUserToDoList(userIdentity,
								userID,
								indirectUserID,
								sortingCode,
								filterCode,
								activeProjectsOnly,
								includeCreatedTask,
								maxItemsPerCategory,
								interestedIn,
								false,
								includeRootTags,
								null,
								null);
	}
	
	/**
	 * JSON variant: root elements are always included, and the optional projectID and docVersionID
	 * narrow both approvals and tasks.
	 */
	@WCRUser
	public String loadUserToDoListJSON(String userIdentity, String userID, String indirectUserID,
										short sortingCode, short filterCode, boolean activeProjectsOnly,
										boolean includeCreatedTask, int maxItemsPerCategory, int interestedIn, String projectID, String docVersionID)
	{
		return loadUserToDoList(userIdentity,
								userID,
								indirectUserID,
								sortingCode,
								filterCode,
								activeProjectsOnly,
								includeCreatedTask,
								maxItemsPerCategory,
								interestedIn,
								true,
								true,
								projectID,
								docVersionID);
	}
	
	/**
	 * Shared worker for the XML and JSON entry points. interestedIn is a bit mask: bit 0x1 loads
	 * approvals and bit 0x2 loads tasks, so 3 loads both and 0 loads neither, which still yields
	 * an empty rendering. A filterCode of 0x4 switches both loaders to their indirect variants,
	 * which use indirectUserID as the target user; any other value is passed through to the direct
	 * loaders.
	 */
	private String loadUserToDoList(String userIdentity, String userID, String indirectUserID,
											short sortingCode, short filterCode, boolean activeProjectsOnly,
											boolean includeCreatedTask, int maxItemsPerCategory, int interestedIn, boolean asJSON, boolean includeRootTags,
											String projectID, String docVersionID)
	{
		try
		{
			// The context must be set up before getWebCenterContext is called, and
			// releaseConnections in the finally block undoes it on every path.
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			
			// Starts as an empty list so getFinalApprovalTodoList always gets a list when the
			// approval bit is off. The direct loader may still replace it with null when it finds
			// no rows.
			List<UserToDoView> approverToDoList = new ArrayList<UserToDoView>();
			Pair<Integer, Vector<ProjectWcTaskView>> projectWcTasksTodoSortedList = null;
			if ((interestedIn & 0x1) == 0x1)
			{
				if (filterCode == 0x4)
				{
					approverToDoList = loadIndirectApproverToDoList(ctx, aco, userID, indirectUserID, sortingCode, activeProjectsOnly, projectID, docVersionID);
				}
				else
				{
					approverToDoList = loadApproverToDoList(ctx, aco, userID, sortingCode, filterCode, activeProjectsOnly, projectID, docVersionID);
				}
			}
			if ((interestedIn & 0x2) == 0x2)
			{
				if (filterCode == 0x4)
				{
					projectWcTasksTodoSortedList =	loadIndirectProjectWcTasksTodoSortedList(ctx, userIdentity, userID, indirectUserID,
																							includeCreatedTask, activeProjectsOnly, sortingCode, maxItemsPerCategory, projectID, docVersionID);
				}
				else
				{
					projectWcTasksTodoSortedList = loadProjectWcTasksTodoSortedList(ctx, userID, sortingCode, filterCode, activeProjectsOnly,
																					maxItemsPerCategory, includeCreatedTask, projectID, docVersionID);
				}
				
				Vector<ProjectWcTaskView> taskList = projectWcTasksTodoSortedList.getRight();
				if (taskList != null)
				{
					// Owners are loaded only for task lists that actually came back. Approvals get
					// their author and approver users later, in mergeToDoWork.
					loadTaskListOwners(ctx, taskList);
				}
			}
			
			// Approval rows are first collapsed to one row per document version before merging.
			return mergeToDoWork(ctx, aco, asJSON, includeRootTags, getFinalApprovalTodoList(approverToDoList), projectWcTasksTodoSortedList, sortingCode);
		}
		catch(SQLException e)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadUserToDoList", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		catch (WebCenterRemoteException e) 
		{
			throw e;
		}
		catch(Exception e)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadUserToDoList", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}		
	}
	
	/**
	 * Returns only the count from UserToDoMgrDB. The ID is checked before any context is opened,
	 * so a bad ID throws without touching the database.
	 */
	@Override
	@WCRUser
	public int loadAmountOfToDoApprovals(String userIdentity, String approvalUserID, short filterCode, boolean onlyActiveProjects) throws WebCenterRemoteException
	{
		if(!IdGenerator.isIDFormat(approvalUserID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid approvalUserID id parameter" );
		
		try
		{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
				
			return UserToDoMgrDB.loadUserToDoListCount(ctx, approvalUserID, filterCode, onlyActiveProjects);
		}
		catch(SQLException e)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Returns -1, not a count, when no task management licence is present, so callers must handle
	 * a negative result. Other failures are logged and wrapped by type.
	 */
	@Override
	@WCRUser
	public int loadProjectWCTasksTodoCount(String userIdentity, String ownerId, boolean include_created_tasks, boolean only_active_projects, int assignedToOption) throws WebCenterRemoteException
	{
		if(!IdGenerator.isIDFormat(ownerId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Owner User ID parameter" );
		
		try 
		{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			
			if (!_setupUtil.hasTaskManagementLicense())
			{
                return -1;
			}
			
			return new ProjectWcTaskMgrDB().loadProjectWcTasksTodoListAmount(ctx, ownerId, include_created_tasks, only_active_projects, assignedToOption);
		}
		catch(SQLException e)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWCTasksTodoCount", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		} 
		catch (Exception e) 
		{
			_logger.log(Level.SEVERE, "ProjectWcTaskMgrTMBean:loadProjectWCTasksTodoCount", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
		finally
		{
		    _setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Collapses approval rows that share a document version, compared case-insensitively, into one
	 * row. Each row adds an identity of {groupID, groupName, groupIsRoleFlag} to the
	 * approverIdentities of the first row kept for that version. For example, rows for V1 (group
	 * G1), V1 (group G2) and V2 yield two rows: V1 carrying two identities and V2 carrying one. A
	 * null input, which loadApproverToDoList returns for no rows, still gives a new empty list.
	 */
	private List<UserToDoView> getFinalApprovalTodoList(List<UserToDoView> approverToDoList)
	{
		List<UserToDoView> approverToDoListActual = new ArrayList<UserToDoView>();
		if (CollectionUtils.checkForValue(approverToDoList))
		{
    		for (UserToDoView userToDoView : approverToDoList)
            {
    			String docVerID = userToDoView.getDocVersionID();
    			boolean existsInFinalList = false;
    			String[] approvalIdentity = { userToDoView.getGroupID(), userToDoView.getGroupName(), userToDoView.getGroupIsRoleFlag() };
    			// Linear scan over the rows kept so far, so the grouping costs quadratic time in
    			// the number of approval rows.
    			for (UserToDoView userToDoViewTemp : approverToDoListActual)
                {
    				String docVerIDtemp = userToDoViewTemp.getDocVersionID();
    				if(docVerIDtemp.equalsIgnoreCase(docVerID))
    				{
    					existsInFinalList = true;
    					Vector<String[]> appIdentities = userToDoViewTemp.getApproverIdentities();
    					// The identity is appended to the kept row's vector in place. The setter
    					// call then stores that same vector back.
    					appIdentities.add(approvalIdentity);
    					userToDoViewTemp.setApproverIdentities(appIdentities);
    					break;
    				}
                }
    			if(!existsInFinalList)
    			{
    				// Only the first row for a version is kept, so the thumbnail URL is built once
    				// per document version from its doc and version IDs.
    				String thumbnailURL = "DocumentGetThumbnailData.jsp?docid=" + userToDoView.getDocID()
                            + "&docverid=" + userToDoView.getDocVersionID()
                            + "&forcethumbnail=true";

    				userToDoView.setThumbnailUrl(thumbnailURL);
    				
    				Vector<String[]> appIdentity = new Vector<String[]>();
    				appIdentity.add(approvalIdentity);
    				userToDoView.setApproverIdentities(appIdentity);
    				
    				approverToDoListActual.add(userToDoView);
    			}
            }
		}
		return approverToDoListActual;
	}
	
	/**
	 * Enriches and sorts both work lists, then produces a merged order of type/index pairs for the
	 * writer. Type 1 points into approvals and type 2 into the task list. For example, with
	 * approvals A0, A1 and one task T0, where A0 sorts before T0 and T0 before A1, the result is
	 * (1,0), (2,0), (1,1). pageListInfo stays null when there are no approvals.
	 */
	private String mergeToDoWork(AppContext ctx, AccessControlObject aco, boolean asJSON, boolean includeRootElements, List<UserToDoView> approvals, Pair<Integer, Vector<ProjectWcTaskView>> tasks, short sortingCode) throws SQLException, Exception
	{
		boolean hasTasks = (tasks != null && CollectionUtils.checkForValue(tasks.getRight()));
		boolean hasApprovals = CollectionUtils.checkForValue(approvals);
		User currentUser = new UserDB().loadSimpleUserInfoById(ctx, aco.getUserId());
		
		Vector<User> docOwnerList = new Vector<User>();
		Map<String, List<Triplet<Boolean, String, Properties>>> pageListInfo = null;
		if (hasApprovals)
		{
			// A set, so each author is loaded once however many approval rows they wrote.
			Set<String> docOwnerTable = new HashSet<String>();
			
			for (UserToDoView userToDoView : approvals)
			{
				if (IdGenerator.isIDFormat(userToDoView.getAuthorID()))
				{
					docOwnerTable.add(userToDoView.getAuthorID());
                }
				
				// Rows whose group ID is not a valid ID get the current user as their approver
				// user. Group rows are left for the writer to resolve through their identities.
				if (IdGenerator.isIDFormat(userToDoView.getGroupID()) == false)
				{
					userToDoView.setApproverUser(currentUser);
				}
			}
			
			new UserMgrDB().loadSpecifiedUserList(ctx, new Vector<String>(docOwnerTable), docOwnerList);
			if (CollectionUtils.checkForValue(docOwnerList))
			{
				for (UserToDoView userToDoView : approvals)
				{
					for (User docOwner : docOwnerList)
					{
						// Objects.equals tolerates a missing author ID on either side; such rows
						// simply get no author user.
						if (Objects.equals(docOwner.getObjectID(), userToDoView.getAuthorID()))
						{
							userToDoView.setAuthorUser(docOwner);
							break;
						}
					}
				}
			}
			
			pageListInfo = generatePageListInfo(aco, approvals);
		}
		
		// Falls back to an empty list, so the sort and tail loops below also work when tasks is
		// null.
		List<ProjectWcTaskView> taskList = (hasTasks) ? tasks.getRight() : new ArrayList<ProjectWcTaskView>();
		
		int approvalRunner = 0;
		int taskRunner = 0;
		
		// Both lists must be sorted with the same sorting code before the merge, or the merged
		// order stops being sorted.
		new ApprovalComparator(sortingCode).sortApprovals(approvals);
		new TaskComparator(sortingCode).sortTask(taskList);
		
		List<Pair<Short, Integer>> mergedIndexList = new ArrayList<Pair<Short, Integer>>();
		if (hasTasks && hasApprovals)
		{
			MyWorkComparator comparator = new MyWorkComparator(sortingCode);
			while (approvalRunner < approvals.size() && taskRunner < taskList.size())
			{
				UserToDoView approval = approvals.get(approvalRunner);
				ProjectWcTaskView taskView = taskList.get(taskRunner);
				
				// On a tie (compare returns 0) the approval goes first, so equal keys always put
				// approvals ahead of tasks.
				if (comparator.compare(approval, taskView) <= 0)
				{
					mergedIndexList.add(new Pair<Short, Integer>((short) 1, approvalRunner));
					approvalRunner++;
				}
				else
				{
					mergedIndexList.add(new Pair<Short, Integer>((short) 2, taskRunner));
					taskRunner++;
				}
			}
		}
		
		// After the two-pointer loop, at most one list still has entries left. These tails also
		// cover the case where only one kind of work exists, because then the loop never ran.
		for (int i = approvalRunner; i < approvals.size(); i++)
		{
			mergedIndexList.add(new Pair<Short, Integer>((short) 1, i));
		}
		for (int i = taskRunner; i < taskList.size(); i++)
		{
			mergedIndexList.add(new Pair<Short, Integer>((short) 2, i));
		}
		
		ValueData globalOpts = loadGlobalOptions(ctx, aco);
		
		// The original tasks pair, which may be null, is passed along with the has-flags so the
		// writer can tell whether a task section exists.
		MyWorkUtil util = (asJSON) ? new MyWorkJSONUtil(hasApprovals, hasTasks) : new MyWorkXMLUtil(hasApprovals, hasTasks);
		
		return util.getAsString(pageListInfo, docOwnerList, approvals, tasks, mergedIndexList, includeRootElements, globalOpts);
	}
	
	/**
	 * Builds the option flags the client needs to show approval controls, each stored as "1" or
	 * "0".
	 */
	private ValueData loadGlobalOptions(AppContext ctx, AccessControlObject aco) throws SQLException, Exception
	{
		ValueData map = new ValueData();
		
		//This option is a super admin setting and is stored in the DB.
		boolean allowApprovalOutsideViewer = true;
		ProfileDefaultDB _profileDefDB = new ProfileDefaultDB();
		String allowApprovalOutsideViewerDBFlag = _profileDefDB.loadKey(ctx, "WC_HIDE_APPROVAL_OUTSIDE_VIEWER");		
		// An absent key or the value "0" means approval outside the viewer is allowed. Any other
		// stored value, such as "1", turns the flag to "0".
		allowApprovalOutsideViewer = (allowApprovalOutsideViewerDBFlag == null || allowApprovalOutsideViewerDBFlag.equals("0"));		
		map.setValue(SECURITY_ALLOW_APPROVAL_OUTSIDE_VIEWER, (allowApprovalOutsideViewer) ? "1" : "0");
		
		//These settings are maintained in the ElectronicSignatureSettings class.
		ElectronicSignatureSettings approvalSignatureSettings = approvalBean.getSignatureSettingsLocal(aco);
		boolean isRequirePWRevalidationOnApproval = false;
		boolean isRequireUserNameRevalidationOnApproval = false;
		boolean allowBrowserAutocomplete = true;
		
		// Without signature settings the defaults apply: no password or user name revalidation,
		// and browser autocomplete allowed.
		if (approvalSignatureSettings != null)
		{
			isRequirePWRevalidationOnApproval = approvalSignatureSettings.isPasswordRequired();
			isRequireUserNameRevalidationOnApproval = approvalSignatureSettings.isUserNameRequired();
			allowBrowserAutocomplete = approvalSignatureSettings.isAutoCompleteEnabled();
		}	
		
		// Set the value in map
		map.setValue(SECURITY_REVALIDATE_PW_ON_APPROVAL, (isRequirePWRevalidationOnApproval) ? "1" : "0");
		map.setValue(SECURITY_REVALIDATE_USER_NAME_ON_APPROVAL, (isRequireUserNameRevalidationOnApproval) ? "1" : "0");
		map.setValue(ALLOW_BROWSER_AUTOCOMPLETE, (allowBrowserAutocomplete) ? "1" : "0");
		
		//Adding this flag to make sure whether reasons for rejection got configured or not.
		map.setValue("reasonsForRejectionEnabled", ProfileDefaultDB.getCachedProfileDefault().isReasonsForRejectionListConfigured() ? "1" : "0");
		return map;
	}
	
	/**
	 * For each matching document version, builds a list of (isGroupApprover, approverID,
	 * page-count properties) entries, one per identity gathered by getFinalApprovalTodoList.
	 */
	private Map<String, List<Triplet<Boolean, String, Properties>>> generatePageListInfo(AccessControlObject aco, List<UserToDoView> approvalList)
	{
		Map<String, List<Triplet<Boolean, String, Properties>>> result = new HashMap<String, List<Triplet<Boolean, String, Properties>>>();
		
		for (UserToDoView userToDoView : approvalList)
        {
			// Only rows with this exact document type ID get page-list info. All others are
			// skipped and have no key in the map.
			if (userToDoView.getDocTypeID().equalsIgnoreCase("00001_0000000014"))
			{
				Vector<String[]> approvers = userToDoView.getApproverIdentities();
				// The map is keyed by document version, so the list for a version is created once
				// and filled by that row's identities.
				if (result.containsKey(userToDoView.getDocVersionID()) == false)
				{
					result.put(userToDoView.getDocVersionID(), new ArrayList<Triplet<Boolean, String, Properties>>());
				}
				
				for (int j = 0; j < approvers.size(); j++)
	            {
					String[] approver = approvers.elementAt(j);
					String groupID = approver[0];
					Properties props = null;
					String approverID = null;
					boolean isGroupApprover;
					// A valid group ID means the pages are counted for the group. Otherwise they
					// are counted for the authenticated user, whose ID is also recorded as the
					// approver.
					if (IdGenerator.isIDFormat(groupID))
					{
						props = pageListBean.getNrOfPagesToApprove(aco.getEncryptedValue(), userToDoView.getDocID(), null, groupID);
						approverID = groupID;
						isGroupApprover = true;
					}
					else
					{
						props = pageListBean.getNrOfPagesToApprove(aco.getEncryptedValue(), userToDoView.getDocID(), aco.getUserId(), null);
						approverID = aco.getUserId();
						isGroupApprover = false;
					}
					
					result.get(userToDoView.getDocVersionID()).add(new Triplet<Boolean, String, Properties>(isGroupApprover, approverID, props));
	            }
			}
        }
		
		return result;
	}
	
	/**
	 * Loads the direct approval rows for ApprovalUserID, optionally narrowed by project and
	 * document version. It marks rows the caller cannot view and returns null, not an empty list,
	 * when nothing is found. Exceptions are logged and wrapped with a tag for their type.
	 */
	private List<UserToDoView> loadApproverToDoList(AppContext ctx, AccessControlObject aco, String ApprovalUserID, short sortingCode,
													short filterCode, boolean onlyActiveProjects, String projectID, String docVersionID)
		throws WebCenterRemoteException
	{
		if(!IdGenerator.isIDFormat(ApprovalUserID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid ApprovalUserID id parameter");

		List<UserToDoView> utdList = new ArrayList<UserToDoView>();
		
		try
		{		
			UserToDoMgrDB.loadUserToDoListExt(	ctx,
												ApprovalUserID,
												utdList, 
												sortingCode, 
												filterCode, 
												onlyActiveProjects,
												projectID,
												docVersionID);
								
			// Permission checks only flag rows; no row is removed here.
			checkViewPermissionsForUTDList(aco, utdList);
			
			return (CollectionUtils.checkForValue(utdList)) ? utdList : null;
		}
		catch (IllegalArgumentException ex)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadApproverToDoList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,ex);
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadApproverToDoList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadApproverToDoList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,ex);
		}
	}
	
	/**
	 * Requires the task management licence. It loads the owner's sorted tasks, limited to
	 * maxItems, and optionally filters them by document version. When filtered, the pair's count
	 * is reset to the filtered size; for example, 10 loaded tasks of which 3 are linked to the
	 * version become Pair(3, those 3).
	 */
	private Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoSortedList(AppContext ctx, String ownerId,
																					  short sortingCode, short filterCode, boolean only_active_projects,
																					  int maxItems, boolean include_created_tasks, String projectID, String docVersionID)
		throws WebCenterRemoteException
	{
		if(!IdGenerator.isIDFormat(ownerId))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Owner User ID parameter" );

		try
		{
			_setupUtil.validateTaskManagementLicense();
			
			Pair<Integer, Vector<ProjectWcTaskView>> result = new ProjectWcTaskMgrDB()
					.loadProjectWcTasksTodoListSorted(ctx, ownerId, null, include_created_tasks,
											   only_active_projects, sortingCode, filterCode, maxItems, projectID);
			if (IdGenerator.isIDFormat(docVersionID))
			{
				Vector<ProjectWcTaskView> filteredList = filterTasksOnDocumentVersionID(ctx, result.getRight(), docVersionID);
				result = new Pair<Integer, Vector<ProjectWcTaskView>>(filteredList.size(), filteredList);
			}
			return result;
		}
		catch (IllegalArgumentException ex)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWcTasksTodoSortedList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWcTasksTodoSortedList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch(WebCenterRemoteException ex)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWcTasksTodoSortedList", ex);
			throw ex;
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectWcTasksTodoSortedList", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
	}

    /**
     * Builds the approvals of targetApproverUserID that sourceUserID may act on. It loads the
     * target's rows with filter code 2, then keeps only role-group rows whose project and role
     * pair appears in the assignments the two users share. The list is cleared when no shared
     * assignments load, and left as loaded when the first load returns false.
     */
    private List<UserToDoView> loadIndirectApproverToDoList(AppContext ctx, AccessControlObject aco, String sourceUserID, String targetApproverUserID, 
    		short sortingCode, boolean onlyActiveProjects, String projectID, String docVersionID)
    	throws WebCenterRemoteException
    {
    	if(!IdGenerator.isIDFormat(sourceUserID))
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Source User ID parameter");
    		
		if(!IdGenerator.isIDFormat(targetApproverUserID))
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Target Approver User ID parameter" );
		
		try
		{
			List<UserToDoView> utdList = new ArrayList<UserToDoView>();
	
			if(UserToDoMgrDB.loadUserToDoListExt(ctx, targetApproverUserID, utdList, sortingCode, (short) 2, onlyActiveProjects, projectID, docVersionID))
			{
				Vector<Pair<String, String>> projectRoleSharedList = new Vector<Pair<String, String>>();
				if(new UserToDoMgrDB().loadAllGroupRoleAssignmentsForIndirectAssignee(ctx, sourceUserID, targetApproverUserID, projectRoleSharedList))
				{
					// Walks backwards so that removing index i-1 never shifts an entry not yet
					// visited.
					for(int i=utdList.size(); i>=1; i--)
					{
						UserToDoView curUTD = utdList.get(i-1);
						
						String approverGroupID = curUTD.getGroupID();
						// Rows without a group, or whose group flag is "0", are dropped; only
						// role-based rows can be shared.
						if(!StringUtils.checkForValue(curUTD.getGroupID())||curUTD.getGroupIsRoleFlag().equals("0"))
						{
							utdList.remove(i-1);
							continue;
						}
						
						String curProjectID = curUTD.getProjecID();
						Pair<String, String> curApproverProjectRolePair = new Pair<String, String>(curProjectID, approverGroupID);
						// The pair is built as (project ID, group ID) to match the order of the
						// entries in projectRoleSharedList.
						if(!projectRoleSharedList.contains(curApproverProjectRolePair))
						{
							utdList.remove(i-1);
						}
					}
					// Runs only on the rows that survive the filtering, so permission lookups are
					// not spent on rows already dropped.
					checkViewPermissionsForUTDList(aco, utdList);
				}
				else
					utdList.clear();
			}
			return utdList;
		}
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
    }
    
    /**
     * Task counterpart of loadIndirectApproverToDoList. It loads the target's tasks with filter
     * code 2 and keeps only tasks owned by a role that the source and target share in the task's
     * project. The document version filter is applied only after that pruning. A null or empty
     * load is returned as is, and having no shared assignments yields Pair(0, empty).
     */
    private Pair<Integer, Vector<ProjectWcTaskView>> loadIndirectProjectWcTasksTodoSortedList(AppContext ctx, String userIdentity,
    		String sourceUserID, String targetIndirectAssigneeUserID, boolean include_created_tasks,
    		boolean only_active_projects, short sortingCode, int maxItems, String projectID, String docVersionID)
    	throws WebCenterRemoteException
    {
    	if(!IdGenerator.isIDFormat(sourceUserID))
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Source User ID parameter");

    	if(!IdGenerator.isIDFormat(targetIndirectAssigneeUserID))
    		throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Target Indirect Assignee User ID parameter" );
		
		try
		{
			_setupUtil.validateTaskManagementLicense();
			
			Pair<Integer, Vector<ProjectWcTaskView>> tasks = new ProjectWcTaskMgrDB()
			.loadProjectWcTasksTodoListSorted(ctx, targetIndirectAssigneeUserID, null, include_created_tasks,
					only_active_projects, sortingCode, (short) 2, maxItems, projectID);
			
			if(tasks == null || !CollectionUtils.checkForValue(tasks.getRight()))
			{
				return tasks;
			}
			
			Vector<Pair<String, String>> projectRoleSharedList = new Vector<Pair<String,String>>();
			
			if(new UserToDoMgrDB().loadAllGroupRoleAssignmentsForIndirectAssignee(ctx, sourceUserID, targetIndirectAssigneeUserID, projectRoleSharedList))
			{
				Vector<ProjectWcTaskView> completeProjTaskList = tasks.getRight();
				// Reverse iteration keeps the indexes of unvisited tasks stable while entries are
				// removed from the same vector.
				for(int i=completeProjTaskList.size(); i>=1; i--)
				{
					ProjectWcTaskView curProjTask = completeProjTaskList.get(i-1);
					
					boolean curTaskOwnerIsRole = curProjTask.isOwnerRole();
					if(!curTaskOwnerIsRole)
					{
						completeProjTaskList.remove(i-1);
					}
					else
					{
						String curProjectID = curProjTask.getProjectID();
						Pair<String, String> curApproverProjectRolePair = new Pair<String, String>(curProjectID, curProjTask.getOwnerID());
						if(!projectRoleSharedList.contains(curApproverProjectRolePair))
						{
							completeProjTaskList.remove(i-1);
						}
					}
				}
				if (IdGenerator.isIDFormat(docVersionID))
				{
					completeProjTaskList = filterTasksOnDocumentVersionID(ctx, completeProjTaskList, docVersionID);
				}
				// The count is rebuilt from the pruned list, so it no longer reflects the
				// maxItems-limited total from the database.
				tasks = new Pair<Integer, Vector<ProjectWcTaskView>>(completeProjTaskList.size(), completeProjTaskList);
			}
			else
				tasks = new Pair<Integer, Vector<ProjectWcTaskView>>(0,new Vector<ProjectWcTaskView>());
			
			return tasks;
		}
		catch (IllegalArgumentException ex)
		{
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		}
		catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, ex.getMessage(), ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}    	
    }
    
    /**
     * Keeps, in their original order, only the tasks whose object ID is among the task IDs linked
     * to the document version. The ID list is searched linearly for each task. The result is
     * always a new Vector, even when nothing matches.
     */
    private Vector<ProjectWcTaskView> filterTasksOnDocumentVersionID(AppContext ctx, Vector<ProjectWcTaskView> taskList, String docVersionID) throws SQLException, Exception
    {
    	List<ProjectWcTaskDoc> tasksForDocument = new ProjectWcTaskMgrDB().loadTasksForDocVersion(ctx, docVersionID);
		List<String> taskIdsForDocument = tasksForDocument.stream().map(taskForDoc -> taskForDoc.getTaskID()).collect(Collectors.toList());
		List<ProjectWcTaskView> filteredList = taskList.stream().filter(projectWcTask -> {
			String taskID = projectWcTask.getObjectID();
			return taskIdsForDocument.contains(taskID) ? true : false;
		}).collect(Collectors.toList());			
		Vector<ProjectWcTaskView> result = new Vector<>();
		result.addAll(filteredList);
		return result;    	
    }
    
    /**
     * Queues one permission fetch per row on a shared FetchHandler and runs them all together in
     * loadAllAndGet. A row is marked not accessible when the fetched permission is null or lacks
     * view, or when the fetch fails with a WebCenterRemoteException. Other fetch errors are
     * converted to tagged WebCenterRemoteExceptions and bubbled into fetchResult.
     */
    private void checkViewPermissionsForUTDList(AccessControlObject aco, List<UserToDoView> utdList)
    {
		if (CollectionUtils.checkForValue(utdList))
		{
			FetchHandler fh = new FetchHandler();

			// The same fetchResult is the bubble target for every per-row error handler and is the
			// value passed to loadAllAndGet, which ties the errors to the final load.
			final FetchResult<Void> fetchResult = FetchResult.nop();

			for (final UserToDoView curUTDObject : utdList)
			{
				final String curDocumentID = curUTDObject.getDocID();
				_setupUtil.getDocPermission(fh, aco, curDocumentID).errorsHandle(new FetchErrorHandler()
				{
					@Override
					public void handleError(final Exception ex)
					{
						FetchResult.nop().errorsBubbleTo(fetchResult).consume(new FetchConsumer<Void>()
						{
							@Override
							public void withResult(Void item) throws Exception
							{
								// Rethrowing the captured exception lets the catch clauses sort it
								// by type. An access error only flags the row, while SQL and other
								// errors become tagged exceptions.
								try
								{
									throw ex;
								}
								catch (WebCenterRemoteException e)
								{
									_logger.log(Level.WARNING, "Permission denied: Document (ID: " + curDocumentID + ") is not accessible to the current User accessing indirect Approvals ToDo list.");
									curUTDObject.setIsCurUserAllowedAccess(false);
								}
								catch (SQLException e)
								{
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
								}
								catch (Exception e)
								{
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
								}
							}
						});
					}
				}).consume(new FetchConsumer<Permission>()
				{
					@Override
					public void withResult(Permission curDocPerm) throws Exception
					{
						if (curDocPerm == null || !curDocPerm.isView())
						{
							_logger.log(Level.WARNING, "Permission denied: Document (ID: " + curDocumentID + ") is not accessible to the current User accessing indirect Approvals ToDo list.");
							curUTDObject.setIsCurUserAllowedAccess(false);
						}
					}
				});
			}
			// Runtime exceptions, which include WebCenterRemoteException because it is thrown here
			// without any throws declaration, propagate to the caller. Checked exceptions from the
			// load end in the empty catch.
			try
			{
	            fh.loadAllAndGet(fetchResult);
            }
			catch (RuntimeException e)
			{
	            throw e;
            }
			catch (Exception e1)
			{
            }
		}
    }
    
    /**
     * Attaches loaded owner and previous owner objects to each task that has a valid ID and is not
     * yet loaded, then loads role assignments for the whole list in one call.
     */
    private void loadTaskListOwners(AppContext ctx, List<ProjectWcTaskView> taskList) throws SQLException
    {
    	// One cache serves both current and previous owners, keyed by user ID, so a user who
    	// appears in either role is loaded once per call.
    	Map<String, ProjectWCTaskOwner> ownerCache = new HashMap<String, ProjectWCTaskOwner>();
    	ProjectWcTaskMgrDB projectWcTaskMgr = new ProjectWcTaskMgrDB();
    	for (ProjectWcTaskView taskView : taskList)
		{
    		String ownerID = taskView.getOwnerID();
    		String previousOwnerID = taskView.getPreviousOwnerID();
    		if (IdGenerator.isIDFormat(ownerID) && !taskView.getTaskOwner().isLoaded())
    		{
    			ProjectWCTaskOwner owner = ownerCache.get(ownerID);
    			if (owner == null)
    			{
    				owner = projectWcTaskMgr.loadTaskOwner(ctx, taskView);
    				ownerCache.put(ownerID, owner);
    			}
    			// Each view gets its own clone rather than the cached instance, so changes to one
    			// task's owner do not reach other tasks with the same owner.
    			taskView.setTaskOwner(owner.clone());
    		}
    		
    		if (IdGenerator.isIDFormat(previousOwnerID) && !taskView.getPreviousTaskOwner().isLoaded())
    		{
    			ProjectWCTaskOwner previousOwner = ownerCache.get(previousOwnerID);
    			if (previousOwner == null)
    			{
    				previousOwner = projectWcTaskMgr.loadPreviousOwner(ctx, taskView);
        			ownerCache.put(previousOwnerID, previousOwner);
    			}
    			taskView.setPreviousTaskOwner(previousOwner.clone());
    		}
		}
    	
    	projectWcTaskMgr.loadRoleAssignmentsForTaskViewList(ctx, taskList);
    }
	
	//---------------------------
	// deprecated methods
	//---------------------------
    
	@Override
	@Deprecated
	@WCRUser
	public Pair<Integer, Vector<ProjectWcTaskView>> loadProjectWcTasksTodoSortedListForSDK(String UserIdentity, String ownerId,
																		   short sortingCode, short filterCode, boolean only_active_projects,
																		   int maxItems, boolean include_created_tasks)
	{
		try
		{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			
			return loadProjectWcTasksTodoSortedList(ctx, ownerId, sortingCode, filterCode, only_active_projects, maxItems, include_created_tasks, null, null);
		}
		catch(SQLException e)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadProjectwcTasksTodoSortedListForSDK", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}
	}
	
	/**
	 * Deprecated SDK wrapper that loads direct approvals without project or version filters. Like
	 * loadApproverToDoList, it returns null when there are no rows.
	 */
	@Deprecated
	public List<UserToDoView> loadApproverToDoListForSDK(String userIdentity, String ApprovalUserID, short sortingCode, short filterCode, boolean onlyActiveProjects)
	{		
		try
		{
			_setupUtil.setupWebCenterContext();
			AppContext ctx = _setupUtil.getWebCenterContext();
			
			// The caller is authenticated here, before the load, so loadApproverToDoList can run
			// its permission checks against that identity.
			return loadApproverToDoList(ctx, AccessControlMgr.getInstance().authenticate(userIdentity), ApprovalUserID, sortingCode, filterCode, onlyActiveProjects, null, null);
		}
		catch(SQLException e)
		{
			_logger.log(Level.SEVERE, "MyWorkTMBean:loadApproverToDoListForSDK", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		finally
		{
			_setupUtil.releaseConnections();
		}		
	}
}
