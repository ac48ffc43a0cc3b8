/*
 * Downloads of a document are reported by this event. It adds nothing to DocumentEvent: the caller
 * supplies the document, the version id and the event id, and it dispatches to the downloaded
 * callback.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a document was downloaded.
 */
public class DocumentDownloadedEvent extends DocumentEvent {
	private static final long serialVersionUID = 1L;

	public DocumentDownloadedEvent(AppContext context, Operator operator, String projectId, String eventId, Document document, String docVersionId) {
		super(context, operator, projectId, eventId, document, docVersionId);
	}

	/**
	 * Which version was downloaded is known only through the caller-supplied docVersionId.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocumentDownloadedEvent(this);
	}
}
