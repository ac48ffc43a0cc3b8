/*
 * Base of all bus events. It holds the context, the operator and the event id. It dispatches
 * itself to a watcher by double dispatch: each concrete subclass calls the watcher method for its
 * own type.
 */
package com.dorviza.webcenter.eventbus.event;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.EventActionListener;
import com.dorviza.webcenter.src.util.sql.SubTransaction;

import java.io.Serializable;

/**
 * An event of the event bus: who caused it, its event id, and the context it was raised in.
 */
public abstract class EBEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after deserialisation the context is null and afterTransaction runs actions at
	 * once.
	 */
	private transient AppContext context;
	private Operator operator;
	private String eventId;

	public EBEvent(AppContext context, Operator operator, String eventId) {
		this.context = context;
		this.operator = operator;
		this.eventId = eventId;
	}

	/**
	 * Calls the watcher's callback for this event's type.
	 */
	public final void invokeEventWatcher(EventBusWatcherAllEvents watcher) {
		invokeMatchingEventWatcherMethod(watcher);
	}

	public abstract void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher);

	public Operator getOperator() {
		return operator;
	}

	public String getEventId() {
		return eventId;
	}

	/**
	 * Runs the action once the transaction open on the event's connection has ended, or at once
	 * when there is none.
	 */
	public void afterTransaction(EventActionListener action) {
		// The action runs immediately when there is no context or when
		// SubTransaction.runAfterTransaction returns false. Otherwise running it is left to
		// SubTransaction.
		if (context == null || !SubTransaction.runAfterTransaction(context.getConnection(), action)) {
			action.executeAction();
		}
	}
}
