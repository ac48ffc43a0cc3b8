/*
 * Base for events tied to no one project. It adds no state to EBEvent and, unlike ProjectEvent,
 * carries no project id.
 */
package com.dorviza.webcenter.eventbus.event;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event that belongs to no single project.
 */
public abstract class MultiProjectEvent extends EBEvent {
	private static final long serialVersionUID = 1L;

	public MultiProjectEvent(AppContext context, Operator operator, String eventId) {
		super(context, operator, eventId);
	}
}
