/*
 * Builds search-index documents for approval stage records during a crawl. `startBatch` records
 * the batch ids. The first `loadDocumentData` call of a batch queues a view load for every id on
 * one `FetchHandler`, runs them together and caches the built items by id; later calls in the
 * batch only read that cache. `build` skips copied stages, inconsistent rows and submitted
 * approvals, then writes name, project, document, stage, date, duration, people, comment, status,
 * permission and attribute fields. The two `getIdsToReindex` methods pick the id source by crawl
 * type, and `clearCaches` drops the batch state.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.approvaltask;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPBaseCrawlLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.ComplexStageApproverView;
import com.dorviza.webcenter.src.root.ComplexStageApproverViewMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.PageListUserApproval;
import com.dorviza.webcenter.src.root.PageListUserApprovalDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.ProjDocGroupVPermView;
import com.dorviza.webcenter.src.root.view.ProjDocUserVPermView;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

import org.jboss.logmanager.Level;

/**
 * Index loader for approval stage records, serving both the regular stage approver crawl type and
 * `FORCESTAGEAPPROVER`.
 */
class DPStageApproverCrawlLoader extends DPBaseCrawlLoader {

    /**
     * Ids of the current batch as handed to `startBatch`; `loadDocumentData` iterates them, so
     * `startBatch` must be called before the first load of a batch.
     */
    private Collection<String> bulkIds = null;
    /**
     * Built items of the current batch keyed by requested id, or null when the batch has not been
     * loaded yet; an id may map to null when its record is skipped.
     */
    private Map<String, IndexableItem> bulkLoadedItems = null;

    /**
     * Resets the cache so the next `loadDocumentData` call reloads every id of the new batch
     * instead of serving items from the previous one.
     */
    @Override
    public void startBatch(Collection<String> ids) {
        super.startBatch(ids);
        bulkIds = ids;
        bulkLoadedItems = null;
    }

    /**
     * Loads the whole batch on the first call and answers later calls from the cache. For ids a,
     * b, c, the first call for b builds all three; the calls for a and c then hit the map without
     * touching the database.
     */
    @Override
    public IndexableItem loadDocumentData(CrawlInformationTypeEnum type, AppContext ctx, String requestid) throws IOException, Exception {
        // A null cache is the marker that this batch has not been fetched yet.
        if (bulkLoadedItems == null) {
            bulkLoadedItems = new HashMap<>();

            FetchHandler fh = new FetchHandler();
            FetchResult<Void> fetchResult = FetchResult.nop();

            for (String id : bulkIds) {
                // The view manager receives true for the force type, and `load` only queues the
                // fetch. The callback runs when the handler executes, and its errors are collected
                // in `fetchResult`.
                new ComplexStageApproverViewMgrDB(type == CrawlInformationTypeEnum.FORCESTAGEAPPROVER).load(fh, ctx, id, true).errorsBubbleTo(fetchResult).consume(result -> {

                    ComplexStageApproverView view = result;
                    if (view == null) {
                        // An id with no view is stored with a null value, so the lookup below
                        // answers null for it.
                        bulkLoadedItems.put(id, null);
                    } else {
                        bulkLoadedItems.put(id, build(type, fh, ctx, id, view));
                    }

                });
            }

            // Runs all queued loads, including any fetches that `build` queues on the same
            // handler, and surfaces the errors gathered in `fetchResult`.
            fh.loadAllAndGet(fetchResult);
        }

        // Also returns null for an id that was not part of the batch, since `HashMap.get` finds no
        // entry for it.
        return bulkLoadedItems.get(requestid);
    }

    @Override
    public Collection<String> getIdsToReindex(CrawlInformationTypeEnum type, AppContext ctx) throws Exception {
        // Force-submitted approvals are listed from the user approval table; every other type uses
        // the stage approver table.
        if (type == CrawlInformationTypeEnum.FORCESTAGEAPPROVER) {
            return (new PageListUserApprovalDB()).listNonDeletedIDsForForceSubmittedApprovals(ctx, false);
        } else {
            return (new ComplexStageApproverDB()).listNonDeletedIDs(ctx, false);
        }
    }

