package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when the approval of a document version is stopped; carries the document, the version and
 * its approval info.
 */
public class ApprovalStoppedEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;
	@Mandatory
	private DocVersion	    _docVersion;
	@Mandatory
	protected DocVersionApprovalInfo _dvai;
	@Mandatory
	private Document _document;







	/**
	 *
	 * @param ctx
	 * @param operator
	 *        the operator which stopped the approval process.
	 * @param projectID
	 * @param document
	 *        The document the approval was stopped on.
	 * @param docVersion
	 *        the docVersion, the approval of which got stopped.
	 * @param dvai
	 *        the docVersionApprovalInfo on the approval, the process of which got stopped.
	 */
	public ApprovalStoppedEvent(AppContext ctx, Operator operator, String projectID, Document document, DocVersion docVersion,
	    DocVersionApprovalInfo dvai) {
		super(ctx, operator, projectID, "00001_0000000064");
		this._docVersion = docVersion;
		this._dvai = dvai;
		_document = document;
	}


	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		// Double dispatch: each event class calls the one watcher method matching its own type, so
		// a new event class needs its own watcher method.
		watcher.onApprovalStoppedEvent(this);

	}

	/**
	 * Returns the docVersion participating in the event.
	 */
	public DocVersion getDocVersion() {
		return _docVersion;
	}


	public Document getDocument() {
		return _document;
	}

	@Override
	public String getDocVersionId() {
		// Read from the stored docVersion rather than a separate ID field, so a null docVersion
		// makes this throw NullPointerException.
		return _docVersion.getObjectID();
	}


	/**
	 *
	 * @return
	 *         the docVersionApprovalInfo on the approval, the process of which got stopped.
	 */
	public DocVersionApprovalInfo getDocVersionAppInfo() {
		return _dvai;
	}
}
