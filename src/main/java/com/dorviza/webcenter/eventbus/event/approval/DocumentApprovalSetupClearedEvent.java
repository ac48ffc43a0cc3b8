/*
 * Carries the identifiers of a document and docVersion whose approval setup was removed, along
 * with the rule that applied before, and hands itself to a watcher through
 * invokeMatchingEventWatcherMethod. The constructor sets every field and there are no setters.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event describing a removal of a document's approval setup.
 *
 */
public class DocumentApprovalSetupClearedEvent extends ApprovalSetupEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private String _documentID;
	@Mandatory
	private String _docVersionID;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read the previous
	 * rule without going through getOldRule.
	 */
	@Mandatory
	ComplexApprovalRule _oldRule;

	public DocumentApprovalSetupClearedEvent(AppContext context, Operator op, String projectID, String documentID, String docVersionID,
	    ComplexApprovalRule oldRule) {
		super(context, op, projectID, "00001_0000000065");
		_documentID = documentID;
		_docVersionID = docVersionID;
		_oldRule = oldRule;
	}

	public String getDocumentID() {
		return _documentID;
	}

	@Override
	public String getDocVersionId() {
		return _docVersionID;
	}

	public ComplexApprovalRule getOldRule() {
		return this._oldRule;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {

		watcher.onDocumentApprovalSetupClearedEvent(this);
	}

}
