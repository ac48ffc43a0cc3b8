/*
 * Turns each group or role event from the event bus into a GroupManagementHistory record carrying
 * a readable message, then stores it inside a bean-managed transaction. Every handler passes a
 * lambda to executeWithinTransaction, which gets an AppContext, opens a transaction on its
 * connection, calls the lambda with that context and a fixed date pattern, and hands the built
 * record to HistoryUtil.chunkHistoryRecord. The message builders share the labels, the visibility
 * table and the quoted-name helper, so each group handler and its role twin differ only in the
 * label passed. A failure while building or storing is logged and rethrown as
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.audittrail.group.GroupManagementHistory;
import com.dorviza.webcenter.audittrail.group.GroupManagementHistoryDB;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.eventbus.event.GroupEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleVisibilityChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberRemoved;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllGroupEvents;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Listener for all group events dispatched by the eventbus.
 * Creates history entries for all those events.
 */
@Stateless(name=GroupHistoryListener.JNDI_NAME)
@LocalBean
@TransactionManagement(value=TransactionManagementType.BEAN)
public class GroupHistoryListener extends EventBusWatcherAllGroupEvents   {

  /**
   * Shared by every handler: TransactionUtil receives it, and both catch clauses log to it.
   */
  private static final Logger _logger = LogMgr.getLogger(GroupHistoryListener.class);

  /**
   * Also used as the bean name in the Stateless annotation, so the two cannot drift apart.
   */
  public static final String JNDI_NAME = "GroupHistoryListener";

  /**
   * Supplies the AppContext for each call through withContextNoReturn; the connection used for the
   * transaction comes from that context.
   */
  private EjbSetup _setupUtil = new EjbSetup();

