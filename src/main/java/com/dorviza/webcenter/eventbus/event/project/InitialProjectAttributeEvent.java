/*
 * Attribute-change event for the first attribute values of a project.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * The first attribute values of a project, set while it is created.
 */
public class InitialProjectAttributeEvent extends ProjectAttributeChangedEvent {
	private static final long serialVersionUID = 1L;

	/**
	 * This constructor is package-private, so only classes in this package can create the event;
	 * both lists go to the parent unchanged.
	 */
	InitialProjectAttributeEvent(AppContext context, Operator operator, String projectId, List<ProjectAttribute> oldAttributes, List<ProjectAttribute> newAttributes) {
		super(context, operator, projectId, oldAttributes, newAttributes);
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onInitialProjectAttributeEvent(this);
	}
}
