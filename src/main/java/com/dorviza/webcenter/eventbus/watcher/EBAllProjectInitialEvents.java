/*
 * Callbacks for a project's initial state: attributes, due date, status, creation by workflow or
 * otherwise, and initial document attributes. All are abstract, so an implementor must supply each
 * one.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedByWFEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectCreatedEvent;

/**
 * The callbacks of the project initial events, sent while a project is being created.
 */
public interface EBAllProjectInitialEvents {

    void onInitialProjectAttributeEvent(InitialProjectAttributeEvent event);

    /**
     * This is the only method here without the Event suffix; its parameter is
     * InitialProjectDueDateEvent.
     */
    void onInitialProjectDueDate(InitialProjectDueDateEvent event);

    void onInitialProjectStatusEvent(InitialProjectStatusEvent event);

    /**
     * Creation by workflow and plain creation are separate callbacks with separate classes.
     */
    void onProjectCreatedByWFEvent(ProjectCreatedByWFEvent event);

    void onProjectCreatedEvent(ProjectCreatedEvent event);

    void onInitialDocumentAttributesEvent(InitialDocumentAttributesEvent event);
}
