package com.dorviza.webcenter.mywork;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.ProjectWCTaskOwner;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.RoleAssignmentDataView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.xml.ProjectWcTaskViewXml;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON implementation of MyWorkUtil
 */
public class MyWorkJSONUtil extends MyWorkUtil {

    private static final Logger _logger = LogMgr.getLogger(MyWorkJSONUtil.class);

    /**
     * hasApprovals decides whether pagelistinfo is written. hasTasks decides whether taskCount is
     * written and tasks are read. When hasTasks is false the task list stays empty, so
     * mergedIndexList must then hold only approval entries or the task lookup goes out of range.
     */
    public MyWorkJSONUtil(boolean hasApprovals, boolean hasTasks) {
        super(hasApprovals, hasTasks);
    }

    /**
     * Builds the six-field user object shared by approvals, task owners and role assignments; the
     * user must not be null, since every field is read from it.
     */
    private JSONObject getUserJSON(User user) throws JSONException {
        JSONObject userJSON = new JSONObject();

        userJSON.put("name", user.getName());
        userJSON.put("first_name", user.getFirstName());
        userJSON.put("last_name", user.getLastName());
        userJSON.put("id", user.getObjectID());
        userJSON.put("email", user.getEmail());
        userJSON.put("is_active", user.isActiveUser());

        return userJSON;
    }

    /**
     * thumbnail_url is added only when checkForValue accepts the URL; approvals pass null here,
     * and tasks pass the project's thumbnail URL.
     */
    private JSONObject getProjectJSON(String projectName, String projectID, String projectThumbnailURL)
            throws JSONException {
        JSONObject project = new JSONObject();

        project.put("name", projectName);
        project.put("id", projectID);

        if (StringUtils.checkForValue(projectThumbnailURL)) {
            project.put("thumbnail_url", projectThumbnailURL);
        }

        return project;
    }

    /**
     * is_role lets the client tell a role from a plain group, since both are sent in this same
     * shape.
     */
    private JSONObject getGroupJSON(String groupName, String groupID, boolean isRole) throws JSONException {
        JSONObject group = new JSONObject();

        group.put("name", groupName);
        group.put("id", groupID);
        group.put("is_role", isRole);

        return group;
    }

