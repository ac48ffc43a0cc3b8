/*
 * Works out who may see, create and manage discussion threads, and caches the database lookups
 * this needs for the life of one manager instance. A thread is first resolved into one or more
 * contexts by getThreadContextListImpl: a project, each project that holds a document, a task's
 * project, or a global context. Each context then gets a DiscussionPermissions subclass chosen by
 * thread type, which calls back here for admin flags, group membership, projects and participants.
 * Every cache is a plain map filled on first lookup, and nothing in this class removes entries, so
 * a long-lived instance keeps showing the data as it was first read.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.UserInGroupDB;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.Iterables;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DiscussionPermissionManager
{
  /**
   * Context passed to every database call made by this manager and by the permission objects that
   * read it through getAppContext.
   */
  AppContext ctx;
  ProjectMgrDB projectMgrDB = new ProjectMgrDB();
  DiscussionParticipantMgrDB participantMgrDB = new DiscussionParticipantMgrDB();
  /**
   * Per-user admin flag filled by isAdmin, so each user costs at most one admin query per manager.
   */
  Map<String, Boolean> isAdmin = new HashMap<>();
  
  public DiscussionPermissionManager(AppContext ctx)
  {
    this.ctx = ctx;
  }
  
  /**
   * Built lazily by getProjectPermission; each project id maps to one shared ProjectPermissions.
   */
  Map<String,ProjectPermissions> projectPermissionsObjects;
  
  /**
   * Keyed by thread object id; holds every context of the thread before any project or template
   * filtering is applied.
   */
  Map<String,List<DiscussionThreadContext>> threadContextList;
  Map<DiscussionThreadContext, DiscussionContextPermissions> contextMapping;
  Map<String,DiscussionPermissions> discussionPermissions;
  
  /**
   * Group and member caches are created on first use by getGroupsForUser and getMembersForGroup.
   */
  Map<String,List<String>> groupsForUser;
  Map<String,List<String>> membersForGroup;

  /**
   * Filled by getParticipantObjectsForUsers and exposed through getUserCache, so later lookups for
   * the same user id skip the batch load.
   */
  Map<String,DiscussionParticipant> userCache = new HashMap<>();
  Map<String,Project> projectCache = new HashMap<>();
  /**
   * Document id to each project holding it plus that project's folder id, which may be null;
   * filled by getProjectsForDocument.
   */
  Map<String, List<Pair<Project, String>>> documentToProjectAndFolders = new HashMap<>();
  Map<String,Project> taskToProject = new HashMap<>();
  
  public AppContext getAppContext()
  {
    return ctx;
  }
  
  public Map<String,DiscussionParticipant> getUserCache()
  {
    return userCache;
  }
  
  
  /**
   * Returns one shared DiscussionContextPermissions per context; reuse of an existing entry relies
   * on DiscussionThreadContext equality and hash code, since the context object itself is the map
   * key.
   */
  protected DiscussionContextPermissions getPermissionsForContext(DiscussionThreadContext context)
  {
    if(contextMapping==null)
      contextMapping = new HashMap<>();
    
    if(!contextMapping.containsKey(context))
    {
      contextMapping.put(context, new DiscussionContextPermissions(this, context));
    }
    
    return contextMapping.get(context);
  }
  
  
  /**
   * Loads the user's groups once and caches only their object ids; if the query throws, nothing is
   * stored and the next call queries again.
   */
  Collection<String> getGroupsForUser(String userId) throws SQLException
  {
    if(groupsForUser==null)
      groupsForUser = new HashMap<>();
    
    if(!groupsForUser.containsKey(userId))
    {
      Vector<Group> groupList = new Vector<>();
      new UserDB().loadFilteredGroupList(ctx, userId, null, groupList);
      List<String> groupIds = new ArrayList<>(groupList.size());
      for(Group group : groupList)
        groupIds.add(group.getObjectID());
      
      groupsForUser.put(userId, groupIds);
    }
      
    
    return groupsForUser.get(userId);
  }
  
  
  /**
   * Caches the user ids of a group's members; a group with no members is cached as an empty list,
   * so it is not queried again.
   */
  Collection<String> getMembersForGroup(String groupId) throws SQLException
  {
    if(membersForGroup==null)
      membersForGroup = new HashMap<>();
    
    if(!membersForGroup.containsKey(groupId))
    {
      Vector<UserInGroup> usersInGroup = new Vector<>();
      List<String> memberIds = new ArrayList<>();
      new UserInGroupDB().loadByGroupID(ctx, groupId, usersInGroup, null, false, false, false);
      if(usersInGroup!=null)
      {
        for(UserInGroup uig : usersInGroup)
        {
          memberIds.add(uig.getUserID());
        }
      }
      membersForGroup.put(groupId, memberIds);
    }
      
    
    return membersForGroup.get(groupId);
  }
  
  
  
  
  
  /**
   * Creates the ProjectPermissions for a project on first request and returns that same object
   * afterwards, so state it gathers is shared by all callers of this manager.
   */
  protected ProjectPermissions getProjectPermission(String projectId)
  {
    if(projectPermissionsObjects==null)
      projectPermissionsObjects = new HashMap<>();
    if(!projectPermissionsObjects.containsKey(projectId))
      projectPermissionsObjects.put(projectId, new ProjectPermissions(this, projectId));
    
    return projectPermissionsObjects.get(projectId);
  }


  public List<DiscussionThreadContext> getThreadContextList(DiscussionThread thread, String projectId) throws IllegalArgumentException, SQLException, Exception {
    return getThreadContextListImpl(thread, projectId, true);
  }
  
  public List<DiscussionThreadContext> getThreadContextList(DiscussionThread thread, String projectId, boolean includeTemplates) throws IllegalArgumentException, SQLException, Exception {
    return getThreadContextListImpl(thread, projectId, includeTemplates);
  }
  
  /**
   * The full context list is built once per thread id, whatever projectId and includeTemplates
   * are, and the filter at the end runs on every call, so different filters never trigger a
   * reload.
   */
  private List<DiscussionThreadContext> getThreadContextListImpl(DiscussionThread thread, String projectId, boolean includeTemplates) throws IllegalArgumentException, SQLException, Exception {
    
    if(threadContextList==null)
      threadContextList = new HashMap<>();
    if(!threadContextList.containsKey(thread.getObjectID()))
    {
      List<DiscussionThreadContext> contextList = new ArrayList<>(1);
      if(thread.getThreadContextType()==DiscussionThread.ThreadContextType.PROJECT)
      {
        // A project that cannot be loaded still yields a context, with an empty name and not
        // marked as a template.
        Project project = getProjectData(thread.getContextObjID());
        String projectName = "";
        boolean isTemplate = false;
        if(project!=null)
        {
          projectName = project.getName();
          isTemplate = project.isTemplate();
        }
        contextList.add(new DiscussionThreadContext(thread, thread.getContextObjID(), projectName, isTemplate, null, null));
      }
      else if(thread.getThreadContextType()==DiscussionThread.ThreadContextType.DOCUMENT)
      {
        // One context per project that uses the document, each carrying the document id and the
        // folder found for that project.
        List<Pair<Project, String>> projectsAndFolders = getProjectsForDocument(thread.getContextObjID());
        for(Pair<Project, String> projAndFolder : projectsAndFolders)
        {
          contextList.add(new DiscussionThreadContext(
                  thread, 
                  projAndFolder.getLeft().getObjectID(),
                  projAndFolder.getLeft().getName(),
                  projAndFolder.getLeft().isTemplate(),
                  thread.getContextObjID(), 
                  projAndFolder.getRight()));
        }
      }
      else if(thread.getThreadContextType()==DiscussionThread.ThreadContextType.TASK)
      {
        // A task whose project cannot be found yields no context at all.
        Project proj = getProjectForTask(thread.getContextObjID());
        if(proj!=null)
        {
          contextList.add(new DiscussionThreadContext(
                  thread, 
                  proj.getObjectID(),
                  proj.getName(),
                  proj.isTemplate(),
                  null, 
                  null));
        }
      }
      else if(thread.getThreadContextType()==DiscussionThread.ThreadContextType.GLOBAL)
      {
        // Global threads get a single context with no project, so any non-null projectId filter
        // removes it.
        contextList.add(new DiscussionThreadContext(thread, null, null, false, null, null));
      }
      threadContextList.put(thread.getObjectID(), contextList);
    }
    // Example: with projectId "P1" and includeTemplates false, a document thread in P1 (normal)
    // and P2 (template) returns only the P1 context; with projectId null and includeTemplates true
    // it returns both.
    List<DiscussionThreadContext> result = new ArrayList<>();
    List<DiscussionThreadContext> all = threadContextList.get(thread.getObjectID());
    for(DiscussionThreadContext curContext : all)
      if((projectId == null || projectId.equals(curContext.getProjectId()) )&& (includeTemplates == true || curContext.isProjTemplate() == false))
        result.add(curContext);
        
    return result;
  }

 /**
  * Same filtered list, minus contexts the user cannot access; a fresh permissions object is built
  * for each context's project and is not cached.
  */
 public List<DiscussionThreadContext> getThreadContextListFilteredOnVisibility(DiscussionThread thread, String projectId, boolean includeTemplates, String userId) throws IllegalArgumentException, SQLException, Exception {
    List<DiscussionThreadContext> contexts = getThreadContextListImpl(thread, projectId, includeTemplates);
    List<DiscussionThreadContext> visibleContexts = new ArrayList<>();
    
    for(DiscussionThreadContext context : contexts)
    {
       DiscussionPermissions permissions = getDiscussionPermissions(thread, context.getProjectId());
       if(permissions.canUserAccessContext(userId))
          visibleContexts.add(context);
    }
    
    return visibleContexts;
  }

  
  /**
   * Loads the thread by id first and rejects an id that does not resolve to a stored thread before
   * building the permissions object.
   */
  public DiscussionPermissions getDiscussionPermissions(String threadId, String projectId) throws Exception{
    
    DiscussionThread thread = new DiscussionThread();
    new DiscussionThreadDB().load(ctx, threadId, thread);
    if(!thread.isLoaded()) {
      throw new IllegalArgumentException("Thread does not exist");
    }
    
    return getDiscussionPermissions(thread, projectId);
  }
  
  /**
   * Returns a new permissions object on every call, picked by the thread's context type; global
   * threads ignore projectId, and any other type falls back to the base DiscussionPermissions.
   */
  public DiscussionPermissions getDiscussionPermissions(DiscussionThread thread, String projectId) throws IllegalArgumentException, Exception
  {
    DiscussionPermissions permissions;
    switch(thread.getThreadContextType())
    {
      case PROJECT:
        permissions = new DiscussionPermissionsProject(this, thread, projectId);
        break;
      case DOCUMENT:
        permissions = new DiscussionPermissionsDocument(this, thread, projectId);
        break;
      case TASK:
        permissions = new DiscussionPermissionsTask(this, thread, projectId);
        break;
      case GLOBAL:
        permissions = new DiscussionPermissionsGlobal(this, thread);
        break;
      default:
        permissions = new DiscussionPermissions(this, thread, projectId);
    }

    return permissions;
  }
  
  
  /**
   * Caches the admin answer per user id; only the first call for a user hits the database.
   */
  public boolean isAdmin(String userId) throws SQLException
  {
    if(!isAdmin.containsKey(userId))
    {
      isAdmin.put(userId, new UserDB().isAdmin(ctx, userId));
    }
    return isAdmin.get(userId);
  }
  
  
  /**
   * Checks that the user may see the object a thread is attached to; global and any unlisted
   * context types pass without a check.
   */
  public  void validateThreadContextAccess(EjbSetup ejbSetup, String userIdentity, String contextObjID, DiscussionThread.ThreadContextType contextType) throws SQLException, Exception
  {
    switch(contextType)
    {
      case PROJECT:
        ejbSetup.validateProject(userIdentity, contextObjID,(short) 1);
        break;
      case DOCUMENT:
        ejbSetup.validateDocCombined(userIdentity, contextObjID,(short) 1);
        break;
      case TASK:
        // The task management license is checked before the task is loaded, and access is then
        // checked on the task's project rather than the task itself.
        ejbSetup.validateTaskManagementLicense();
        ProjectWcTaskView task = new ProjectWcTaskDB().loadTask(ctx, contextObjID);
        if(task!=null)
        {
          ejbSetup.validateProject(userIdentity, task.getProjectID(),(short) 1);
        }
        else
        {
          throw new SQLException("Could not find Task with ID: "+contextObjID);
        }
        break;
      default:
        //Nothing to check
    }
  }
  
   /**
    * Runs the context access check first, so a user without access fails there before any task
    * rule is evaluated.
    */
   public  void validateCreateThreadInContext(EjbSetup ejbSetup, String userIdentity, String contextObjID, DiscussionThread.ThreadContextType contextType) throws WebCenterRemoteException, Exception
  {
    this.validateThreadContextAccess(ejbSetup, userIdentity, contextObjID, contextType);
    if(contextType==DiscussionThread.ThreadContextType.TASK)
    {
      // Task threads also need an incomplete task in an active project, and then a task type with
      // discussions enabled; each failure raises its own permission error.
      if(!this.canModifyTaskDiscussions(contextObjID))
      {
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Cannot create thread on completed/readonly task");
      }
      if(!this.canCreateTaskDiscussion(contextObjID))
      {
        throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Cannot create thread when Discussions are disabled in the task type");
      }
    }
  }
    
    
  /**
   * Both overloads ask with a null project id, so the decision covers the thread as a whole and
   * not one project context.
   */
  public boolean canModifyParticipants(DiscussionThread thread, String userIdentity) throws SQLException, Exception {
    return getDiscussionPermissions(thread, null).canModifyParticipants(userIdentity);
  }
  
  public boolean canModifyParticipants(String discussionThreadID, String userIdentity) throws SQLException, Exception {
    return getDiscussionPermissions(discussionThreadID, null).canModifyParticipants(userIdentity);
  }

  /**
   * Completed tasks never allow changes; otherwise the answer is whether the task's project status
   * counts as active.
   */
  public boolean canModifyTaskDiscussions(String taskId) throws WebCenterRemoteException, Exception {
    ProjectWcTask task = new ProjectWcTask();
    new ProjectWcTaskDB().load(ctx, taskId, task);
    ProjectWcTaskMgrDB projectWcTaskMgrDB = new ProjectWcTaskMgrDB();
    if(!projectWcTaskMgrDB.isTaskCompleted(ctx, task))
    {
        return isProjectActive(task.getProjectID());
    }
    
    return false;
  }
  
  /**
   * Loads the task and then its task type; the answer is just the type's discussions-enabled flag.
   */
  public boolean canCreateTaskDiscussion(String taskId) throws WebCenterRemoteException, Exception {
    ProjectWcTask task = new ProjectWcTask();
    new ProjectWcTaskDB().load(ctx, taskId, task);
    
    WcTaskType taskType = new WcTaskType();
    String taskTypeID = task.getTaskTypeID();
    new WcTaskTypeDB().load(ctx, taskTypeID, taskType);
    
    return taskType.isDiscussionsEnabled();
  }
  
  /**
   * Reads the project's status id and returns the active flag of that custom status record.
   */
  private boolean isProjectActive(String projID) throws Exception {
    Project project = new Project();
    new ProjectDB().load(ctx, projID, project);

    CustomProjectStatus projectStatus = new CustomProjectStatus();
    new ProjectStatusesDB().load(ctx, project.getStatusID(), projectStatus);

    return projectStatus.isIsActive();
  }

  public void validateModifyParticipants(String userIdentity, String discussionThreadId) throws SQLException, Exception {
    if(!canModifyParticipants(discussionThreadId, userIdentity)) {
      throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only Discussion Owner, PM or Admin can modify Participants");
    }
  }

  /**
   * Validates that the user can access the thread.
   * 
   * @param userIdentity identity of the user
   * @param threadId thread id
   * @throws WebCenterRemoteException if access is denied
   */
  public void validateThreadAccess(String userIdentity, String threadId)
          throws WebCenterRemoteException, SQLException, Exception {

    // The identity string is turned into a user id before the check, because canAccess works with
    // user ids.
    String userId = EjbSetup.getAccessControlObject(userIdentity).getUserId();

    if (!getDiscussionPermissions(threadId, null).canAccess(userId)) {
      throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
    }
  }

  /**
   * Validates that the user can access the thread.
   * 
   * @param userIdentity identity of the user
   * @param thread thread
   * @throws WebCenterRemoteException if access is denied
   */
  public void validateThreadAccess(String userIdentity, DiscussionThread thread)
          throws WebCenterRemoteException, SQLException, Exception {
      
    String userId = EjbSetup.getAccessControlObject(userIdentity).getUserId();
    if (!getDiscussionPermissions(thread, null).canAccess(userId)) {
      throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED);
    }
  }
  
  /**
   * Delegates to the permissions object, which raises the error itself when the identity may not
   * add a message.
   */
  public void validateCanAddMessage(String userIdentity, DiscussionThread thread) throws WebCenterRemoteException, SQLException, Exception
  {
     getDiscussionPermissions(thread, null).validateAddMessagePermission(userIdentity);
  }

  
  public boolean canAccessThread(DiscussionThread thread, String userId) throws WebCenterRemoteException, SQLException, Exception {
      return getDiscussionPermissions(thread, null).canAccess(userId);
  }

  public void validateModifyParticipants(String userIdentity, DiscussionThread thread) throws SQLException, Exception {
    if(!canModifyParticipants(thread, userIdentity)) {
      throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Only Discussion Owner, PM or Admin can modify Participants");
    }
  }
  
  
  /**
   * Single-object form of the batch loader below.
   */
  void loadParticipants(DiscussionPermissions discussionPermissions, boolean includeMetaData) throws SQLException
  {
    ArrayList<DiscussionPermissions> list = new ArrayList<>();
    list.add(discussionPermissions);
    loadParticipants(list, includeMetaData);
  }

  /**
   * Only objects whose participants are not yet loaded trigger a query; when at least one needs
   * loading, setParticipants is still called on every object passed in.
   */
  void loadParticipants(Collection<DiscussionPermissions> permObjs, boolean includeMetaData) throws SQLException {
    Set<String> threadIds = new HashSet<>();
    for(DiscussionPermissions perm : permObjs)
      if(!perm.didLoadParticipants)
            threadIds.add(perm.thread.getObjectID());

    if(threadIds.size()>0)
    {
      // With metadata, participants are loaded with one query per permission object; without it,
      // one batched query covers all collected thread ids.
      if(includeMetaData)
      {
        for(DiscussionPermissions perm : permObjs)
          perm.setParticipants(participantMgrDB.loadDiscussionParticipants(ctx, perm.thread.getObjectID()), includeMetaData);
      }
      else
      {
        // A thread absent from the batched result gets null from the Hashtable lookup and is
        // passed on as null.
        Hashtable<String, List<DiscussionParticipant>> participantList = participantMgrDB.loadParticipantsForThreadList(ctx, threadIds);
        for(DiscussionPermissions perm : permObjs)
          perm.setParticipants(participantList.get(perm.thread.getObjectID()), includeMetaData);
      }
    }
  }
  

  /**
   * Pairs each thread view with a new permissions object; equal views in the list collapse to one
   * map entry.
   */
  private Map<DiscussionThreadView, DiscussionPermissions> linkToPermissions(List<DiscussionThreadView> threads, String projectId) throws IllegalArgumentException, Exception
  {
      Map<DiscussionThreadView, DiscussionPermissions> result = new HashMap<>();
      for(DiscussionThreadView threadview : threads)
          result.put(threadview, getDiscussionPermissions(threadview.getDiscussionThread(), projectId));
      return result;
  }
  
  

  
  /**
   * Admins and empty lists return the same list instance unfiltered; for others, participants are
   * loaded in one batch without metadata before each canAccess check, so filtering costs a fixed
   * number of participant queries.
   */
  public List<DiscussionThreadView> filterOnVisibility(List<DiscussionThreadView> sourceList, String projectId, String userId) throws WebCenterRemoteException, Exception
  {
    if(sourceList.size()==0 || this.isAdmin(userId)) //No need to filter list
      return sourceList;
    
    Map<DiscussionThreadView, DiscussionPermissions> permissions = linkToPermissions(sourceList, projectId);
    loadParticipants(permissions.values(), false);
    List<DiscussionThreadView> result = new ArrayList<>();
    for(DiscussionThreadView thread : sourceList)
      if(permissions.get(thread).canAccess(userId))
        result.add(thread);
      
    return result;
  }
  
  
  /**
   * Cache hits are added first, then the missing ids are loaded; the result order therefore does
   * not follow the input, unknown ids are simply absent, and a duplicated cached id appears twice.
   */
  public List<DiscussionParticipant> getParticipantObjectsForUsers(Collection<String> userIds)
  {
    List<DiscussionParticipant> participants = new ArrayList<>(userIds.size());
    Set<String> userIdsToLoad = new HashSet<>();
    for(String userId : userIds)
    {
      DiscussionParticipant participant = this.userCache.get(userId);
      if(participant!=null)
        participants.add(participant);
      else
        userIdsToLoad.add(userId);
    }
    
    if(userIdsToLoad.size()>0)
    {
      UserTMBean userTMBean = LocalBeanFinder.find(UserTMBean.class);
      // Ids are loaded in batches of at most 999; for example 2500 missing ids give batches of
      // 999, 999 and 502.
      for(List<String> ids : Iterables.partition(userIdsToLoad, 999)) {
       Set<User> users = userTMBean.loadUsersByIDsImpl(new HashSet<String>(ids));
       for(User user : users) {
         DiscussionParticipant participant = DiscussionParticipant.fromUser(user);
         participants.add(participant);
         this.userCache.put(participant.getUserID(), participant);
       }
      }
    }
    
    
    return participants;
  }
  
  
  /**
   * Throws a permission error when the profile default flag is exactly "1"; any other value,
   * including null, allows deletion.
   */
  public void validateGlobalDeleteOption() throws SQLException
  {
    ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
    ProfileDefault profileDefault = new ProfileDefault();
    profileDefaultDB.load(ctx, profileDefault);
    if("1".equals(profileDefault.getPharmaNoRemoveDiscussionMessagesThreads()))
    {
      throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "You do not have permission to delete messages or threads");
    }
  }
  
  // ---------- CACHE UTILS ----------
  
  
  protected Project getProjectData(String projectId) throws SQLException, Exception
  {
    // Caches a project only when the lookup returns exactly one result; otherwise null is returned
    // and the next call queries again.
    if(!projectCache.containsKey(projectId))
    {
      Vector<Project> projectList = new Vector<>();
      Vector<String> ids = new Vector<>();
      ids.add(projectId);
      projectMgrDB.loadProjectsWithIds(ctx, ids, projectList);
      
      if(projectList.size()==1)
        projectCache.put(projectId, projectList.get(0));
    }
    
    return projectCache.get(projectId);
  }
  
  /**
   * Returns the project and folder for the given document. If the document is added to multiple projects multiple entries are returned.
   * 
   * @param documentId
   * @throws SQLException
   * @throws Exception 
   */
  public List<Pair<Project,String>> getProjectsForDocument(String documentId) throws SQLException, Exception
  {
    // Loads the projects using the document and the document's folder rows once, then pairs each
    // project with a folder; results are cached per document id.
    if(!documentToProjectAndFolders.containsKey(documentId))
    {
      ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
      ProjectMgrDB pdm = new ProjectMgrDB();
      Vector<Project> projects = new Vector<>();
      pdm.loadProjectsUsingDocument(ctx, documentId, projects, true);

      Vector<ProjectDoc> projDocList = new Vector<>();
      projectDocMgrDB.loadFoldersByDocument(ctx, documentId, null, projDocList);

      List<Pair<Project, String>> result = new ArrayList<>();
      for (Project project : projects)
      {
        Pair<Project, String> projFolderCombo = null;
        //Search if there is a folder as well
        for(ProjectDoc projDoc : projDocList)
          if(projDoc.getProjectID().equals(project.getObjectID()))
            projFolderCombo = new Pair<>(project, projDoc.getFolderID());

        if (projFolderCombo == null)
          projFolderCombo = new Pair<>(project, null);

        result.add(projFolderCombo);
      }
      
      documentToProjectAndFolders.put(documentId, result);
    }
    
    return documentToProjectAndFolders.get(documentId);
  }
  
  
  protected Project getProjectForTask(String taskId) throws SQLException, Exception
  {
    // The project is resolved through getProjectData, so repeated lookups share the project cache
    // even when they come from different tasks.
    if(!taskToProject.containsKey(taskId))
    {
      ProjectWcTask task = new ProjectWcTask();
      if(new ProjectWcTaskDB().load(ctx, taskId, task))
      {
        return getProjectData(task.getProjectID());
      }
    }
    
    return taskToProject.get(taskId);
  }
}
