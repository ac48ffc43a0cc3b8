/*
 * Records an attribute edit on a document as the full attribute lists before and after the change,
 * plus a map of the attributes that differ. The map is derived once, in the constructor, by
 * BackEndAttributeUtil.getChangedAttributes from the two lists, and the getters only return stored
 * values. Watchers receive the event through onDocumentAttributeChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.attribute.BackEndAttributeUtil;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.Map;

/**
 * Event which holds all information about a changed document VALUES. With this event we can get the exact new and old attributes as well
 * as which of them changed.
 *
 */
public class DocumentAttributesChangedEvent extends DocumentEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private List<? extends BaseAttrValue> oldDocumentAttributes;
	@Mandatory
	private List<? extends BaseAttrValue> newDocumentAttributes;

	/**
	 * Keyed by a String with a Pair of Strings per entry, exactly as BackEndAttributeUtil builds
	 * it; nothing in this class recomputes it.
	 */
	@Mandatory
	private Map<String, Pair<String, String>> changedAttributes;

	public DocumentAttributesChangedEvent(AppContext context, Operator operator, String projectId, Document document, String docVersionID,
	    List<? extends BaseAttrValue> oldDocumentAttributes, List<? extends BaseAttrValue> newDocumentAttributes) {
		super(context, operator, projectId, "00001_0000000030", document, docVersionID);
		this.oldDocumentAttributes = oldDocumentAttributes;
		this.newDocumentAttributes = newDocumentAttributes;
		// Runs only here, after both list fields are assigned, so later changes to the stored
		// lists are not reflected in this map.
		changedAttributes = BackEndAttributeUtil.getChangedAttributes(oldDocumentAttributes, newDocumentAttributes);

	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocumentAttributeChangedEvent(this);
	}

	public Map<String, Pair<String, String>> getChangedAttributes() {
		return changedAttributes;
	}

	public List<? extends BaseAttrValue> getOldDocumentAttributes() {
		return oldDocumentAttributes;
	}

	public List<? extends BaseAttrValue> getNewDocumentAttributes() {
		return newDocumentAttributes;
	}
}
