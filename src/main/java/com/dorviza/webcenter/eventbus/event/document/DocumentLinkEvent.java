/*
 * Linking of a document version into a project is reported by this event. It gives DocumentEvent
 * the version's object id as the version id, keeps the full DocVersion for watchers, and
 * dispatches to the link callback.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a document version was linked into a project.
 */
public class DocumentLinkEvent extends DocumentEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private DocVersion docVersion;

	public DocumentLinkEvent(AppContext context, Operator operator, String projectId, String eventId, Document document, DocVersion docVersion) {
		// The id comes from the parameter because fields cannot be used before super returns;
		// docVersion must not be null.
		super(context, operator, projectId, eventId, document, docVersion.getObjectID());
		this.docVersion = docVersion;
	}

	public DocVersion getDocVersion() {
		return docVersion;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocumentLinkEvent(this);
	}
}
