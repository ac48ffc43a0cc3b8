/*
 * Builds an immutable-by-interface view of a user for search: load copies identity and role flags
 * from an AccessControlObject, fetches the user's groups through UserDB, drops groups that have no
 * name, and attaches a time zone whose raw offset is the caller's value, so a result exists only
 * after the group query succeeds.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.TimeZone;
import java.util.Vector;

public class SearchUser
{
	private String userId;
	private String delegateId;
	private boolean isAdmin;
	private boolean isMgr;
	private Vector<Group> groups;
	private TimeZone timezone;

	private SearchUser(String userId, String delegateId, boolean isAdmin, boolean isMgr, Vector<Group> groups, TimeZone timezone)
	{
		this.userId = userId;
		this.delegateId = delegateId;
		this.isAdmin = isAdmin;
		this.isMgr = isMgr;
		this.groups = groups;
		this.timezone = timezone;
	}

	public String getUserId()
	{
		return userId;
	}

	public boolean isAdmin()
	{
		return isAdmin;
	}

	public boolean isMgr()
	{
		return isMgr;
	}

	public Vector<Group> getGroups()
	{
		return groups;
	}

	public TimeZone getTimezone() {
		return timezone;
	}

	public String getDelegateId()
	{
		return delegateId;
	}

	public final static SearchUser load(AppContext ctx, AccessControlObject userObject, int timezoneOffset)
			throws SQLException {
		String userId = userObject.getUserId();
		String delegateId = userObject.getDelegateID();
		Vector<Group> groups = new Vector<Group>();
		UserDB userDB = new UserDB();
		userDB.loadGroupList(ctx, userId, (String) null, groups);
		
		//Filter out groups without a name
		for(int groupindex = groups.size()-1; groupindex >= 0; groupindex--)
		{
			// Walking from the last index down lets a removal leave the indexes still to visit
			// unchanged; with groups [a, "", b] index 1 is removed and index 0 is then read
			// correctly.
			Group group = groups.get(groupindex);
			if(group.getName() == null || group.getName().isEmpty())
			{
				groups.remove(groupindex);
			}
		}
		TimeZone timezone = TimeZone.getTimeZone("");
		// The offset is in milliseconds, as TimeZone.setRawOffset expects, so UTC+2 is passed as
		// 7200000.
		timezone.setRawOffset(timezoneOffset);
		return new SearchUser(userId, delegateId, userObject.isAdmin(), userObject.isMgr(), groups, timezone);

	}
}
