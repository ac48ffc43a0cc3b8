package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event which informs us that a document info has been changed
 *
 */
public class DocumentInfoChangedEvent extends DocumentEvent {
	@Mandatory
	private Document newDocument;
	@Mandatory
	private DocVersion docVersion;

	private static final long serialVersionUID = 1L;

	public DocumentInfoChangedEvent(AppContext ctx, Operator operator, String projectId, Document oldDocument, Document newDocument,
	    DocVersion docVersion) {
		// The old document is handed to the base as the event's document, so getDocument() returns
		// the pre-change state. docVersion must be non-null because its ID is read here.
		super(ctx, operator, projectId, "00001_0000000029", oldDocument, docVersion.getObjectID());
		this.newDocument = newDocument;
		this.docVersion = docVersion;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocumentInfoChangedEvent(this);

	}

	/**
	 * Gets the old document information
	 *
	 * @return Document old information
	 */
	public Document getOldDocument() {
		// Same object as getDocument(), which holds the old document.
		return getDocument();
	}

	/**
	 * Gets the new document information
	 *
	 * @return Document new information
	 */
	public Document getNewDocument() {
		return newDocument;
	}

	/**
	 * The docVersion these properties belongs to
	 */
	public DocVersion getDocVersion() {
		return docVersion;
	}
}
