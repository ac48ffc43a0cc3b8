/*
 * Event for a change of a project's manager; it is constructed with only the project ID, and the
 * new manager user and group are filled in afterwards through setters.
 */
package com.dorviza.webcenter.eventbus.event.project;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;

public class ProjectManagerChangedEvent extends ProjectEvent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both fields carry the same Mandatory group name, PM, which places them in one group for that
	 * annotation.
	 */
	@Mandatory(groupName = "PM")
	private User newPMUser;
	@Mandatory(groupName = "PM")
	private Group newPMGroup;

	/**
	 * The PM fields stay null until setNewPMUser or setNewPMGroup is called.
	 */
	ProjectManagerChangedEvent(AppContext context, Operator operator, String projectID) {
		super(context, operator, projectID, "00001_0000000027");
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onProjectManagerChangedEvent(this);
	}

	public void setNewPMUser(User newPMUser) {
		this.newPMUser = newPMUser;
	}

	public User getNewPMUser() {
		return newPMUser;
	}

	public Group getNewPMGroup() {
		return newPMGroup;
	}

	public void setNewPMGroup(Group newPMGroup) {
		this.newPMGroup = newPMGroup;
	}

}
