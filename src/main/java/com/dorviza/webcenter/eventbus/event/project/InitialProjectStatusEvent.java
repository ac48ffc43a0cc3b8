/*
 * Event for a project's first status. It is built as a status change that has only the new project
 * and is routed to its own watcher method.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

public class InitialProjectStatusEvent extends ProjectStatusChangedEvent
{
   private static final long serialVersionUID = 1L;

   /**
    * Package-private, so only classes in this package can create it. It passes no old project to
    * the status change base.
    */
   InitialProjectStatusEvent(AppContext dContext, Operator dOperator, String projectID, Project dNewProject)
   {
      super(dContext, dOperator, projectID, dNewProject );
   }

   @Override
   public void invokeMatchingEventWatcherMethod( EventBusWatcherAllEvents target )
   {
      target.onInitialProjectStatusEvent( this );
   }

}
