/*
 * Keeps the approval entries of the search index in step with approval, document, project and
 * group events by turning each event into one or more IndexModifierBean update calls. Each handler
 * reads the IDs it needs from the event, then hands the update to the event's afterTransaction
 * hook instead of running it inline. The private helpers wrap most calls in
 * _setupUtil.withContextNoReturn, so the environment prepared in ejbCreate must exist before any
 * handler fires. The boolean passed down either asks the index to refresh force-approval data as
 * well or, for groups, to include deleted approvers.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStageFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStoppedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInheritApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedFromDBEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectRestoredEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Listener for events that are relevant for Approvals in the search index
 * 
 */
@Stateless(name = ApprovalIndexListener.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ApprovalIndexListener extends EventBusWatcherSpecificEvents {

    /**
     * One logger shared by all instances, used only when bean initialisation fails.
     */
    private static final Logger _logger = LogMgr.getLogger(ApprovalIndexListener.class);

    /** JNDI name by which this bean can be looked up */
    public static final String JNDI_NAME = "ApprovalIndexListener";

    /**
     * Injected by the container. All index writes go through this bean, by document, version,
     * stage, project or approver.
     */
    @EJB
    private IndexModifierBean _indexModifier;

    /**
     * Sets up the environment and runs index updates with an application context.
     */
    private EjbSetup _setupUtil = new EjbSetup();

    /**
     * The container needs this no-argument constructor to create the stateless bean. Setup happens
     * in ejbCreate instead.
     */
    public ApprovalIndexListener() {
    }

    /**
     * Initializes a bean for processing events.
     */
    @PostConstruct
    public void ejbCreate() {

        // Must run before any handler, because every withContextNoReturn call relies on the
        // environment prepared here.
        try {
            _setupUtil.setupEnvironment();

        } catch (Exception ex) {
            // The failure is logged with its cause and then rethrown as a
            // WebCenterRemoteException, so the container gets no usable instance rather than one
            // with a half-built environment.
            _logger.log(Level.SEVERE, "While creating Bean" + ex.getMessage(), ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }

    }

    /**
     * Reindexes every approval of one document. The ID is captured now, but the index call runs
     * later in the afterTransaction callback, inside an application context.
     */
    private void updateApprovalIndexForDocument(EBEvent event, String docId, boolean updateForceApproval) {
        event.afterTransaction(() -> _setupUtil.withContextNoReturn(ctx -> _indexModifier.updateApprovalByDocument(ctx,
                docId, updateForceApproval)));
    }

    /**
     * Same deferred pattern as the document variant, narrowed to a single document version.
     */
    private void updateApprovalIndexForDocumentVersion(EBEvent event, String versionId, boolean updateForceApproval) {
        event.afterTransaction(() -> _setupUtil.withContextNoReturn(ctx -> _indexModifier.updateApprovalByDocVersion(ctx,
                versionId, updateForceApproval)));
    }

    /**
     * Single-stage form. The approval handlers below use it with updateForceApproval false.
     */
    private void updateApprovalIndexForDocumentStage(EBEvent event, String stageId, boolean updateForceApproval) {
        event.afterTransaction(() -> _setupUtil.withContextNoReturn(ctx -> _indexModifier.updateApprovalByStage(ctx,
                stageId, updateForceApproval)));
    }

    private void updateApprovalIndexForDocumentStages(EBEvent event, Collection<String> stageIDs,
            boolean updateForceApproval) {
        // The callback is registered only if CollectionUtils.checkForValue accepts the collection.
        // All stages are then updated inside one context, one updateApprovalByStage call per ID,
        // in the collection's iteration order.
        if (CollectionUtils.checkForValue(stageIDs)) {
            event.afterTransaction(() -> _setupUtil.withContextNoReturn(ctx -> stageIDs.forEach(stageID -> _indexModifier
                    .updateApprovalByStage(ctx, stageID, updateForceApproval))));
        }
    }

    /**
     * The project ID is read from the event inside the callback, not when this method is called.
     */
    private void updateApprovalIndexForProject(ProjectEvent event, boolean updateForceApproval) {
        event.afterTransaction(() -> _setupUtil.withContextNoReturn(ctx -> _indexModifier.updateApprovalByProject(ctx,
                event.getProjectId(), updateForceApproval)));
    }

    private void updateApprovalIndexForGroup(GroupEvent event, boolean includeDeleted) {
        // The group ID is read before registering the callback, so the lambda captures only the
        // string.
        String groupID = event.getGroupID();
        // A null approver is passed together with the group ID, so the update is keyed by the
        // group. includeDeleted is true only from the group and role deletion handlers.
        event.afterTransaction(() -> _setupUtil.withContextNoReturn(ctx -> _indexModifier.updateApprovalsByApprover(ctx,
                null, groupID, includeDeleted)));
    }

    @Override
    public void onApprovalStartedEvent(ApprovalStartedEvent event) {
        // Approval start, due-date change, cycle end, stage end and stop all reduce to the same
        // call: reindex the stage from the event's version approval info, without the
        // force-approval refresh.
        String stageId = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageId, false);
    }

    @Override
    public void onApprovalActionEvent(ApprovalActionEvent event) {
        // All three values are read when the event arrives and captured for the deferred callback.
        List<String> approverIDs = event.getAppEvent().getApproverIDs();
        String stageID = event.getDocVersionAppInfo().getStageID();
        String approvalStatus = event.getAppStatus().getApprovalStatus();
        event.afterTransaction(() -> {
            // When approver IDs are present, each approver is reindexed through a call that takes
            // no context. Otherwise the whole stage is reindexed inside a context.
            if (CollectionUtils.checkForValue(approverIDs)) {
                approverIDs.forEach(approverID -> _indexModifier.updateApprovalByApprover(approverID));
            } else {
                _setupUtil.withContextNoReturn(ctx -> _indexModifier.updateApprovalByStage(ctx, stageID, false));
            }

            // these approval statuses also need the force approval of the stage updated
            if (approvalStatus.equalsIgnoreCase("00001_0000000005")
                    || approvalStatus.equalsIgnoreCase("00001_0000000004")
                    || approvalStatus.equalsIgnoreCase("00001_0000000007")) {
                // Runs in addition to the approver or stage update above, and only for the three
                // listed status IDs. The status is compared case-insensitively.
                _indexModifier.updateForceApprovalByStage(stageID);
            }
        });

    }

    @Override
    public void onApprovalRejectedEvent(ApprovalRejectedEvent event) {
    }

    @Override
    public void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent event) {
        String stageId = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageId, false);
    }

    @Override
    public void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent event) {
        String stageId = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageId, false);
    }

    @Override
    public void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent event) {
        String stageId = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageId, false);
    }

    @Override
    public void onApprovalStoppedEvent(ApprovalStoppedEvent event) {
        String stageId = event.getDocVersionAppInfo().getStageID();
        updateApprovalIndexForDocumentStage(event, stageId, false);
    }

    @Override
    public void onDocumentApprovalSetupChangedEvent(DocumentApprovalSetupChangedEvent event) {
        // Collects into a Set so that a stage present in both the new and the old rule is updated
        // once. For example, new {A,B} and old {B,C} give {A,B,C}, which means three stage updates
        // and not four.
        Set<String> stageIDs = event.getNewRule().stages().stream().map(stage -> stage.getObjectID())
                .collect(Collectors.toSet());
        // With no old rule, only the new rule's stages are reindexed.
        if (event.getOldRule() != null) {
            Set<String> oldStages = event.getOldRule().stages().stream().map(stage -> stage.getObjectID())
                    .collect(Collectors.toSet());
            stageIDs.addAll(oldStages);
        }
        updateApprovalIndexForDocumentStages(event, stageIDs, false);
    }

    @Override
    public void onDocumentApprovalSetupDueDateChangedEvent(DocumentApprovalSetupDueDateChangedEvent event) {
    }

    @Override
    public void onDocumentApprovalSetupClearedEvent(DocumentApprovalSetupClearedEvent event) {
        // Only the old rule is used, since clearing leaves no new stages. A List keeps duplicate
        // IDs, so a repeated stage would be updated twice.
        List<ComplexApprovalStage> stages = event.getOldRule().stages();
        List<String> stageIDs = stages.stream().map(stage -> stage.getObjectID()).collect(Collectors.toList());
        updateApprovalIndexForDocumentStages(event, stageIDs, false);
    }

    @Override
    public void onDocumentInfoChangedEvent(DocumentInfoChangedEvent event) {
        String origName = event.getOldDocument().getName();
        String newName = event.getNewDocument().getName();

        // Objects.equals also handles null names. Two null names count as unchanged and queue
        // nothing, while a change from null to a name triggers the update with force-approval
        // refresh.
        if (!Objects.equals(origName, newName)) {
            updateApprovalIndexForDocument(event, event.getDocument().getObjectID(), true);
        }
    }

    @Override
    public void onDocumentMovedEvent(DocumentMovedEvent event) {
        // A move and a category change always reindex the document with the force-approval
        // refresh, with no check of what changed.
        updateApprovalIndexForDocument(event, event.getDocument().getObjectID(), true);
    }

    @Override
    public void onDocumentAttributeCategoryChangedEvent(DocumentAttributeCategoryChangedEvent event) {
        updateApprovalIndexForDocument(event, event.getDocument().getObjectID(), true);
    }

    @Override
    public void onDocumentRemovedEvent(DocumentRemovedEvent event) {
        // The stage IDs come from the event itself and are updated with the force-approval
        // refresh. Document removal, version removal from the database and project deletion all
        // take this path.
        Collection<String> stageIDs = event.getStageIDs();
        updateApprovalIndexForDocumentStages(event, stageIDs, true);
    }

    @Override
    public void onDocVersionRemovedFromDBEvent(DocVersionRemovedFromDBEvent event) {
        Collection<String> stageIDs = event.getStageIDs();
        updateApprovalIndexForDocumentStages(event, stageIDs, true);
    }

    @Override
    public void onDocumentVersionUploadEvent(DocVersionUploadEvent event) {
        // The upload carries a version, but the index is updated for the whole parent document,
        // without the force-approval refresh.
        String documentId = event.getDocVersion().getDocumentID();

        updateApprovalIndexForDocument(event, documentId, false);
    }

    @Override
    public void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent event) {
        // Attribute changes refresh force approval for the version, while inheriting an approval
        // setup does not.
        String versionId = event.getDocVersionId();
        updateApprovalIndexForDocumentVersion(event, versionId, true);
    }

    @Override
    public void onDocInheritApprovalSetupEvent(DocInheritApprovalSetupEvent event) {
        String versionId = event.getDocVersionId();
        updateApprovalIndexForDocumentVersion(event, versionId, false);
    }

    @Override
    public void onProjectCreatedEvent(ProjectCreatedEvent event) {
        // A new project is indexed without the force-approval refresh. Restores and membership or
        // permission changes below pass true.
        updateApprovalIndexForProject(event, false);
    }

    @Override
    public void onProjectInformationChangedEvent(ProjectInformationChangedEvent event) {
        String origName = event.getOldProject().getName();
        String newName = event.getNewProject().getName();

        // Same null-aware comparison as for documents. Only a project name change queues the
        // update.
        if (!Objects.equals(origName, newName)) {
            updateApprovalIndexForProject(event, true);
        }
    }

    @Override
    public void onProjectDeletedEvent(ProjectDeletedEvent event) {
        Collection<String> stageIDs = event.getStageIDs();
        // Deletion works on the stage IDs carried by the event rather than on the project ID.
        updateApprovalIndexForDocumentStages(event, stageIDs, true);
    }

    @Override
    public void onFolderDeletedEvent(FolderDeletedEvent event) {
    }

    @Override
    public void onProjectRestoredEvent(ProjectRestoredEvent event) {
        updateApprovalIndexForProject(event, true);
    }

    @Override
    public void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent event) {
        updateApprovalIndexForProject(event, true);
    }

    @Override
    public void onProjectMemberRemovedEvent(ProjectMemberRemovedEvent event) {
        updateApprovalIndexForProject(event, true);
    }

    @Override
    public void onProjectManagerChangedEvent(ProjectManagerChangedEvent event) {
        updateApprovalIndexForProject(event, true);
    }

    @Override
    public void onUserMemberPermissionsChangedEvent(UserMemberPermissionsChangedEvent event) {
        updateApprovalIndexForProject(event, true);
    }

    @Override
    public void onGroupMemberPermissionsChangedEvent(GroupMemberPermissionsChangedEvent event) {
        updateApprovalIndexForProject(event, true);
    }

    @Override
    public void onGroupNameChangedEvent(GroupNameChangedEvent event) {
        // Renames and group-to-role conversion pass includeDeleted false.
        updateApprovalIndexForGroup(event, false);
    }

    @Override
    public void onRoleNameChangedEvent(RoleNameChangedEvent event) {
        updateApprovalIndexForGroup(event, false);
    }

    @Override
    public void onGroupDeletedEvent(GroupDeletedEvent event) {
        // Deletions pass true so that approvals referring to the now-deleted group or role are
        // also included in the update.
        updateApprovalIndexForGroup(event, true);
    }

    @Override
    public void onRoleDeletedEvent(RoleDeletedEvent event) {
        updateApprovalIndexForGroup(event, true);
    }

    @Override
    public void onGroupConvertedToRoleEvent(GroupConvertedToRoleEvent event) {
        updateApprovalIndexForGroup(event, false);
    }

}
