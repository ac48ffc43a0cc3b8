/*
 * A message deleted from a discussion thread is announced by this event. It hands the thread and a
 * caller-given event id to the discussion base and dispatches to the message-deleted callback.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when a message of a discussion thread was deleted; the message is set with setMessage.
 */
public class DiscussionMessageDeletedEvent extends DiscussionEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * As with the added event, the constructor takes no message, so it stays unset until supplied
	 * separately.
	 */
	public DiscussionMessageDeletedEvent(AppContext context, Operator operator, String projectId, String eventId, DiscussionThread thread) {
		super(context, operator, projectId, eventId, thread);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDiscussionMessageDeletedEvent(this);
	}
}
