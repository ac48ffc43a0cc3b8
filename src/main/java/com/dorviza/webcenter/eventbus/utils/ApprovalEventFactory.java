/*
 * Builds approval events for the event bus in two ways. getEBApprovalEvent loads the
 * document-version approval info and the document, then maps an event ID onto one of six approval
 * event classes through small private builders, each taking the project ID from the loaded
 * approval info. The two setup factories instead pick a scope from which IDs of a
 * ComplexApprovalRule are in valid ID format: document version, next version of a document,
 * folder, or project. The class holds no state, so one instance can serve every call.
 */
package com.dorviza.webcenter.eventbus.utils;

import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStageFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupClearedEvent;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

public class ApprovalEventFactory {

	/**
	 * The approval info is looked up by document version and stage, and its document ID then
	 * drives the document load below.
	 */
	public DocumentApprovalEvent getEBApprovalEvent(AppContext ctx, Operator operator, String eventID, ApprovalEvent appEvent, ApprovalStatus appStatus)
			throws SQLException, Exception {
		// Load the approval info of the document version and stage to get the document and project.
		DocVersionApprovalInfo dvai = new DocVersionApprovalInfoDB().loadByDocVersionAndStageID(ctx, appEvent.getDocVersionID(),
				appEvent.getStageID());
		// The Document starts empty and is handed to DocumentDB.load together with the document ID
		// taken from the approval info.
		Document doc = new Document();
		new DocumentDB().load(ctx, dvai.getDocID(), doc);

		// Both loads run before the ID is checked; only the action and rejection events also
		// receive appStatus, which the other branches ignore.
		switch (eventID) {
		case "00001_0000000009":
			return getApprovalCycleFinishedEvent(ctx, operator, doc, dvai, appEvent);

		case "00001_0000000052":
			return getApprovalDueDateChangedEvent(ctx, operator, doc, dvai, appEvent);

		case "00001_0000000008":
			return getApprovalActionEvent(ctx, operator, doc, dvai, appEvent, appStatus);

		case "00001_0000000013":
			return getApprovalRejectedEvent(ctx, operator, doc, dvai, appEvent, appStatus);

		case "00001_0000000035":
			return getApprovalStageFinishedEvent(ctx, operator, doc, dvai, appEvent);

		case "00001_0000000010":
			return getApprovalStartedEvent(ctx, operator, doc, dvai, appEvent);
		// Any other ID is rejected with an invalid-parameter error instead of returning null.
		default:
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
					"EventID " + eventID + " is not a valid Approval Event ID");
		}
	}

	/**
	 * Checks go from narrowest to widest scope, judged only on newRule: a document ID plus a
	 * version ID gives a document event, a document ID without a valid version ID gives a
	 * next-version event, else a folder ID gives a folder event, and with none of these the
	 * project event. For example, a rule with a document ID and a folder ID but no version ID
	 * yields NextVersionApprovalSetupChangedEvent, because the folder check is never reached.
	 */
	public ApprovalSetupChangedEvent createApprovalSetupChangedEvent(AppContext ctx, Operator operator, ComplexApprovalRule oldRule,
			ComplexApprovalRule newRule, ApprovalRuleDiff appRuleDiff) {
		ApprovalSetupChangedEvent appSetupChange = null;
		if (IdGenerator.isIDFormat(newRule.documentID())) {
			if (IdGenerator.isIDFormat(newRule.docVersionID())) {
				appSetupChange = new DocumentApprovalSetupChangedEvent(ctx, operator, newRule.projectID(), oldRule, newRule, appRuleDiff);
			} else {
				appSetupChange = new NextVersionApprovalSetupChangedEvent(ctx, operator, newRule.projectID(), oldRule, newRule, appRuleDiff);
			}
		} else if (IdGenerator.isIDFormat(newRule.folderID())) {
			appSetupChange = new FolderApprovalSetupChangedEvent(ctx, operator, newRule.projectID(), oldRule, newRule, appRuleDiff);
		} else {
			appSetupChange = new ProjectApprovalSetupChangedEvent(ctx, operator, newRule.projectID(), oldRule, newRule, appRuleDiff);
		}
		return appSetupChange;
	}

	/**
	 * Follows the same scope order as createApprovalSetupChangedEvent but decides on oldRule; each
	 * cleared event takes only the IDs its scope needs, and only the document-level one also keeps
	 * the whole old rule.
	 */
	public ApprovalSetupEvent createApprovalSetupClearedEvent(AppContext ctx, Operator operator, ComplexApprovalRule oldRule) {
		ApprovalSetupEvent appSetupClear = null;
		if (IdGenerator.isIDFormat(oldRule.documentID())) {
			if (IdGenerator.isIDFormat(oldRule.docVersionID())) {
				appSetupClear = new DocumentApprovalSetupClearedEvent(ctx, operator, oldRule.projectID(), oldRule.documentID(),
						oldRule.docVersionID(), oldRule);
			} else {
				appSetupClear = new NextVersionApprovalSetupClearedEvent(ctx, operator, oldRule.projectID(), oldRule.documentID());
			}
		} else if (IdGenerator.isIDFormat(oldRule.folderID())) {
			appSetupClear = new FolderApprovalSetupClearedEvent(ctx, operator, oldRule.projectID(), oldRule.folderID());
		} else {
			appSetupClear = new ProjectApprovalSetupClearedEvent(ctx, operator, oldRule.projectID());
		}
		return appSetupClear;
	}

	/**
	 * Each private builder takes the project ID from dvai rather than from the document, so the
	 * event's project follows the loaded approval info.
	 */
	private ApprovalActionEvent getApprovalActionEvent(AppContext context, Operator operator, Document document,
			DocVersionApprovalInfo dvai, ApprovalEvent appEvent, ApprovalStatus appStatus) {
		return new ApprovalActionEvent(context, operator, dvai.getProjectID(), dvai, document, appEvent, appStatus);
	}

	private ApprovalCycleFinishedEvent getApprovalCycleFinishedEvent(AppContext context, Operator operator,
			Document document, DocVersionApprovalInfo dvai, ApprovalEvent appEvent) {
		return new ApprovalCycleFinishedEvent(context, operator, dvai.getProjectID(), dvai, document, appEvent);
	}

	private ApprovalDueDateChangedEvent getApprovalDueDateChangedEvent(AppContext context, Operator operator,
			Document document, DocVersionApprovalInfo dvai, ApprovalEvent appEvent) {
		return new ApprovalDueDateChangedEvent(context, operator, dvai.getProjectID(), dvai, document, appEvent);
	}

	private ApprovalRejectedEvent getApprovalRejectedEvent(AppContext context, Operator operator, Document document,
			DocVersionApprovalInfo dvai, ApprovalEvent appEvent, ApprovalStatus appStatus) {
		return new ApprovalRejectedEvent(context, operator, dvai.getProjectID(), dvai, document, appEvent, appStatus);
	}

	private ApprovalStageFinishedEvent getApprovalStageFinishedEvent(AppContext context, Operator operator,
			Document document, DocVersionApprovalInfo dvai, ApprovalEvent appEvent) {
		return new ApprovalStageFinishedEvent(context, operator, dvai.getProjectID(), dvai, document, appEvent);
	}

	private ApprovalStartedEvent getApprovalStartedEvent(AppContext context, Operator operator, Document document,
			DocVersionApprovalInfo dvai, ApprovalEvent appEvent) {
		return new ApprovalStartedEvent(context, operator, dvai.getProjectID(), dvai, document, appEvent);
	}

}
