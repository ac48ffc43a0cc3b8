/*
 * Abstract base for discussion events, holding the thread the event concerns, an optional project
 * identifier and an optional message. The thread and project come from the constructor, while the
 * message is attached afterwards through setMessage, so subclasses and watchers see null until
 * that call is made.
 */
package com.dorviza.webcenter.eventbus.event.discussion;

import com.dorviza.webcenter.discussions.DiscussionThread;
import com.dorviza.webcenter.discussions.DiscussionThreadMessage;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Base implementation for all events related to discussions
 *
 */
public abstract class DiscussionEvent extends EBEvent {
	private static final long serialVersionUID = 1L;
	@Mandatory
	protected DiscussionThread thread;
	@Optional
	protected DiscussionThreadMessage message;
	@Optional
	protected String _projectId;

	/**
	 * The last parameter is the thread and goes into the thread field, not
	 * message.
	 */
	public DiscussionEvent(AppContext context, Operator operator, String projectId, String eventId, DiscussionThread thread) {
		super(context, operator, eventId);
		this.thread = thread;
		_projectId = projectId;
	}

	public DiscussionThread getThread() {
		return thread;
	}

	public DiscussionThreadMessage getMessage() {
		return message;
	}

	/**
	 * Meant to be called after construction, because the constructor never assigns the message
	 * field.
	 */
	public void setMessage(DiscussionThreadMessage message) {
		this.message = message;
	}

	public String getProjectId() {
		return _projectId;
	}
}
