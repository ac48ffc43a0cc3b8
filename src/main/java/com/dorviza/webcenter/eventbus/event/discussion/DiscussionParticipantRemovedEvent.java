/*
 * A participant removed from a discussion thread is announced by this event. It carries only the
 * thread, the caller's event id and base data, and dispatches to the participant-removed callback.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a participant was removed from a discussion thread.
 */
public class DiscussionParticipantRemovedEvent extends DiscussionEvent {
	private static final long serialVersionUID = 1L;

	public DiscussionParticipantRemovedEvent(AppContext context, Operator operator, String projectId, String eventId, DiscussionThread thread) {
		super(context, operator, projectId, eventId, thread);
	}

	/**
	 * This class stores nothing about the removed participant; watchers must work from the thread.
	 */
	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDiscussionParticipantRemovedEvent(this);
	}
}