    /**
     * Builds a work item with document, version_author and project objects, plus either a group or
     * a user approver.
     */
    private JSONObject getApprovalJSON(UserToDoView approval) throws WebCenterRemoteException {
        try {
            JSONObject workItem = new JSONObject();
            JSONObject document = new JSONObject();

            document.put("doc_name", approval.getDocName());
            document.put("doc_id", approval.getDocID());
            document.put("doc_version_id", approval.getDocVersionID());
            document.put("version_counter", approval.getDocVersionCounter());
            // The revision counter is sent as the value DocVersion.getRevisionLetter returns for
            // it, not as the raw counter.
            document.put("revision_counter", DocVersion.getRevisionLetter(approval.getDocRevisionCounter()));
            document.put("thumbnail", approval.getThumbnailUrl());
            document.put("is_viewable", DocTypeIdUtils.isViewableDocType(approval.getDocTypeID(), approval.getDocName()));

            // The due date is written as epoch milliseconds under duedate and left out when null.
            // Tasks use due_date instead, so clients read different keys for the two item types.
            if (approval.getDueDate() != null) {
                document.put("duedate", approval.getDueDate().getTime());
            }

            workItem.put("document", document);
            workItem.put("version_author", getUserJSON(approval.getAuthorUser()));
            workItem.put("project", getProjectJSON(approval.getProjectName(), approval.getProjecID(), null));

            // A group ID in valid ID format marks a group approval, written with is_role true only
            // when the flag is exactly "1" (Objects.equals copes with a null flag). Otherwise the
            // approver user is written under user.
            if (IdGenerator.isIDFormat(approval.getGroupID())) {
                workItem.put("group",
                        getGroupJSON(approval.getGroupName(), approval.getGroupID(),
                                Objects.equals("1", approval.getGroupIsRoleFlag())));
            } else {
                workItem.put("user", getUserJSON(approval.getApproverUser()));
            }

            // These keys still reach the output even though document was already put into
            // workItem, because JSONObject keeps the reference, not a copy.
            document.put("cond_approval_allowed", approval.getCondApprovalAllowed());
            document.put("stage_approver_id", approval.getStageApproverID());

            return workItem;
        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "MyWorkJSONUtil.getApprovalString");
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Writes only the two page counts, as the strings passed in.
     */
    private JSONObject getPageListApproverJSON(boolean isGroupApprover, String approverID, String nrOfPages,
                                               String nrOfPagesToApprove) throws WebCenterRemoteException {
        try {

            JSONObject json = new JSONObject();
            json.put("nrpages_tobeapproved", nrOfPagesToApprove);
            json.put("nrpages", nrOfPages);

            return json;
        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "MyWorkJSONUtil.getApproverString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Lists assigned users first, then assigned groups in the group shape; the array comes back
     * empty when neither collection has a value.
     */
    private JSONArray getRoleAssignmentData(RoleAssignmentDataView roleAssignments) throws JSONException {
        JSONArray json = new JSONArray();

        if (CollectionUtils.checkForValue(roleAssignments.getAssignedUsers())) {
            for (User user : roleAssignments.getAssignedUsers()) {
                json.put(getUserJSON(user));
            }
        }

        if (CollectionUtils.checkForValue(roleAssignments.getAssignedGroupRoleAssignmentViews())) {
            for (RoleAssignmentDataView.GroupRoleAssignmentView assignmentView : roleAssignments.getAssignedGroupRoleAssignmentViews()) {
                Group group = assignmentView.getGroup();
                json.put(getGroupJSON(group.getName(), group.getObjectID(), group.isRole()));
            }
        }

        return json;
    }

    /**
     * Returns the JSON key and object for one owner. A loaded group owner gives the key group,
     * with role_assignment_data added when the group is a role; otherwise the user owner gives the
     * key user. A null or unloaded owner gives null, and the caller then leaves the field out.
     */
    private Pair<String, JSONObject> getTaskOwner(ProjectWCTaskOwner taskOwner) throws JSONException {
        if (taskOwner != null && taskOwner.isLoaded()) {
            if (taskOwner.getGroupOwner() != null && taskOwner.getGroupOwner().isLoaded()) {
                Group group = taskOwner.getGroupOwner();
                if (group.isRole()) {
                    JSONObject role = getGroupJSON(group.getName(), group.getObjectID(), true);
                    role.put("role_assignment_data", getRoleAssignmentData(taskOwner.getOwnerRoleAssignmentData()));
                    return new Pair<>("group", role);
                } else {
                    return new Pair<>("group", getGroupJSON(group.getName(), group.getObjectID(), false));
                }
            } else {
                return new Pair<>("user", getUserJSON(taskOwner.getUserOwner()));
            }
        }
        return null;
    }

    /**
     * Builds a work item holding task and project objects, plus previous_owner and owner when they
     * are known.
     */
    private JSONObject getTaskJSON(ProjectWcTaskView task) throws WebCenterRemoteException {
        try {
            JSONObject workItem = new JSONObject();
            JSONObject taskJSON = new JSONObject();


            taskJSON.put("id", task.getObjectID());
            taskJSON.put("name", task.getName());

            // The icon, started date and due date are each written only when present, and dates go
            // out as epoch milliseconds.
            String taskTypeIcon = ProjectWcTaskViewXml.getTaskIcon(task);
            if (StringUtils.checkForValue(taskTypeIcon)) {
                taskJSON.put("task_type_icon", taskTypeIcon);
            }

            if (task.getStartedDate() != null) {
                taskJSON.put("started_date", task.getStartedDate().getTime());
            }

            if (task.getDueDate() != null) {
                taskJSON.put("due_date", task.getDueDate().getTime());
            }

            taskJSON.put("status_id", task.getStatusID());

            workItem.put("task", taskJSON);
            workItem.put("project", getProjectJSON(task.getProjectName(), task.getProjectID(), task.getProjectThumbnailURL()));

            // The pair becomes a one-key wrapper. For example, a user owner yields previous_owner:
            // {user: {...}}, and a role yields previous_owner: {group: {..., role_assignment_data:
            // [...]}}.
            Pair<String, JSONObject> previousOwnerPair = getTaskOwner(task.getPreviousTaskOwner());
            if (previousOwnerPair != null) {
                JSONObject previousOwner = new JSONObject();
                previousOwner.put(previousOwnerPair.getLeft(), previousOwnerPair.getRight());
                workItem.put("previous_owner", previousOwner);
            }

            Pair<String, JSONObject> ownerPair = getTaskOwner(task.getTaskOwner());
            if (ownerPair != null) {
                JSONObject owner = new JSONObject();
                owner.put(ownerPair.getLeft(), ownerPair.getRight());
                workItem.put("owner", owner);
            }

            return workItem;
        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "MyWorkJSONUtil:getTaskStringg", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * number_of_tasks is how many tasks this response carries, and total_number_of_tasks is the
     * overall count.
     */
    private JSONObject getAmountOfTasksJSON(int amount, int totalAmount) throws WebCenterRemoteException {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("number_of_tasks", amount);
            jsonObject.put("total_number_of_tasks", totalAmount);

            return jsonObject;

        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "MyWorkJSONUtil:getTotalTasksString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public String getAsString(Map<String, List<Triplet<Boolean, String, Properties>>> pageListInfo,
                              Vector<User> docOwners, List<UserToDoView> approvals, Pair<Integer, Vector<ProjectWcTaskView>> tasks,
                              List<Pair<Short, Integer>> mergedIndexList, boolean includeRootTag,
                              ValueData globalOptions) throws WebCenterRemoteException {

        try {
            JSONObject json = new JSONObject();

            // global_options is written only when options are passed in.
            if (globalOptions != null) {
                JSONObject globalOptsJSON = getGlobalSettingsJSON(globalOptions);
                json.put("global_options", globalOptsJSON);
            }

            if (hasApprovals) {
                JSONObject pageListInfoJSON = new JSONObject();
                // Each triplet is written under its document version ID. Both nrofpages and
                // nrofpages_tobeapproved must be present in the properties, since toString is
                // called on each.
                if (CollectionUtils.checkForValue(pageListInfo.keySet())) {
                    for (String docVersionID : pageListInfo.keySet()) {
                        for (Triplet<Boolean, String, Properties> approverDetails : pageListInfo.get(docVersionID)) {
                            Properties props = approverDetails.getC();

                            pageListInfoJSON.put(docVersionID,
                                    getPageListApproverJSON(approverDetails.getA(), approverDetails.getB(),
                                            props.get("nrofpages").toString(),
                                            props.get("nrofpages_tobeapproved").toString()));
                        }
                    }
                }
                // pagelistinfo is written whenever approvals are on, as an empty object if there
                // are no entries; pageListInfo itself must be non-null.
                json.put("pagelistinfo", pageListInfoJSON);
            }

            // Starts as an empty list so the loop below has a list to read when tasks are off.
            List<ProjectWcTaskView> taskList = new ArrayList<>();

            if (hasTasks) {
                taskList = tasks.getRight();
                // For example, if 20 tasks were loaded out of 57 in total, taskCount is
                // {number_of_tasks: 20, total_number_of_tasks: 57}.
                json.put("taskCount",
                        getAmountOfTasksJSON(taskList.size(), tasks.getLeft()));
            }

            JSONArray todoList = new JSONArray();

            // left of each pair is the item type (1 = approval, otherwise task), right the index in its list
            for (Pair<Short, Integer> indexPair : mergedIndexList) {
                int index = indexPair.getRight();
                // The Short left value is unboxed and compared with 1: 1 means an approval, and
                // any other value means a task. For [(1,0),(2,0),(1,1)] the list becomes approval
                // 0, task 0, approval 1, so mergedIndexList alone sets the order.
                if (indexPair.getLeft() == 1) {
                    todoList.put(getApprovalJSON(approvals.get(index)));
                } else {
                    todoList.put(getTaskJSON(taskList.get(index)));
                }
            }

            json.put("todo_list", todoList);

            return json.toString();

        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "MyWorkJSONUtil:getAsString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Copies every option key, with its string value, into a flat object.
     */
    private JSONObject getGlobalSettingsJSON(ValueData globalOptions) throws WebCenterRemoteException {
        try {
            JSONObject jsonObject = new JSONObject();
            Set<String> optionKeys = globalOptions.getValueKeys();
            for (String optionKey : optionKeys) {
                String optionValue = globalOptions.getValue(optionKey);
                jsonObject.put(optionKey, optionValue);
            }

            return jsonObject;
        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "MyWorkJSONUtil:getTotalTasksString", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}