  /**
   * Single route to storage for all handlers: the caller's lambda only builds the record, while
   * context, transaction and error handling are set up here once.
   */
  private void executeWithinTransaction(HistoryRecordConstructor recordConstructor) {
    _setupUtil.withContextNoReturn(ctx->
      TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
          @Override
          public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
            // SQLException is caught before the general clause, so database errors get the SQL tag
            // and everything else, such as an out-of-range visibility index, gets the generic tag.
            try {
              // This pattern is handed to every message builder. 'at' is literal text and h is the
              // 1-12 hour, so a quarter past noon reads "12:15 PM".
              GroupManagementHistory groupHistory = recordConstructor.constructHistoryString(ctx, "MMM dd, yyyy 'at' h:mm a");
              // A new GroupManagementHistoryDB is created on every call, so no database helper is
              // kept between events.
              HistoryUtil.chunkHistoryRecord(ctx, new GroupManagementHistoryDB(), groupHistory);
              // The transaction callback is typed Void, so null is its only result.
              return null;
            } catch (SQLException e) {
              _logger.log(Level.SEVERE, "GroupHistoryListener:executeWithinTransaction", e);
              throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            } catch (Exception e) {
              _logger.log(Level.SEVERE, "GroupHistoryListener:executeWithinTransaction", e);
              throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
          }
        })
      );
  }

  /**
   * Indexed directly by Group.getVisType(): 0 gives the first entry, 1 "Administrators Only", 2
   * the third. Any other value throws ArrayIndexOutOfBoundsException inside the builder, which
   * reaches the generic catch clause.
   */
  private static final String[] POSSIBLE_VISIBILITIES = {"All Project Managers/Creators","Administrators Only","Selected Project Managers/Creators"};

  private static final String GROUP_LABEL = "Group";
  private static final String ROLE_LABEL = "Role";

  /**
   * Copies operator, event id, group id and user id straight from the event; the builder's
   * toString() becomes the new value, so every field except the message comes from the event
   * itself.
   */
  private GroupManagementHistory getHistoryRecord(GroupEvent event, HistoryStringBuilder newValue) {
    GroupManagementHistory history = new GroupManagementHistory();
    history.setOperator(event.getOperator());
    history.setEventID(event.getEventId());
    history.setGroupID(event.getGroupID());
    history.setUserID(event.getUserID());
    history.setNewValue(newValue.toString());
    return history;
  }

  /**
   * Upper-cases the name and wraps it in double quotes, so a group named Sales appears as "SALES"
   * in every message.
   */
  private String getQuotedGroupName(Group group){
    return "\"" + group.getName().toUpperCase() + "\"";
  }

  /**
   * For a group named Sales with visType 1 the text reads: Group "SALES" was created, an HTML line
   * break, then Visibility was set to: Administrators Only.
   */
  private HistoryStringBuilder getGroupCreatedEventMessage(String dateFormat, String label, Group group){
    return new HistoryStringBuilder(dateFormat).append(label).append(" ").append(getQuotedGroupName(group)).append(" was created <br/>").
      append("Visibility was set to: ").append(POSSIBLE_VISIBILITIES[group.getVisType()]);
  }

  @Override
  public void onGroupCreatedEvent(GroupCreatedEvent event) {
    // The context argument goes unused here; only the date pattern reaches the builder.
    executeWithinTransaction((ctx, dateFormat)-> getHistoryRecord(event, getGroupCreatedEventMessage(dateFormat, GROUP_LABEL, event.getGroup())));
  }

  @Override
  public void onRoleCreatedEvent(RoleCreatedEvent event) {
    // Same builder as for groups; only the label changes, giving Role "SALES" was created.
    executeWithinTransaction((ctx, dateFormat)-> getHistoryRecord(event, getGroupCreatedEventMessage(dateFormat, ROLE_LABEL, event.getGroup())));
  }
	  
  /**
   * Reads the visibility from the group passed in, which the handlers take from getNewGroup(), so
   * the message shows the value after the change.
   */
  private HistoryStringBuilder getGroupVisibilityChangedEventMessage(String dateFormat, String label, Group group){
     return new HistoryStringBuilder(dateFormat).append("Visibility of ").append(label).append(" ").append(getQuotedGroupName(group)).
        append(" was set to: ").append(POSSIBLE_VISIBILITIES[group.getVisType()]);
  }

  @Override
  public void onGroupVisibilityChangedEvent(GroupVisibilityChangedEvent event) {
    executeWithinTransaction((ctx, dateFormat)->getHistoryRecord(event, getGroupVisibilityChangedEventMessage(dateFormat, GROUP_LABEL, event.getNewGroup())));
  }

  @Override
  public void onRoleVisibilityChangedEvent(RoleVisibilityChangedEvent event) {
    executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityChangedEventMessage(dateFormat, ROLE_LABEL, event.getNewGroup())));
  }
	  
  /**
   * Renaming Sales to Marketing gives: The name of Group "SALES" was changed to "MARKETING"; the
   * old name comes from the first group and the new one from the second.
   */
  private HistoryStringBuilder getGroupNameChangedEventMessage(String dateFormat, String label, Group oldGroup, Group newGroup) {
     return new HistoryStringBuilder(dateFormat).append("The name of ").append(label).append(" ").append(getQuotedGroupName(oldGroup)).
       append(" was changed to ").append(getQuotedGroupName(newGroup));
  }

  @Override
  public void onGroupNameChangedEvent(GroupNameChangedEvent event) {
    executeWithinTransaction((ctx, dateFormat)-> getHistoryRecord(event, getGroupNameChangedEventMessage(dateFormat, GROUP_LABEL, event.getOldGroup(), event.getNewGroup())));
  }

  @Override
  public void onRoleNameChangedEvent(RoleNameChangedEvent event) {
    executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupNameChangedEventMessage(dateFormat, ROLE_LABEL, event.getOldGroup(), event.getNewGroup())));
  }

  /**
   * The user appears through getDisplayNameAndUserId(), and the label lets one builder serve both
   * group and role events.
   */
  private HistoryStringBuilder getGroupVisibilityPMAddedEventMessage(String dateFormat, String label, Group group, User user){
    return new HistoryStringBuilder(dateFormat).append("User ").append(user.getDisplayNameAndUserId()).
      append(" was added to the list of Users who can see ").append(label).append(" ").append(getQuotedGroupName(group));
  }

  @Override
  public void onGroupVisibilityPMAddedEvent(GroupVisibilityPMAddedEvent event) {
    executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityPMAddedEventMessage(dateFormat, GROUP_LABEL, event.getGroup(), event.getUser())));
  }

  @Override
  public void onRoleVisibilityPMAddedEvent(RoleVisibilityPMAddedEvent event) {
    executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityPMAddedEventMessage(dateFormat, ROLE_LABEL, event.getGroup(), event.getUser())));
  }

  /**
   * Mirror of the added message; only the verb phrase differs.
   */
  private HistoryStringBuilder getGroupVisibilityPMRemovedEvent(String dateFormat, String label, Group group, User user){
    return new HistoryStringBuilder(dateFormat).append("User ").append(user.getDisplayNameAndUserId()).
      append(" was removed from the list of Users who can see ").append(label).append(" ").append(getQuotedGroupName(group));
  }

  @Override
  public void onGroupVisibilityPMRemovedEvent(GroupVisibilityPMRemovedEvent event) {
    executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityPMRemovedEvent(dateFormat, GROUP_LABEL, event.getGroup(), event.getUser())));
  }

  @Override
  public void onRoleVisibilityPMRemovedEvent(RoleVisibilityPMRemovedEvent event) {
    executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupVisibilityPMRemovedEvent(dateFormat, ROLE_LABEL, event.getGroup(), event.getUser())));
  }

  /**
   * Membership messages always use the group label, since this class has no role variant for them.
   */
  @Override
  public void onGroupUserMemberAddedEvent(GroupUserMemberAdded event) {
    executeWithinTransaction((ctx, dateFormat) -> getHistoryRecord(event, getGroupUserMemberAddedEvent(dateFormat, event.getGroup(), event.getUser())));
  }

  @Override
  public void onGroupUserMemberRemovedEvent (GroupUserMemberRemoved event) {
    // Built inline rather than through a helper, but it follows the same pattern as the
    // member-added message.
    executeWithinTransaction((ctx, dateFormat)->
    getHistoryRecord(event,
      new HistoryStringBuilder(dateFormat).append("User ").append(event.getUser().getDisplayNameAndUserId()).
        append(" was removed from ").append(GROUP_LABEL).append(" ").append(getQuotedGroupName(event.getGroup()))));
  }

  @Override
  public void onGroupConvertedToRoleEvent(GroupConvertedToRoleEvent event) {
    // Both words are fixed text, not the label constants, so the message always reads Group "X"
    // was converted to Role.
    executeWithinTransaction((ctx, dateFormat) ->
    getHistoryRecord(event, 
      new HistoryStringBuilder(dateFormat).append("Group ").append(getQuotedGroupName(event.getGroup())).append(" was converted to Role")));
  }

  @Override
  public void onGroupManagerAddedEvent(GroupManagerAddedEvent event) {
    // Always uses the group label; the wording names the rights granted.
    executeWithinTransaction((ctx, dateFormat)->
        getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("User ").append(event.getUser().getDisplayNameAndUserId()).
          append(" was granted Group Manager rights for ").append(GROUP_LABEL).append(" ").append(getQuotedGroupName(event.getGroup()))));
  }

  @Override
  public void onGroupManagerRemovedEvent(GroupManagerRemovedEvent event) {
    // Counterpart of the manager-added message, with "denied" in place of "granted".
    executeWithinTransaction((ctx, dateFormat)->
        getHistoryRecord(event, new HistoryStringBuilder(dateFormat).append("User ").append(event.getUser().getDisplayNameAndUserId()).
          append(" was denied Group Manager rights for ").append(GROUP_LABEL).append(" ").append(getQuotedGroupName(event.getGroup()))));
  }

  /**
   * Used only by onGroupUserMemberAddedEvent; it takes no label, because the group label is fixed
   * here.
   */
  private HistoryStringBuilder getGroupUserMemberAddedEvent(String dateFormat, Group group, User user) {
      return new HistoryStringBuilder(dateFormat).append("User ").append(user.getDisplayNameAndUserId()).
              append(" was added to ").append(GROUP_LABEL).append(" ").append(getQuotedGroupName(group));
  }

  /**
   * Shared by group and role deletion; for a role named Sales it yields Role "SALES" was deleted.
   */
  private HistoryStringBuilder getGroupDeletedEvent(String dateFormat, String label, Group group){
    return new HistoryStringBuilder(dateFormat).append(label).append(" ").append(getQuotedGroupName(group)).append(" was deleted");
  }

  @Override
  public void onGroupDeletedEvent(GroupDeletedEvent event) {
    executeWithinTransaction((ctx, dateFormat)->getHistoryRecord(event, getGroupDeletedEvent(dateFormat, GROUP_LABEL, event.getGroup())));
  }

  @Override
  public void onRoleDeletedEvent(RoleDeletedEvent event) {
    executeWithinTransaction((ctx, dateFormat)->getHistoryRecord(event, getGroupDeletedEvent(dateFormat, ROLE_LABEL, event.getGroup())));
  }

  /**
   * Lets each handler build its record lazily, so the builder runs only inside the transaction and
   * under the try block; because it declares Exception, any failure reaches the catch clauses.
   */
  @FunctionalInterface
  private interface HistoryRecordConstructor {
    GroupManagementHistory constructHistoryString(AppContext ctx, String dateFormat) throws SQLException, Exception;
  }
}
