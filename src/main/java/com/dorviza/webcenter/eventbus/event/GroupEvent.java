package com.dorviza.webcenter.eventbus.event;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event which describes the GroupEvents. All group related event must derive directly or indirectly from this event.
 *
 */
public abstract class GroupEvent extends EBEvent {
	private static final long serialVersionUID = 1L;
	@Mandatory
	private Group group;

	public GroupEvent(AppContext context, Operator op, Group grp, String eventId) {
		super(context, op, eventId);
		this.group = grp;
	}

	/**
	 * Throws NullPointerException if the event was built with a null group, since the ID is read
	 * from the stored Group.
	 */
	public String getGroupID() {
		return group.getObjectID();
	}

	/**
	 * Always null; group events carry no user.
	 */
	public String getUserID() {
		return null;
	}

	public Group getGroup() {
		return group;
	}
}
