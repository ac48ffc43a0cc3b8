/*
 * Event for a change in a project's due date. It carries the old and new project through
 * ProjectBaseInfoChangedEvent and exposes both due dates read from them.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;

public class ProjectDueDateChangedEvent extends ProjectBaseInfoChangedEvent
{
   private static final long serialVersionUID = 3542462472936429934L;

   ProjectDueDateChangedEvent(AppContext hdContext, 
                               Operator hdOperator, 
                               String projectID, 
                               Project oldProject,
                               Project newProject)
   {
      super(hdContext, hdOperator, projectID, "00001_0000000026", oldProject, newProject);
   }

   /**
    * Reads the date from the project the base returns each time this is called rather than storing
    * it, so it reflects that project's current due date.
    */
   public Timestamp getNewDueDate()
   {
      return getNewProject().getDueDate();
   }

   public Timestamp getOldDueDate()
   {
      return getOldProject().getDueDate();
   }

   /**
    * Watchers receive this event through onProjectDueDateChangedEvent.
    */
   @Override
   public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target)
   {
      target.onProjectDueDateChangedEvent(this);
   }
}
