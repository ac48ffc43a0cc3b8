/*
 * Event for a change of a project's customer. It carries the old and new project through
 * ProjectBaseInfoChangedEvent and is routed to onProjectCustomerChangedEvent.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectCustomerChangedEvent extends ProjectBaseInfoChangedEvent
{
   private static final long serialVersionUID = 1L;

   /**
    * Package-private. Unlike ProjectDueDateChangedEvent it passes no identifier string, so it uses
    * the base constructor that takes only the projects.
    */
   ProjectCustomerChangedEvent(AppContext hdContext, 
                               Operator hdOperator,
                               String   projectID,
                               Project  oldProject,
                               Project  newProject)
   {
      super(hdContext, hdOperator, projectID, oldProject, newProject);
   }

   @Override
   public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target)
   {
      target.onProjectCustomerChangedEvent(this);
   }
}
