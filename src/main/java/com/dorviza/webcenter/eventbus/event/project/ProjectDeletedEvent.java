/*
 * Event for a deleted project. It records whether the project was a template and, when a caller
 * sets them, the IDs of its threads and stages; it is routed to onProjectDeletedEvent.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;

public class ProjectDeletedEvent extends ProjectEvent
{
   private static final long serialVersionUID = 1L;

   @Optional
   private Collection<String>  _threadIDs;

   @Optional
   private Collection<String>  _stageIDs;

   /**
    * The false initializer is always replaced by the constructor argument, since the only
    * constructor assigns this field.
    */
   @Mandatory
   private boolean _isTemplate = false;

   public ProjectDeletedEvent(AppContext hdContext, Operator hdOperator, String projectID, boolean isTemplate )
   {
      super(hdContext,
            hdOperator,
            projectID,
            "00001_0000000039");
      _isTemplate = isTemplate;
   }

   /**
    * Stores the caller's collection itself, so later changes to that collection show through
    * getThreadIDs. Both ID collections stay null unless their setters are called.
    */
   public void setThreadIDs(Collection<String> projThreadIDs)
   {
      _threadIDs = projThreadIDs;
   }

   public boolean isTemplate()
   {
	   return _isTemplate;
   }
   
   public Collection<String> getThreadIDs()
   {
      return _threadIDs;
   }

   public void setStageIDs(Collection<String> stageIDs)
   {
      _stageIDs =stageIDs;
   }

   public Collection<String> getStageIDs()
   {
      return _stageIDs;
   }

   @Override
   public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target)
   {
      target.onProjectDeletedEvent(this);
   }
}
