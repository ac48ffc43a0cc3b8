/*
 * The first attribute values of a new document version are reported by this event, a subclass of
 * the attributes-changed event. It passes the old and new attribute lists unchanged to the parent.
 * Its only behaviour is its own dispatch, so watchers receive it on
 * onInitialDocumentAttributesEvent rather than on the parent's callback.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * The first attribute values of a document version, set while it is created.
 */
public class InitialDocumentAttributesEvent extends DocumentAttributesChangedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * Takes no event id, unlike most document events, so the id is left to the parent constructor.
	 */
	public InitialDocumentAttributesEvent(AppContext context, Operator operator, String projectId, Document document, String docVersionID, List<? extends BaseAttrValue> oldDocumentAttributes, List<? extends BaseAttrValue> newDocumentAttributes) {
		super(context, operator, projectId, document, docVersionID, oldDocumentAttributes, newDocumentAttributes);
	}

	/**
	 * Overriding here means a watcher that handles only later changes never sees initial values
	 * through its change callback.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onInitialDocumentAttributesEvent(this);
	}
}
