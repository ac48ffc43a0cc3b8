/*
 * Purges of old document versions are reported by this event. It extends ProjectEvent directly
 * rather than DocumentEvent, so it keeps no Document and no stored version id. Instead it holds
 * the DocVersion and derives the id from it on each call. Optional counts of purged and kept
 * versions ride along, and the event id is fixed in the constructor.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when old versions of a document were purged; it shares the event id of the other removals of
 * document versions.
 */
public class DocVersionPurgeVersionsEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private DocVersion docVersion;
	/**
	 * Boxed Integer, so an unknown count can be null rather than being confused with zero; the
	 * same holds for keptVersions.
	 */
	@Optional
	private Integer purgedVersions;
	@Optional
	private Integer keptVersions;

	public DocVersionPurgeVersionsEvent(AppContext context, Operator operator, String projectId, DocVersion docVersion, Integer purgedVersions, Integer keptVersions) {
		// Callers cannot choose the event id; every purge is raised under the same one.
		super(context, operator, projectId, "00001_0000000025");
		this.docVersion = docVersion;
		this.purgedVersions = purgedVersions;
		this.keptVersions = keptVersions;
	}

	public DocVersion getDocVersion() {
		return docVersion;
	}

	/**
	 * Read from docVersion on each call rather than stored, unlike DocumentEvent, which keeps its
	 * own id field.
	 */
	@Override
	public String getDocVersionId() {
		return docVersion.getObjectID();
	}

	public Integer getPurgedVersions() {
		return purgedVersions;
	}

	public Integer getKeptVersions() {
		return keptVersions;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocVersionPurgeVersionsEvent(this);
	}
}
