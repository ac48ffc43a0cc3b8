/*
 * Callbacks for every change to a project and its content: approvals and approval setup, project
 * data, documents and versions, BOMs, folders, members and permissions, relations, tasks and
 * workflows, rules, discussions, uploads and links. All of them are abstract, so a class
 * implementing this interface must supply every one, and adding a method breaks each implementor
 * until it does. Each callback takes one event class and returns nothing. Some method names differ
 * from their parameter's class name, so callers are best traced by parameter type.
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
 * The callbacks of the project changed events, one per event type.
 */
public interface EBAllProjectChangedEvents {

    /**
     * Approval run callbacks cover start, action, rejection, cycle finished, stage finished and
     * stop. Each event class has its own method, so no watcher needs a type switch.
     */
    void onApprovalStartedEvent(ApprovalStartedEvent event);

    void onApprovalActionEvent(ApprovalActionEvent event);

    void onApprovalRejectedEvent(ApprovalRejectedEvent event);

    void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent event);

    void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent event);

    void onApprovalStoppedEvent(ApprovalStoppedEvent event);

    /**
     * Setup callbacks come as changed, due-date changed and cleared triples for four scopes:
     * document, next version, folder and project. A new scope keeps this pattern only if all three
     * are added.
     */
    void onDocumentApprovalSetupChangedEvent(DocumentApprovalSetupChangedEvent event);

    void onDocumentApprovalSetupDueDateChangedEvent(DocumentApprovalSetupDueDateChangedEvent event);

    void onDocumentApprovalSetupClearedEvent(DocumentApprovalSetupClearedEvent event);

    /**
     * The next-version triple mirrors the document triple one for one but takes its own event
     * classes, so a watcher handling both must implement both.
     */
    void onNextVersionApprovalSetupChangedEvent(NextVersionApprovalSetupChangedEvent event);

    void onNextVersionApprovalSetupDueDateChangedEvent(NextVersionApprovalSetupDueDateChangedEvent event);

    void onNextVersionApprovalSetupClearedEvent(NextVersionApprovalSetupClearedEvent event);

    /**
     * The folder triple has the same shape as the document and next-version ones and also takes
     * its own classes.
     */
    void onFolderApprovalSetupChangedEvent(FolderApprovalSetupChangedEvent event);

    void onFolderApprovalSetupDueDateChangedEvent(FolderApprovalSetupDueDateChangedEvent event);

    void onFolderApprovalSetupClearedEvent(FolderApprovalSetupClearedEvent event);

    void onProjectApprovalSetupChangedEvent(ProjectApprovalSetupChangedEvent event);

    void onProjectApprovalSetupDueDateChangedEvent(ProjectApprovalSetupDueDateChangedEvent event);

    void onProjectApprovalSetupClearedEvent(ProjectApprovalSetupClearedEvent event);

    /**
     * The method name says Change while its parameter class says Changed, and the same holds for
     * onProjectAttributeChangeEvent below. An exact-name search for the class name will not find
     * these methods.
     */
    void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent event);

    void onProjectAttributeChangeEvent(ProjectAttributeChangedEvent event);

    /**
     * Doc ref cleared callbacks exist for three owners, each with its own event class: the project
     * here, and the document and the task below.
     */
    void onProjectDocRefClearedEvent(ProjectDocRefClearedEvent event);

    void onProjectAttributeCategoryChangedEvent(ProjectAttributeCategoryChangedEvent event);

    /**
     * Four removal callbacks are kept apart by type: a whole document, one version, a version
     * removed from the database, and purged versions. Handling one does not cover the others.
     */
    void onDocumentRemovedEvent(DocumentRemovedEvent event);

    void onDocVersionRemovedEvent(DocVersionRemovedEvent event);

    void onDocVersionRemovedFromDBEvent(DocVersionRemovedFromDBEvent event);

    void onDocVersionPurgeVersionsEvent(DocVersionPurgeVersionsEvent event);

    /**
     * Moving a document has its own callback apart from info changes, so a watcher interested in
     * both needs both methods.
     */
    void onDocumentMovedEvent(DocumentMovedEvent event);

    void onDocumentInfoChangedEvent(DocumentInfoChangedEvent event);

    void onDocumentAttributeCategoryChangedEvent(DocumentAttributeCategoryChangedEvent event);

    /**
     * The parameter class is DocumentAttributesChangedEvent, plural, while the method name is
     * singular.
     */
    void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent event);

    void onDocumentDocRefClearedEvent(DocumentDocRefClearedEvent event);

    /**
     * Characteristics changes have a document form here and a project form below, each with its
     * own class.
     */
    void onDocumentCharacteristicsChangedEvent(DocumentCharacteristicsChangedEvent event);

    /**
     * BOM callbacks cover add, delete and change; each takes its own class, so the three never
     * share a handler.
     */
    void onBOMAddedEvent(BOMAddedEvent event);

    void onBOMDeletedEvent(BOMDeletedEvent event);

    void onBOMChangedEvent(BOMChangedEvent event);

    /**
     * Project-level data changes for characteristics, due date and status get one callback each.
     */
    void onProjectCharacteristicsChangedEvent(ProjectCharacteristicsChangedEvent event);

    void onProjectDueDateChangedEvent(ProjectDueDateChangedEvent event);

    void onProjectStatusChangedEvent(ProjectStatusChangedEvent event);

    /**
     * Member removal is declared before invitation, but declaration order decides nothing; only
     * the event class picks the callback.
     */
    void onProjectMemberRemovedEvent(ProjectMemberRemovedEvent event);

    void onProjectMemberInvitedEvent(ProjectMemberInvitedEvent event);

    /**
     * Folder add, change and delete are separate from the folder approval setup triple above.
     */
    void onFolderAddedEvent(FolderAddedEvent event);

    void onFolderChangedEvent(FolderChangedEvent event);

    void onFolderDeletedEvent(FolderDeletedEvent event);

    /**
     * Manager, sales person, customer and information changes each have their own callback, so
     * handling the information change does not cover the others.
     */
    void onProjectManagerChangedEvent(ProjectManagerChangedEvent event);

    void onSalesPersonChangedEvent(SalesPersonChangedEvent event);

    void onProjectCustomerChangedEvent(ProjectCustomerChangedEvent event);

    void onProjectInformationChangedEvent(ProjectInformationChangedEvent event);

    /**
     * Permission changes are split by member kind, user and group, into two callbacks.
     */
    void onUserMemberPermissionsChangedEvent(UserMemberPermissionsChangedEvent event);

    void onGroupMemberPermissionsChangedEvent(GroupMemberPermissionsChangedEvent event);

    /**
     * Relation callbacks cover child and parent relations, each added and removed, with four
     * classes in all.
     */
    void onChildRelationAddedEvent(ChildRelationAddedEvent event);

    void onChildRelationRemovedEvent(ChildRelationRemovedEvent event);

    void onParentRelationAddedEvent(ParentRelationAddedEvent event);

    void onParentRelationRemovedEvent(ParentRelationRemovedEvent event);

    /**
     * Deletion and restore are separate callbacks with separate classes.
     */
    void onProjectDeletedEvent(ProjectDeletedEvent event);

    void onProjectRestoredEvent(ProjectRestoredEvent event);

    /**
     * Task callbacks. The task events in this document call methods of these same names on
     * EventBusWatcherAllEvents from invokeMatchingEventWatcherMethod, so keep the names in step
     * when renaming.
     */
    void onTaskStatusChangedEvent(TaskStatusChangedEvent event);

    void onTaskAssignmentChangedEvent(TaskAssignmentChangedEvent event);

    void onTaskChecklistChangedEvent(TaskChecklistChangedEvent event);

    void onTaskCreatedEvent(TaskCreatedEvent event);

    void onTaskDateChangedEvent(TaskDateChangedEvent event);

    void onTaskDeletedEvent(TaskDeletedEvent event);

    /**
     * Linking a document to a task and unlinking it are two callbacks; neither is covered by
     * onDocumentLinkEvent below.
     */
    void onTaskDocumentLinkedEvent(TaskDocumentLinkedEvent event);

    void onTaskDocumentUnlinkedEvent(TaskDocumentUnlinkedEvent event);

    void onTaskPredecessorsChangedEvent(TaskPredecessorsChangedEvent event);

    void onTaskSpecificationChangedEvent(TaskSpecificationChangedEvent event);

    void onTaskDocRefClearedEvent(TaskDocRefClearedEvent event);

    void onTaskInformationChangedEvent(TaskInformationChangedEvent event);

    /**
     * The start and the completion of a task are separate callbacks; TaskStartedEvent reaches the
     * first through its own dispatch method.
     */
    void onTaskStartedEvent(TaskStartedEvent event);

    void onTaskCompletedEvent(TaskCompletedEvent event);

    /**
     * The workflow callbacks take WorkflowCanceledEvent and WorkflowActionEvent, both TaskEvent
     * subclasses, so each one carries a task.
     */
    void onWorkflowCanceledEvent(WorkflowCanceledEvent event);

    void onWorkflowActionEvent(WorkflowActionEvent event);

    /**
     * Rule engine outcomes are success, failure, and an executed JS rule action, each a separate
     * class.
     */
    void onRuleSucceededEvent(RuleSucceededEvent event);

    void onRuleFailedEvent(RuleFailedEvent event);

    void onExecutedJSRuleActionEvent(ExecutedJSRuleActionEvent event);

    /**
     * Discussion callbacks cover thread started and deleted, participant added and removed, and
     * message added and deleted.
     */
    void onDiscussionThreadStartedEvent(DiscussionThreadStartedEvent event);

    void onDiscussionThreadDeletedEvent(DiscussionThreadDeletedEvent event);

    void onDiscussionParticipantAddedEvent(DiscussionParticipantAddedEvent event);

    void onDiscussionParticipantRemovedEvent(DiscussionParticipantRemovedEvent event);

    void onDiscussionMessageAddedEvent(DiscussionMessageAddedEvent event);

    void onDiscussionMessageDeletedEvent(DiscussionMessageDeletedEvent event);

    /**
     * Download and upload of documents; a new version upload has its own callback below, taking
     * DocVersionUploadEvent.
     */
    void onDocumentDownloadedEvent(DocumentDownloadedEvent event);

    void onDocumentUploadEvent(DocumentUploadEvent event);

    /**
     * Creating a document link and updating one are separate callbacks.
     */
    void onDocumentLinkEvent(DocumentLinkEvent event);

    void onDocumentLinkUpdatedEvent(DocumentLinkUpdatedEvent event);

    /**
     * The method name says DocumentVersion while the parameter class is DocVersionUploadEvent.
     */
    void onDocumentVersionUploadEvent(DocVersionUploadEvent event);

    /**
     * The last two callbacks take Doc-prefixed classes from the approval package, though they are
     * declared after the document callbacks.
     */
    void onDocInheritApprovalSetupEvent(DocInheritApprovalSetupEvent event);

    void onDocInitialDueDateChangedEvent(DocInitialDueDateChangedEvent event);
}
