/*
 * Supplies an empty body for each project-changed handler that EBAllProjectChangedEvents declares,
 * so a watcher that mixes this interface in compiles while overriding only the handlers it needs.
 * EventBusWatcherAllEvents.onEvent passes the watcher to event.invokeEventWatcher. Any handler
 * reached that way and not overridden resolves to one of these empty bodies, and the event is
 * dropped without error. EventBusWatcherAllGroupEvents and EventBusWatcherSpecificEvents mix this
 * interface in; EventBusWatcherAllProjectEvents does not. The interface is package-private, so
 * code outside this package gets these defaults only through those public abstract classes.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStageFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStoppedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInheritApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocInitialDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageAddedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionMessageDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionParticipantAddedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionParticipantRemovedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadDeletedEvent;
import com.dorviza.webcenter.eventbus.event.discussion.DiscussionThreadStartedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionPurgeVersionsEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedFromDBEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDownloadedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentInfoChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentLinkUpdatedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentMovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.BOMDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ChildRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.FolderDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.GroupMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationAddedEvent;
import com.dorviza.webcenter.eventbus.event.project.ParentRelationRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeCategoryChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCharacteristicsChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCustomerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDeletedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberInvitedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectMemberRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectRestoredEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.SalesPersonChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.UserMemberPermissionsChangedEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.ExecutedJSRuleActionEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleFailedEvent;
import com.dorviza.webcenter.eventbus.event.ruleengine.RuleSucceededEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskAssignmentChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskChecklistChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCompletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskCreatedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDeletedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentLinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskDocumentUnlinkedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskInformationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskPredecessorsChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskSpecificationChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStartedEvent;
import com.dorviza.webcenter.eventbus.event.task.TaskStatusChangedEvent;
import com.dorviza.webcenter.eventbus.event.task.WorkflowActionEvent;
import com.dorviza.webcenter.eventbus.event.task.WorkflowCanceledEvent;

/**
 * No-op defaults for all project changed events, so implementors only override the events they need.
 *
 */
interface EBDefaultProjectChangedEvents extends EBAllProjectChangedEvents {

    /**
     * Each default body is empty: it returns at once and never reads the event, so it also accepts
     * null without throwing. Interface methods are implicitly public, and Java forbids narrowing
     * visibility, so every override in a watcher class must be declared public.
     */
    default void onApprovalStartedEvent(ApprovalStartedEvent event) {
    }

    default void onApprovalActionEvent(ApprovalActionEvent event) {
    }

    default void onApprovalRejectedEvent(ApprovalRejectedEvent event) {
    }

