/*
 * Signals that a single docVersion was deleted from the database. As a MultiProjectEvent its
 * constructor takes no project identifier; only the context, operator and removed docVersion are
 * given, and the optional stage identifiers are attached later through setStageIDs.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.MultiProjectEvent;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

/**
 * Event which describes the complete removal of a specific docVersion from database.
 *
 */
public class DocVersionRemovedFromDBEvent extends MultiProjectEvent {
	private static final long serialVersionUID = 1L;
	@Mandatory
	private DocVersion _docVersion;
	/**
	 * Stays null until setStageIDs is called, so readers of getStageIDs must allow for no stages
	 * having been supplied.
	 */
	@Optional
	private Collection<String> _stageIDs;

	/**
	 *
	 * @param ctx
	 * @param operator
	 * @param docVersion
	 *        the docVersion that we remove
	 */
	public DocVersionRemovedFromDBEvent(AppContext ctx, Operator operator, DocVersion docVersion) {
		super(ctx, operator, "00001_0000000025");
		this._docVersion = docVersion;

	}

	/**
	 * Routes to the watcher's onDocVersionRemovedFromDBEvent callback.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocVersionRemovedFromDBEvent(this);

	}

	public void setStageIDs(Collection<String> stageIDs) {
		this._stageIDs = stageIDs;
	}

	public Collection<String> getStageIDs() {
		return _stageIDs;
	}

}
