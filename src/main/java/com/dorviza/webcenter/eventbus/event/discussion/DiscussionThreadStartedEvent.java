/*
 * Reports a newly started discussion thread together with its participant list, passing the thread
 * and project up to DiscussionEvent and dispatching to the watcher's
 * onDiscussionThreadStartedEvent callback.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionParticipant;
import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * Event created when a discussion thread is started.
 *
 */
public class DiscussionThreadStartedEvent extends DiscussionEvent {
	private static final long serialVersionUID = 1L;
	/**
	 * Marked neither mandatory nor optional, and replaceable later through setParticipants; the
	 * constructor keeps the caller's list reference, so later changes the caller makes to that
	 * list show through getParticipants.
	 */
	private List<DiscussionParticipant> participants;

	public DiscussionThreadStartedEvent(AppContext context, Operator operator, String projectId, DiscussionThread thread,
	    List<DiscussionParticipant> participants) {
		super(context, operator, projectId, "00001_0000000054", thread);
		this.participants = participants;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDiscussionThreadStartedEvent(this);
	}

	/**
	 * @return the participants
	 */
	public List<DiscussionParticipant> getParticipants() {
		return this.participants;
	}

	/**
	 * @param participants the participants to set
	 */
	public void setParticipants(List<DiscussionParticipant> participants) {
		this.participants = participants;
	}
}
