/*
 * Approval setup changes on a document version travel on the bus as this event. It passes the old
 * rule, the new rule and their diff to the shared approval-change base. It then routes itself to a
 * watcher's document-specific callback, so the bus needs no type checks.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the approval setup of a document version has changed.
 */
public class DocumentApprovalSetupChangedEvent extends ApprovalSetupChangedEvent {
	private static final long serialVersionUID = 1L;

	public DocumentApprovalSetupChangedEvent(AppContext context, Operator operator, String projectId, ComplexApprovalRule oldRule, ComplexApprovalRule newRule, ApprovalRuleDiff approvalRuleDiff) {
		super(context, operator, projectId, oldRule, newRule, approvalRuleDiff);
	}

	/**
	 * The version id is taken from the new rule rather than the old one, so it always names the
	 * version the changed setup now applies to.
	 */
	@Override
	public String getDocVersionId() {
		return getNewRule().docVersionID();
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocumentApprovalSetupChangedEvent(this);
	}
}