    @Override
    public Collection<String> getIdsToReindexModified(CrawlInformationTypeEnum type, AppContext ctx, long modifiedFrom, long modifiedTo, boolean modifiedIncludeDeleted) throws Exception {
        // Same split by type as the full listing, limited to records whose modification time falls
        // between the given bounds, with deleted rows included when requested.
        if (type == CrawlInformationTypeEnum.FORCESTAGEAPPROVER) {
            return (new PageListUserApprovalDB()).listIDsForIndexRebuildForForceSubmittedApprovals(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
        } else {
            return (new ComplexStageApproverDB()).listIDsForIndexRebuild(ctx, false, modifiedFrom, modifiedTo, modifiedIncludeDeleted);
        }
    }

    /**
     * Drops both the ids and the built items, so nothing from a finished batch is served until
     * `startBatch` supplies new ids.
     */
    @Override
    protected void clearCaches() {
        bulkIds = null;
        bulkLoadedItems = null;
    }

    /**
     * Returns null for records that must not appear in the index; otherwise fills an
     * `IndexDocumentBuilder` and returns its generated document.
     */
    private IndexableItem build(CrawlInformationTypeEnum type, FetchHandler fh, AppContext ctx, String id, ComplexStageApproverView view) throws Exception {
        // A non-empty `stageCopiedFrom` marks a copy, so only the stage it was copied from gets
        // indexed.
        if ((view.getApprovalInfo() != null) && (view.getApprovalInfo().getStageCopiedFrom() != null) && (!view.getApprovalInfo().getStageCopiedFrom().equals(""))) {
            // stage was copied, ignore it (we only want to show the original
            // stage)
            return null;
        }
        // Without approval info, the row is only usable for the current document version.
        if ((view.getApprovalInfo() == null) && (!view.isCurrentDocVersion())) {
            // invalid database state
            return null;
        }

        // A user approval whose `copiedFrom` holds a value in ID format counts as a submitted
        // copy. One such entry is enough to skip the whole stage.
        if (view.getUserApprovals() != null) {
            // Look for submitted approvals based on submitted id format
            Optional<PageListUserApproval> submittedApproval = view.getUserApprovals().stream().filter(usersApproval -> IdGenerator.isIDFormat(
                    usersApproval.getCopiedFrom())).findAny();

            if (submittedApproval.isPresent()) {
                return null;
            }
        }

        // The document id carries the crawl type's prefix, so force and regular entries get
        // distinct ids for the same record id.
        IndexDocumentBuilder doc = new IndexDocumentBuilder(true);
        doc.setID(type.toTypedId(id));

        // Fetch data
        String documentName = view.getDocument().getName();
        String docVersionId = view.getRule().docVersionID();
        String projectName = view.getProject().getName();
        String projectId = view.getRule().projectID();
        User assignedUser = view.getAssignedUser();
        Group assignedGroup = view.getAssignedGroup();
        Group assignedRole = view.getAssignedRole();
        String stageName = view.getStage().name();
        String statusID = view.getStatusId();
        String approvalName = view.getApprovalName();
        User masterUser = null;
        Group masterGroup = null;

        // The approval master is resolved from the user id first. The group id is only consulted
        // when the user id is not in ID format, so at most one of `masterUser` and `masterGroup`
        // is set.
        if (view.getRule() != null) {
            String masterID = view.getApprovalMasterUserID();
            if (IdGenerator.isIDFormat(masterID)) {
                masterUser = view.getUserById(masterID);
            } else {
                masterID = view.getApprovalMasterGroupID();
                if (IdGenerator.isIDFormat(masterID)) {
                    masterGroup = view.getGroupById(masterID);
                }
            }
        }

        // The approver is the user who completed the approval; when present, it takes over the
        // owner location field further down.
        User approverUser = null;
        if (view.getApproverUserID() != null) {
            approverUser = view.getUserById(view.getApproverUserID());
        }

        Timestamp modifiedDate = view.getModifiedDate();

        // The approval name feeds an exact-match field, the keyword field and the sort field.
        doc.putSearchingInformationNonTokenized("db_name", approvalName);
        doc.putSearchingInformationNonTokenized("db_name_id", CrawlInformationTypeEnum.STAGEAPPROVER.toTypedId(id));
        doc.putSearchingInformationTokenized("db_keyword", approvalName);
        doc.putSortingInformationString("db_name_sort", approvalName);
        // Every record from this loader gets the same fixed task type values, so approvals can be
        // filtered as one category.
        doc.putSearchingInformationNonTokenized("db_taskType", "ALL_APPROVALS");
        doc.putSortingInformationString("db_taskType_sort", "Approval");
        doc.putFacetInformationString("db_taskType", "ALL_APPROVALS");
        doc.putSearchingInformationNonTokenized("db_taskType_id", "ALL_APPROVALS");

        // Adds the `db_viewable_*` permission fields by queuing their database loads on the shared
        // fetch handler.
        storeUsersWithViewPermission(fh, doc, ctx, view.getProjectDocsForPermissions());

        doc.putSearchingInformationTokenized("db_docNames", documentName);
        doc.putSearchingInformationNonTokenized("db_docNames_id", CrawlInformationTypeEnum.DOCVERSIONS.toTypedId(docVersionId));
        doc.putSortingInformationString("db_docNames_sort", documentName);

        // The project name is indexed both in its own field and in the shared keyword field, so a
        // keyword search also matches the project.
        doc.putSearchingInformationTokenized("db_projects", projectName);
        doc.putSearchingInformationTokenized("db_keyword", projectName);
        doc.putSortingInformationString("db_projects_sort", projectName);

        doc.putSearchingInformationNonTokenized("db_project_id", CrawlInformationTypeEnum.PROJECTS.toTypedId(projectId));

        doc.putSearchingInformationTokenized("db_docNames", documentName);
        doc.putSearchingInformationNonTokenized("db_docNames_id", CrawlInformationTypeEnum.DOCVERSIONS.toTypedId(view.getDocVersion().getObjectID()));
        doc.putSortingInformationString("db_docNames_sort", documentName);

        // An empty stage name leaves both stage fields out of the document.
        if (StringUtils.checkForValue(stageName)) {
            doc.putSearchingInformationNonTokenized("db_stageName", stageName);
            doc.putSortingInformationString("db_stageName_sort", stageName);
        }

        // A null or non-positive modification time writes nothing.
        storeDate(doc, "db_modDate", modifiedDate);
        storeDuration(doc, view);

        // Owner precedence is assigned user, then group, then role. Only the first one present is
        // indexed, and a role is expanded into its assignees.
        if (assignedUser != null) {
        	indexUserForUserOrGroupField(doc, assignedUser, "db_owner", true);
            // The assigned user's location is written only when there is no approver; otherwise
            // the approver's location fills `db_owner_location` below.
            if (approverUser == null) { //approverUser overrides assignedUser
            	putUserLocation(doc, "db_owner_location", view.getCompanyByUserId(assignedUser.getId()), view.getLocationByUserId(assignedUser.getId()));
            } 
        } else if (assignedGroup != null) {
        	indexGroupForUserOrGroupField(doc, assignedGroup, "db_owner", true);
        } else if (assignedRole != null) {
        	addRoleWithAssigneesInTheIndex(doc, assignedRole, view, view.getUserIdsRoleAssignees(),  view.getGroupIdsRoleAssignees(), "db_owner");
        }

        if (masterUser != null) {
        	indexUserForUserOrGroupField(doc, masterUser, "db_approvalmaster", true);
        } else if (masterGroup != null) {
        	// A master group that is a role is expanded into the users and groups assigned to it,
        	// instead of being indexed as a single group.
        	if (!masterGroup.isRole()) {
        		indexGroupForUserOrGroupField(doc, masterGroup, "db_approvalmaster", true);
        	} else {
        		addRoleWithAssigneesInTheIndex(doc, masterGroup, view, view.getUserIdsRoleAssigneesMaster(),  view.getGroupIdsRoleAssigneesMaster(), "db_approvalmaster");
        	}
        }

        // The completing user fills `db_completedBy` and also supplies `db_owner_location`,
        // whether or not an assigned user exists.
        if (approverUser != null) {
            indexUserForUserOnlyField(doc, approverUser, "db_completedBy");
            putUserLocation(doc, "db_owner_location", view.getCompanyByUserId(approverUser.getId()), view.getLocationByUserId(approverUser.getId()));
        }

        // Each non-empty comment condition adds one tokenized value and one sort value; empty
        // entries are skipped.
        if (view.getApprovalCommentCondition() != null) {
            for (String comment : view.getApprovalCommentCondition()) {
                if (StringUtils.checkForValue(comment)) {
                    doc.putSearchingInformationTokenized("db_commentCondition", comment);
                    doc.putSortingInformationString("db_commentCondition_sort", comment);
                }
            }
        }

        storeReasonsForRejection(doc, view.getReasonsForRejection(), "db_reasonsForRejection");

        // The same status mapping fills two fields: the task's own status and the status of its
        // stage.
        putApprovalStatus(doc, statusID, "db_taskStatus");
        putApprovalStatus(doc, view.getStageStatusID(), "db_stageAppStatus");

        // Without a last document version, the document status falls back to
        // `notstarted_or_stopped`; otherwise it is derived from that version's approval cycle and
        // status.
        String docStatus = "notstarted_or_stopped";
        if(view.getLastDocVersion() != null) {
        	docStatus = IndexConstants.getDocApprovalStatusFromStatusAndCycle(view.getLastDocVersion().getApprovalCycle(), view.getLastDocVersion().getApprovalStatus());
        }
        putDocApprovalStatus(doc, docStatus, "db_docAppStatus");

        // Datatype & method specific data
        storeAttributesByDocVersion(doc, view.getDocVersion(), ctx);

        return doc.generateLuceneDocument();
    }

    /**
     * Stores the raw status, then adds group values for filtering. For `pending`: `pending`,
     * `NOTCOMPLETEDSTATUS` and `ALL_PENDING_INPROGRESS`. For `stopped`: only `NOTCOMPLETEDSTATUS`
     * beside the raw value. For `force_approved`: `ALL_COMPLETED` and `ALL_APPROVED_APPROVALS`.
     * Any other status, such as `canceled`, gets only `ALL_COMPLETED`. A null or empty status
     * writes nothing.
     */
    private void putApprovalStatus(IndexDocumentBuilder doc, String statusID, String indexField) {
        // Store approval status in index
        if (statusID != null && statusID.length() > 0) {

            doc.putSearchingInformationNonTokenized(indexField, statusID);
            doc.putSortingInformationString(indexField, statusID);
            doc.putFacetInformationStringPartiallyCaseSensitive(indexField, statusID);

            // Only these three values count as not completed; every other non-empty status falls
            // into the completed branch.
            if ((statusID.equals("notstarted")) || (statusID.equals("pending")) || (statusID.equals("stopped"))) {
                doc.putSearchingInformationNonTokenized(indexField, "NOTCOMPLETEDSTATUS");
                if (statusID.equals("notstarted")) {
                    doc.putSearchingInformationNonTokenized(indexField, "ALL_NOTSTARTED");
                } else if (statusID.equals("pending")) {
                    doc.putSearchingInformationNonTokenized(indexField, "ALL_PENDING_INPROGRESS");
                }
            } else {
                doc.putSearchingInformationNonTokenized(indexField, "ALL_COMPLETED");
                if ((statusID.equals("approved")) || (statusID.equals("approved_with_comments")) || (statusID.equals("force_approved")) || (statusID.equals(
                        "force_approved_with_comments"))) {
                    doc.putSearchingInformationNonTokenized(indexField, "ALL_APPROVED_APPROVALS");
                } else if ((statusID.equals("rejected")) || (statusID.equals("force_rejected"))) {
                    doc.putSearchingInformationNonTokenized(indexField, "ALL_REJECTED_APPROVALS");
                }
            }
        }
    }

    /**
     * Writes the completion date plus one duration measured from the start and one overdue span
     * measured from the due date. Stopped or canceled approvals get plain start and due dates
     * instead of durations.
     */
    protected void storeDuration(IndexDocumentBuilder doc, ComplexStageApproverView view) {
        Timestamp startedDate = null;
        Timestamp dueDate = null;
        // Start and due dates come only from the approval info, so a view without it stores
        // neither a duration nor a due date.
        if (view.getApprovalInfo() != null) {
            startedDate = view.getApprovalInfo().getStartedDate();
            dueDate = view.getApprovalInfo().getApprovalDueDate();
            if ((dueDate != null) && (dueDate.getTime() <= 0)) {
                dueDate = null; // a non-positive due date means no due date
            }
        }

        Timestamp completedDate = view.getCompletedDate();

        // Written regardless of status; `storeDate` skips a missing or non-positive date.
        storeDate(doc, "db_completedDate", completedDate);

        // Longest task pie - measures duration from approval start to
        // completed date.
        // In case of stopped approvals ignore.
        // In case of completed approvals, from startedDate to completedDate
        String docVersionId = view.getRule().docVersionID();
        // An empty prefix makes the duration helpers use their unprefixed field names.
        String indexPrefix = "";

        // Example: started with status `approved` gives an overall duration from the start to the
        // completion date; the same start with status `stopped` stores only the start date.
        if (startedDate != null) {
            if (!(view.getStatusId().equals("stopped")) && !(view.getStatusId().equals("canceled"))) {

                Duration duration = new Duration(docVersionId, Duration.OVERALL_DURATION);
                duration.setDates(startedDate, completedDate);
                storeObjectDuration(indexPrefix, doc, Optional.of(duration));
            } else { // if stopped or canceled, store start date

                storeStartDate(indexPrefix, doc, startedDate);
            }
        }

        // An approval with a due date that is neither stopped nor canceled gets an overdue
        // duration from the due date to the completion date; a stopped or canceled one stores only
        // the due date.
        if (dueDate != null) {
            if ((view.getStatusId().equals("stopped")) || (view.getStatusId().equals("canceled"))) {
                storeDueDate(indexPrefix, doc, dueDate);
            } else { // OVERDUE SPLITING

                Duration durationOverdue = new Duration(docVersionId, Duration.OVERALL_DURATION_OVERDUE);
                durationOverdue.setDates(dueDate, completedDate);
                storeObjectDurationOverdue(indexPrefix, doc, Optional.of(durationOverdue));
            }
        }
    }

    /**
     * Indexes a role through its assignees. The role name becomes the only sort value, and each
     * assignee is added without a sort value so the role name stays the sort key.
     */
    private void addRoleWithAssigneesInTheIndex(IndexDocumentBuilder doc, Group role, ComplexStageApproverView view, Vector<String> userIdsRoleAssignees,  Vector<Pair<String, String>> groupIdsRoleAssignees, String indexField) {
		if(StringUtils.checkForValue(role.getName())) {
			doc.putSortingInformationString(indexField + "_sort", role.getName());
		}
		// User assignee ids not in ID format, or that `view.getUserById` does not resolve, are
		// skipped without error.
		if (userIdsRoleAssignees != null) {
			for (String idUser : userIdsRoleAssignees) {
				if (IdGenerator.isIDFormat(idUser)) {
					User user = view.getUserById(idUser);
					if (user != null) {						
						indexUserForUserOrGroupField(doc, user, indexField, false);
					}
				}
			}
		}
		if (groupIdsRoleAssignees != null)  {
			// Each pair holds a group id on the left and a user id on the right. A right side in
			// ID format is indexed as a user; otherwise the left side is tried as a group.
			for (Pair<String,String> pair : groupIdsRoleAssignees) {
				String idUser = pair.getRight();
				if(IdGenerator.isIDFormat(idUser)) {
					User user = view.getUserById(idUser);
					if (user != null) {						
						indexUserForUserOrGroupField(doc, user, indexField, false);
					}
				} else {
					String idGroup = pair.getLeft();
					if(IdGenerator.isIDFormat(idGroup)) {
						Group group = view.getGroupById(idGroup);
						if (group != null) {							
							indexGroupForUserOrGroupField(doc, group, indexField, false);
						}
					}
				}
			}
		}
	}
    
	/**
	 * Writes the group name under the field name with `Group` appended, plus an optional sort
	 * value. The group facet uses the group id and is written even when the name is empty.
	 */
	private void indexGroupForUserOrGroupField(IndexDocumentBuilder doc, Group group, String indexField, Boolean putSortingInformation) {
		
		if (StringUtils.checkForValue(group.getName())) {
			doc.putSearchingInformationNonTokenized(indexField + "Group", group.getName());
			if(putSortingInformation) {
				doc.putSortingInformationString(indexField + "_sort", group.getName());
			}
		}
    	
		doc.putFacetInformationUserOrGroup_Group(indexField, group.getId());
	}
	
	/**
	 * The user's searchable full name goes into the field itself, tokenized. The user facet is
	 * keyed by user id and is written even when the name is empty.
	 */
	private void indexUserForUserOrGroupField(IndexDocumentBuilder doc, User user, String indexField, Boolean putSortingInformation) {
		
		if (StringUtils.checkForValue(user.getFullNameForSearch())) {
			doc.putSearchingInformationTokenized(indexField, user.getFullNameForSearch());
			if(putSortingInformation) {
				doc.putSortingInformationString(indexField + "_sort", user.getFullNameForSearch());
			}
		}
    	
		doc.putFacetInformationUserOrGroup_User(indexField, user.getId());
	}
	
    /**
     * Unlike the user-or-group variant, every value is skipped when the user has no searchable
     * name, including the id and facet fields.
     */
    private void indexUserForUserOnlyField(IndexDocumentBuilder doc, User user, String indexField) {
    	
		if (StringUtils.checkForValue(user.getFullNameForSearch())) {
			doc.putSearchingInformationTokenized(indexField, user.getFullNameForSearch());
			doc.putSortingInformationString(indexField + "_sort", user.getFullNameForSearch());
			
			doc.putSearchingInformationNonTokenized(indexField + "_id", user.getId());
			doc.putFacetInformationString(indexField, user.getId());
		}
	}

    /**
     * The same millisecond value feeds both the numeric search field and the date sort field; a
     * null date or a value of zero or less writes nothing.
     */
    private static void storeDate(IndexDocumentBuilder doc, String indexField, Timestamp date) {
        if (null != date && date.getTime() > 0) {
            doc.putSearchInformationNumericLong(indexField, date.getTime());
            doc.putSortingInformationDateTimeLong(indexField, date.getTime());
        }
    }

    /**
     * Loads the version's attribute values for its attribute category and indexes them one by one;
     * any exception is logged and rethrown to the caller.
     */
    protected void storeAttributesByDocVersion(IndexDocumentBuilder doc, DocVersion docVersion, AppContext ctx) throws Exception {
        try {
            DocVerAttrMgrDB lVerDocDB = new DocVerAttrMgrDB();
            Vector<DocVerAttrValue> lList = lVerDocDB.loadAttributesByCategory(ctx, docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());

            // A null list means there is nothing to index and is not treated as an error.
            if (lList != null) {
                for (int i = 0; i < lList.size(); i++) {

                    DocVerAttrValue docVerAttrValue = lList.elementAt(i);

                    storeAttributes(doc, docVerAttrValue, ctx);

                }
            }
        } catch (Exception ex) {
            log.logp(Level.SEVERE, "CrawlLoaderDocument", "storeAttributes", "", ex);
            throw ex;
        }
    }
    
    /**
     * Collects who may view the given project documents into four sets, then writes them as
     * `db_viewable_*` fields once the queued loads finish. Work only runs when the handler
     * executes its fetches. Errors are logged at the end rather than thrown, so a failed load
     * leaves the permission fields out without failing the build.
     */
    public static void storeUsersWithViewPermission(FetchHandler fh, IndexDocumentBuilder doc, AppContext ctx, Vector<ProjectDoc> projectDocuments) throws Exception 
    {
    	FetchResult<Void> returnValue = new FetchResult<>();
    	
    	FetchResult.nop().errorsBubbleTo(returnValue).consume(nil -> {
    		// Sets remove duplicate ids when the same user or group appears on several documents
    		// or projects.
    		HashSet<String> lUniqueUserList = new HashSet<String>();
    		HashSet<String> lUniqueGroupList = new HashSet<String>();
    		HashSet<String> lUniqueRestrictUserList = new HashSet<String>();
    		HashSet<String> lUniqueProjMgrGroupList = new HashSet<String>();
    		
    		List<FetchResult<Void>> pendingDbCalls = new ArrayList<>();
    		
    		lUniqueUserList.add("00001_0000000001"); // administrator account used for indexing has permission everywhere
    		
    		// Ids are deduplicated so each document is queried once, even if the list repeats it.
    		Set<String> projDocIds = new HashSet<>();
    		for(ProjectDoc projDoc:projectDocuments){
    			projDocIds.add(projDoc.getObjectID());
    		}
    		
			ProjectDocDB lProjDocDB = new ProjectDocDB();
			ProjectDB projectDB =new ProjectDB();
			
    		// Each of the three steps is registered through `nextafter` on the shared pending list
    		// and resolves its `dbCallWait` only after its results are processed; the final write
    		// waits on that list.
    		fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(dbCallWait -> {
    			
    			// Only groups whose row grants view permission are kept; other group rows are
    			// ignored.
    			lProjDocDB.loadVPermGroupsByProjDocIds(fh, ctx, projDocIds, false).errorsBubbleTo(returnValue).consume(result -> {

		    		List lPermListGroups = (List) result;
		
		            if (lPermListGroups != null) {
		                for (ProjDocGroupVPermView lGroupPerm : (List<ProjDocGroupVPermView>) lPermListGroups) {
		
		                    if (lGroupPerm.isView_Permission())
		                        lUniqueGroupList.add(lGroupPerm.getGroup_Id());
		                }
		            }
	                // Resolving after the loop guarantees the group set is complete before the
	                // fields are written.
	                dbCallWait.resolve();
    			});
    		});

    		fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(dbCallWait -> {
    			
    			lProjDocDB.loadVPermUsersByProjDocIds(fh, ctx, projDocIds, true).errorsBubbleTo(returnValue).consume(result -> { 

		    		List lPermListUsers = (List) result;
		
		            if (lPermListUsers != null) {
		                for (ProjDocUserVPermView lUserPerm : (List<ProjDocUserVPermView>) lPermListUsers) {
		                    String lUser = lUserPerm.getUser_Id();
		                    
		                    // A user row with view permission grants access. A row without it
		                    // restricts the user only when the row comes from no role and is not
		                    // the indexing account, and that user is then dropped from the
		                    // viewable set.
		                    if (lUserPerm.isView_Permission())
		                        lUniqueUserList.add(lUser);
		                    else if (!lUserPerm.hasRoleId() && !lUser.equals("00001_0000000001")) {
		                        // only specified users are restricted - not their groups or their roles
		                        lUniqueRestrictUserList.add(lUser);
		                        if (lUniqueUserList.contains(lUser))
		                        	lUniqueUserList.remove(lUser);
		                    } 
		                }
		            }
		            dbCallWait.resolve();
    			});
    		});

            fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(dbCallWait -> {
            	
            	List<FetchResult<Project>> projectDocsLoading=new ArrayList<>();
            	
		        for(ProjectDoc projectDoc:projectDocuments){
			            
	        		// Each project load is added to `projectDocsLoading` so the step can tell when
	        		// all of them have finished.
	        		projectDB.load(fh, ctx, projectDoc.getProjectID()).errorsBubbleTo(returnValue).addTo(projectDocsLoading).consume(result -> {
	        			
		            	Project curProject = result;
		            	
		                if (curProject != null) {
		                    String lProjMgrId = curProject.getManagerID();
		                    boolean lPMIsGroup = curProject.isGroupPM();

		                    if (StringUtils.checkForValue(lProjMgrId)) {
		                        // A group project manager goes into the manager-group set; a user
		                        // manager is made viewable and is taken out of the restricted set.
		                        if (lPMIsGroup)
		                            lUniqueProjMgrGroupList.add(lProjMgrId);
		                        else {
		                            lUniqueUserList.add(lProjMgrId);
		                            if (lUniqueRestrictUserList.contains(lProjMgrId)) // if PM, remove from restricted set
		                                lUniqueRestrictUserList.remove(lProjMgrId);
		                        }
		                    }
		                }
	            	});
		        }

		        // The step resolves only after every project load has completed, so no manager is
		        // missed when the fields are written.
		        fh.all(projectDocsLoading).errorsBubbleTo(returnValue).consume(list -> {
		        	dbCallWait.resolve();
		        });
            });
            
            // Runs after all three steps have resolved and copies each set into its own
            // exact-match field.
            fh.all(pendingDbCalls).errorsBubbleTo(returnValue).consume(list -> {

        		// Modify the doc by adding the fields to the index
                for (String id : lUniqueUserList) {
                	doc.putSearchingInformationNonTokenized("db_viewable_user", id);
                }

                for (String id : lUniqueRestrictUserList) {
                    doc.putSearchingInformationNonTokenized("db_viewable_restricted", id);
                }

                for (String id : lUniqueGroupList) {
                	doc.putSearchingInformationNonTokenized("db_viewable_group", id);
                }

                for (String id : lUniqueProjMgrGroupList) {
                    doc.putSearchingInformationNonTokenized("db_viewable_pmgroup", id);
                }
                
                // Completes the overall result, so only errors reach the handler below.
                returnValue.resolve();
            });
    	});
    	
    	// Failures from any step are only logged here and never reach the caller.
    	returnValue.errorsHandle(e -> {
    		log.log(Level.SEVERE, "Error occurred when trying to index approval view permissions...", e);
    	});
    }
    
}
