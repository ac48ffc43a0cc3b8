/*
 * Supplies empty bodies for the initial-event handlers of EBAllProjectInitialEvents. Subclasses of
 * EventBusWatcherAllGroupEvents or EventBusWatcherSpecificEvents override only the handlers they
 * use, and any handler left alone ignores its event, null included.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;

/**
 * No-op defaults for all project initial events, so implementors only override the events they need.
 *
 */
interface EBDefaultProjectInitialEvents extends EBAllProjectInitialEvents {

    default void onInitialProjectAttributeEvent(InitialProjectAttributeEvent event) {
    }

    default void onInitialProjectDueDate(InitialProjectDueDateEvent event) {
    }

    default void onInitialProjectStatusEvent(InitialProjectStatusEvent event) {
    }

    default void onProjectCreatedByWFEvent(ProjectCreatedByWFEvent event) {
    }

    default void onProjectCreatedEvent(ProjectCreatedEvent event) {
    }

    default void onInitialDocumentAttributesEvent(InitialDocumentAttributesEvent event) {
    }
}