    default void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent event) {
    }

    default void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent event) {
    }

    default void onApprovalStoppedEvent(ApprovalStoppedEvent event) {
    }

    /**
     * The setup handlers come in triples of changed, due-date-changed and cleared, for document,
     * next version, folder and project. Each is a separate method, so overriding one member of a
     * triple leaves the other two on their empty defaults.
     */
    default void onDocumentApprovalSetupChangedEvent(DocumentApprovalSetupChangedEvent event) {
    }

    default void onDocumentApprovalSetupDueDateChangedEvent(DocumentApprovalSetupDueDateChangedEvent event) {
    }

    default void onDocumentApprovalSetupClearedEvent(DocumentApprovalSetupClearedEvent event) {
    }

    default void onNextVersionApprovalSetupChangedEvent(NextVersionApprovalSetupChangedEvent event) {
    }

    default void onNextVersionApprovalSetupDueDateChangedEvent(NextVersionApprovalSetupDueDateChangedEvent event) {
    }

    default void onNextVersionApprovalSetupClearedEvent(NextVersionApprovalSetupClearedEvent event) {
    }

    default void onFolderApprovalSetupChangedEvent(FolderApprovalSetupChangedEvent event) {
    }

    default void onFolderApprovalSetupDueDateChangedEvent(FolderApprovalSetupDueDateChangedEvent event) {
    }

    default void onFolderApprovalSetupClearedEvent(FolderApprovalSetupClearedEvent event) {
    }

    /**
     * A handler added to EBAllProjectChangedEvents without an empty default here stays abstract
     * for every watcher built on EventBusWatcherSpecificEvents or EventBusWatcherAllGroupEvents.
     * Each concrete subclass of those would then have to implement it before it compiles.
     */
    default void onProjectApprovalSetupChangedEvent(ProjectApprovalSetupChangedEvent event) {
    }

    default void onProjectApprovalSetupDueDateChangedEvent(ProjectApprovalSetupDueDateChangedEvent event) {
    }

    default void onProjectApprovalSetupClearedEvent(ProjectApprovalSetupClearedEvent event) {
    }

    default void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent event) {
    }

    /**
     * As above, the method name says Change while the class ProjectAttributeChangedEvent says
     * Changed; override onProjectAttributeChangeEvent as written.
     */
    default void onProjectAttributeChangeEvent(ProjectAttributeChangedEvent event) {
    }

    default void onProjectDocRefClearedEvent(ProjectDocRefClearedEvent event) {
    }

    default void onProjectAttributeCategoryChangedEvent(ProjectAttributeCategoryChangedEvent event) {
    }

    /**
     * Document removal, version removal, removal from the database and version purge each have
     * their own handler. None of these empty defaults forwards to another, so a watcher that
     * tracks deletions has to override every one it cares about.
     */
    default void onDocumentRemovedEvent(DocumentRemovedEvent event) {
    }

    default void onDocVersionRemovedEvent(DocVersionRemovedEvent event) {
    }

    default void onDocVersionRemovedFromDBEvent(DocVersionRemovedFromDBEvent event) {
    }

    default void onDocVersionPurgeVersionsEvent(DocVersionPurgeVersionsEvent event) {
    }

    default void onDocumentMovedEvent(DocumentMovedEvent event) {
    }

    default void onDocumentInfoChangedEvent(DocumentInfoChangedEvent event) {
    }

    default void onDocumentAttributeCategoryChangedEvent(DocumentAttributeCategoryChangedEvent event) {
    }

    /**
     * The method name has Attribute in the singular, while the parameter type
     * DocumentAttributesChangedEvent has it in the plural. The override must use the method name
     * exactly as written here.
     */
    default void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent event) {
    }

    default void onDocumentDocRefClearedEvent(DocumentDocRefClearedEvent event) {
    }

    default void onDocumentCharacteristicsChangedEvent(DocumentCharacteristicsChangedEvent event) {
    }

    default void onBOMAddedEvent(BOMAddedEvent event) {
    }

    default void onBOMDeletedEvent(BOMDeletedEvent event) {
    }

    default void onBOMChangedEvent(BOMChangedEvent event) {
    }

    default void onProjectCharacteristicsChangedEvent(ProjectCharacteristicsChangedEvent event) {
    }

    default void onProjectDueDateChangedEvent(ProjectDueDateChangedEvent event) {
    }

    default void onProjectStatusChangedEvent(ProjectStatusChangedEvent event) {
    }

    default void onProjectMemberRemovedEvent(ProjectMemberRemovedEvent event) {
    }

    default void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent event) {
    }

    default void onFolderAddedEvent(FolderAddedEvent event) {
    }

    default void onFolderChangedEvent(FolderChangedEvent event) {
    }

    default void onFolderDeletedEvent(FolderDeletedEvent event) {
    }

    default void onProjectManagerChangedEvent(ProjectManagerChangedEvent event) {
    }

    default void onSalesPersonChangedEvent(SalesPersonChangedEvent event) {
    }

    default void onProjectCustomerChangedEvent(ProjectCustomerChangedEvent event) {
    }

    default void onProjectInformationChangedEvent(ProjectInformationChangedEvent event) {
    }

    /**
     * User-member and group-member permission changes are separate handlers. Overriding only the
     * user variant leaves group-member permission events on the empty default below.
     */
    default void onUserMemberPermissionsChangedEvent(UserMemberPermissionsChangedEvent event) {
    }

    default void onGroupMemberPermissionsChangedEvent(GroupMemberPermissionsChangedEvent event) {
    }

    /**
     * Child and parent relation additions and removals are four independent handlers. Nothing here
     * pairs an added event with its removal, so a watcher that keeps a set of relations must
     * override both the added and the removed side.
     */
    default void onChildRelationAddedEvent(ChildRelationAddedEvent event) {
    }

    default void onChildRelationRemovedEvent(ChildRelationRemovedEvent event) {
    }

    default void onParentRelationAddedEvent(ParentRelationAddedEvent event) {
    }

    default void onParentRelationRemovedEvent(ParentRelationRemovedEvent event) {
    }

    /**
     * Deletion and restore are independent handlers. Overriding only onProjectDeletedEvent leaves
     * restore events ignored, so any state a watcher drops on deletion is not rebuilt unless
     * onProjectRestoredEvent is overridden too.
     */
    default void onProjectDeletedEvent(ProjectDeletedEvent event) {
    }

    default void onProjectRestoredEvent(ProjectRestoredEvent event) {
    }

    /**
     * Every task handler from here on has its own empty default. Overriding
     * onTaskStatusChangedEvent does not make onTaskStartedEvent or onTaskCompletedEvent do
     * anything; those two still fall to their empty bodies unless they are overridden as well.
     */
    default void onTaskStatusChangedEvent(TaskStatusChangedEvent event) {
    }

    default void onTaskAssignmentChangedEvent(TaskAssignmentChangedEvent event) {
    }

    default void onTaskChecklistChangedEvent(TaskChecklistChangedEvent event) {
    }

    default void onTaskCreatedEvent(TaskCreatedEvent event) {
    }

    default void onTaskDateChangedEvent(TaskDateChangedEvent event) {
    }

    default void onTaskDeletedEvent(TaskDeletedEvent event) {
    }

    default void onTaskDocumentLinkedEvent(TaskDocumentLinkedEvent event) {
    }

    default void onTaskDocumentUnlinkedEvent(TaskDocumentUnlinkedEvent event) {
    }

    default void onTaskPredecessorsChangedEvent(TaskPredecessorsChangedEvent event) {
    }

    default void onTaskSpecificationChangedEvent(TaskSpecificationChangedEvent event) {
    }

    default void onTaskDocRefClearedEvent(TaskDocRefClearedEvent event) {
    }

    default void onTaskInformationChangedEvent(TaskInformationChangedEvent event) {
    }

    default void onTaskStartedEvent(TaskStartedEvent event) {
    }

    default void onTaskCompletedEvent(TaskCompletedEvent event) {
    }

    default void onWorkflowCanceledEvent(WorkflowCanceledEvent event) {
    }

    default void onWorkflowActionEvent(WorkflowActionEvent event) {
    }

    /**
     * Rule success and rule failure are separate handlers. A watcher that records rule outcomes
     * needs both overridden, because the empty defaults leave no trace of either outcome.
     */
    default void onRuleSucceededEvent(RuleSucceededEvent event) {
    }

    default void onRuleFailedEvent(RuleFailedEvent event) {
    }

    default void onExecutedJSRuleActionEvent(ExecutedJSRuleActionEvent event){
    }

    default void onDiscussionThreadStartedEvent(DiscussionThreadStartedEvent event){
    }

    default void onDiscussionThreadDeletedEvent(DiscussionThreadDeletedEvent event) {
    }

    default void onDiscussionParticipantAddedEvent(DiscussionParticipantAddedEvent event){
    }

    default void onDiscussionParticipantRemovedEvent(DiscussionParticipantRemovedEvent event){
    }

    default void onDiscussionMessageAddedEvent(DiscussionMessageAddedEvent event) {
    }

    default void onDiscussionMessageDeletedEvent(DiscussionMessageDeletedEvent event) {
    }

    default void onDocumentDownloadedEvent(DocumentDownloadedEvent event) {
    }

    default void onDocumentUploadEvent(DocumentUploadEvent event) {
    }

    default void onDocumentLinkEvent(DocumentLinkEvent event){
    }

    default void onDocumentLinkUpdatedEvent(DocumentLinkUpdatedEvent event) {
    }

    /**
     * onDocumentVersionUploadEvent takes a DocVersionUploadEvent, so the method name and the event
     * class name differ. An override must use the method name as written here.
     */
    default void onDocumentVersionUploadEvent(DocVersionUploadEvent event) {
    }

    /**
     * These two document approval handlers sit at the end rather than with the setup triples
     * above. Their position in the interface has no effect on overriding or on which method a call
     * reaches.
     */
    default void onDocInheritApprovalSetupEvent(DocInheritApprovalSetupEvent event) {
    }

    default void onDocInitialDueDateChangedEvent(DocInitialDueDateChangedEvent event) {
    }
}
