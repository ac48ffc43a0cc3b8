/*
 * Describes the deletion of a document within a project, keeping the removed document through
 * DocumentEvent and a folder obtained from folderID during construction. Discussion thread and
 * stage identifiers are not constructor arguments; they are filled in afterwards through their
 * setters and stay null until then.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

/**
 * Event indicating a removal of a document.
 *
 */
public class DocumentRemovedEvent extends DocumentEvent {
	private static final long serialVersionUID = 1L;
	@Optional
	private Collection<String> _discussionThreadIDs;
	@Optional
	private Folder _folder;
	@Optional
	private Collection<String> _stageIDs;

	/**
	 * @param ctx
	 * @param operator
	 * @param removedDocument
	 */
	public DocumentRemovedEvent(AppContext ctx, Operator operator, String projectID, Document removedDocument, String docVersionID,
	    String folderID) {
		super(ctx, operator, projectID, "00001_0000000025", removedDocument, docVersionID);
		// The folder is looked up eagerly with the given context, so this happens when the event
		// is built rather than when a watcher calls getFolder.
		_folder = loadFolder(folderID, ctx);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocumentRemovedEvent(this);
	}

	public Document getRemovedDocument() {
		return getDocument();
	}

	public Folder getFolder() {
		return _folder;
	}

	public void setDiscussionThreadIDs(Collection<String> threadIDs) {
		this._discussionThreadIDs = threadIDs;
	}

	public Collection<String> getDiscussionThreadIDs() {
		return _discussionThreadIDs;
	}

	public void setStageIDs(Collection<String> stageIDs) {
		this._stageIDs = stageIDs;
	}

	public Collection<String> getStageIDs() {
		return _stageIDs;
	}

}
