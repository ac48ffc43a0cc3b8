/*
 * Builds project event objects, choosing for each kind of change between an initial-event subclass
 * and the ordinary changed-event subclass. Every public create method hands two suppliers to
 * genericFactoryBody, which asks isInitialEvent and calls only one of them. The choice rests on
 * state fixed at construction: the isDuringCreation flag forces the initial variant, and otherwise
 * the access control object is asked whether the project is still under construction. The stored
 * operator is passed into every event built.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;
import java.util.function.Supplier;

/**
 *
 * Generates the appropriated event subclass that matches the 
 * initial (first time) project event and all next changes.
 *
 */

public class ProjectEventFactory {
	
	private Operator operator;
	private AccessControlObject aco;
	/**
	 * Only the second constructor can set this; the AccessControlObject constructor leaves it
	 * false.
	 */
	private boolean isDuringCreation = false;
	
	public ProjectEventFactory(AccessControlObject aco) {
		// Without an access control object the operator comes from a fixed ID and aco stays null,
		// so every event from such an instance is the changed variant.
		if (aco != null)
			this.operator = new Operator(aco);
		else
			this.operator = new Operator("00001_0000000001");
		
		this.aco = aco;
	}
	
	/**
	 * This constructor leaves aco null, so the initial variant is chosen only when
	 * isDuringCreation is true.
	 */
	public ProjectEventFactory(Operator operator, boolean isDuringCreation) {
		this.operator = operator;
		this.isDuringCreation = isDuringCreation;
	}
	
	public ProjectStatusChangedEvent createProjectStatusChangedEvent(AppContext context, Project project) {
		String projectID = project.getObjectID();
		return genericFactoryBody(projectID, 
				() -> new InitialProjectStatusEvent(context, operator, projectID, project),
				() -> new ProjectStatusChangedEvent(context, operator, projectID, project)
		);
	}
	
	public ProjectManagerChangedEvent createProjectManagerEvent(AppContext context, String projectID) {
		// Both suppliers build the same class, so the initial check does not change the result
		// here; the same holds for the information, sales person and customer events below.
		return genericFactoryBody(projectID, 
				() -> new ProjectManagerChangedEvent(context, operator, projectID),
				() -> new ProjectManagerChangedEvent(context, operator, projectID)
		);
	}
	
	public ProjectAttributeChangedEvent createProjectAttributeEvent(
			AppContext context, 
			String projectID, 
			List<ProjectAttribute> oldAttributes, 
			List<ProjectAttribute> newAttributes) {
		return genericFactoryBody(projectID, 
				() -> new InitialProjectAttributeEvent(context, operator, projectID, oldAttributes, newAttributes),
				() -> new ProjectAttributeChangedEvent(context, operator, projectID, oldAttributes, newAttributes)
		);
	}
	
	public ProjectInformationChangedEvent createProjectInformationEvent(
			AppContext context,
			Project oldProject,
			Project newProject) {
		String projectID = newProject.getObjectID();
		return genericFactoryBody(projectID, 
				() -> new ProjectInformationChangedEvent(context, operator, projectID, oldProject, newProject),
				() -> new ProjectInformationChangedEvent(context, operator, projectID, oldProject, newProject)
		);
	}
	
	public SalesPersonChangedEvent createSalesPersonEvent(
			AppContext context,
			Project oldProject,
			Project newProject) {
		String projectID = newProject.getObjectID();
		return genericFactoryBody(projectID, 
				() -> new SalesPersonChangedEvent(context, operator, projectID, oldProject, newProject),
				() -> new SalesPersonChangedEvent(context, operator, projectID, oldProject, newProject)
		);
	}
	
	public ProjectCustomerChangedEvent createProjectCustomerEvent(
			AppContext context,
			Project oldProject,
			Project newProject) {
		String projectID = newProject.getObjectID();
		return genericFactoryBody(projectID, 
				() -> new ProjectCustomerChangedEvent(context, operator, projectID, oldProject, newProject),
				() -> new ProjectCustomerChangedEvent(context, operator, projectID, oldProject, newProject)
		);
	}
	
	public ProjectDueDateChangedEvent createProjectDueDateEvent(
			AppContext context,
			Project oldProject,
			Project newProject) {
		String projectID = newProject.getObjectID();
		return genericFactoryBody(projectID, 
				() -> new InitialProjectDueDateEvent(context, operator, projectID, oldProject, newProject),
				() -> new ProjectDueDateChangedEvent(context, operator, projectID, oldProject, newProject)
		);
	}
	
	private boolean isInitialEvent(String projectID) {
		if (isDuringCreation == true) {
			return true;
		}
		
		// With no access control object there is nothing to ask, so the event counts as a change.
		return (aco == null) ? false: aco.hasProjectUnderContruction(projectID);
	}
	
	/**
	 * Suppliers defer construction, so the branch not taken never builds its event; the initial
	 * supplier may return a subtype of T, which lets InitialProjectStatusEvent be returned where
	 * ProjectStatusChangedEvent is declared.
	 */
	private <T> T genericFactoryBody(String projectID, Supplier<? extends T> initialEventConstructor,
		      Supplier<T> changedEventConstructor){
		
		if (isInitialEvent(projectID)) {
			return initialEventConstructor.get();
		} else {
			return changedEventConstructor.get();
		}
		
		
	}
	
}
