/*
 * Event for a newly created project. It carries the project and, through setters called after
 * construction, optional details: a copy definition, a source project, a customer, a location and
 * a sales person. It also carries a project manager, given as a user or as a group. The project ID
 * passed to the base event is read from the project itself, and watchers receive the event through
 * onProjectCreatedEvent.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CopyProject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectCreatedEvent extends ProjectEvent
{
   private static final long serialVersionUID = 1L;

   @Mandatory
   private Project   project;

   @Optional
   private CopyProject copyDefinition;

   @Optional
   private Project   fromProject;

   @Optional
   private Company   customer;

   @Optional
   private Location  location;

   @Optional
   private User      salesPerson;

   /**
    * Both PM fields carry the Mandatory annotation with the same group name, PM, while the project
    * field's Mandatory annotation has no group name.
    */
   @Mandatory(groupName="PM")
   private User      userPM;

   @Mandatory(groupName="PM")
   private Group     groupPM;

   /**
    * The project must be non-null, because its object ID is read for the base constructor before
    * anything is stored.
    */
   public ProjectCreatedEvent(AppContext hdContext, Operator hdOperator, Project project)
   {
      super(hdContext, hdOperator, project.getObjectID(), "00001_0000000039");
      this.project = project;
   }

   /**
    * Every setter assigns the caller's object directly without copying it, and any field left
    * unset stays null.
    */
   public void setCopyDefinition(CopyProject newDefinition)
   {
      copyDefinition = newDefinition;
   }

   public CopyProject getCopyDefinition()
   {
      return copyDefinition;
   }

   /**
    * The source project is kept in the field fromProject, while its setter and getter use the name
    * sourceProject.
    */
   public void setSourceProject(Project sourceProject)
   {
      fromProject = sourceProject;
   }

   public Project getSourceProject()
   {
      return fromProject;
   }

   public void setCustomer(Company customer)
   {
      this.customer = customer;
   }

   public Company getCustomer()
   {
      return customer;
   }

   public void setLocation(Location newLocation)
   {
      location = newLocation;
   }

   public Location getLocation()
   {
      return location;
   }

   public void setPMGroup(Group newGroupPM)
   {
      groupPM = newGroupPM;
   }

   public Group getPMGroup()
   {
      return groupPM;
   }

   public void setPMUser(User newUserPM)
   {
      userPM = newUserPM;
   }

   public User getPMUser()
   {
      return userPM;
   }

   public void setSalesPerson(User newSalesPerson)
   {
      salesPerson = newSalesPerson;
   }

   public User getSalesPerson()
   {
      return salesPerson;
   }

   public Project getProject()
   {
      return project;
   }

   @Override
   public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents target)
   {
      target.onProjectCreatedEvent(this);
   }
}
