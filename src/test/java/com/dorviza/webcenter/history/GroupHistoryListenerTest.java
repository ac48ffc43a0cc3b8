/*
 * Feeds group events to the deployed GroupHistoryListener, through a local bus and by direct
 * calls, and reads WC_GROUP_MANAGEMENT_HISTORY back to check the text stored for each event. A
 * record's text may span several rows numbered by CHUNK_NO, which history joins again. Both tests
 * share the server and the table, so the first compares only the last 17 texts and the second
 * counts records relative to its own starting size.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.eventbus.EventBus;
import com.dorviza.webcenter.eventbus.event.group.GroupConvertedToRoleEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupEventFactory;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberAdded;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupUserMemberRemoved;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static org.junit.Assert.assertEquals;

public class GroupHistoryListenerTest {

    /**
     * Its id is expected back in the OPERATOR_ID column.
     */
    private static final Operator OP = new Operator("00001_0000000001");

    private static TestServer server;
    private static GroupHistoryListener listener;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        listener = server.bean(GroupHistoryListener.JNDI_NAME, GroupHistoryListener.class);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Every group gets object id 400, so all records carry the same GROUP_ID; visType 0, 1 and 2
     * map to the three visibility texts expected below, and 3 is refused.
     */
    private static Group group(String name, boolean role, int visType) {
        Group group = new Group();
        group.setObjectID("00001_0000000400");
        group.setName(name);
        group.setRole(role);
        group.setVisType(visType);
        return group;
    }

    /** The stored texts, the chunks of each record joined, and the columns of the last record. */
    private static List<String> history(List<String> lastRow) throws Exception {
        List<String> texts = new ArrayList<>();
        // Id of the record being joined; null matches no row, so the first row always starts a new
        // text.
        String id = null;
        try (Connection con = JBossDBConnectionWorkaround.getConnection(); Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery("SELECT OBJECT_ID, NEW_VALUE, OPERATOR_ID, EVENT_ID, GROUP_ID, USER_ID"
                        + " FROM WEBCENTER.WC_GROUP_MANAGEMENT_HISTORY ORDER BY OBJECT_ID, CHUNK_NO")) {
            while (rs.next()) {
                // Rows come sorted by OBJECT_ID then CHUNK_NO, so a repeated id is the next chunk
                // of the current text and is appended to it.
                if (rs.getString(1).equals(id)) {
                    texts.set(texts.size() - 1, texts.get(texts.size() - 1) + rs.getString(2));
                } else {
                    texts.add(rs.getString(2));
                    id = rs.getString(1);
                    // A new record replaces lastRow with its OPERATOR_ID, EVENT_ID, GROUP_ID and
                    // USER_ID, so the list ends holding the columns of the record with the
                    // greatest OBJECT_ID.
                    lastRow.clear();
                    lastRow.addAll(Arrays.asList(rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6)));
                }
            }
        }
        return texts;
    }

    @Test
    public void storesTheTextOfEachGroupEvent() throws Exception {
        Group print = group("Print", false, 0), prepress = group("Prepress", false, 1), approvers = group("Approvers", true, 2);
        User ann = new User();
        ann.setObjectID("00001_0000000003");
        ann.setName("asmith");
        ann.setFullName("Ann Smith");
        EventBus bus = new EventBus();
        bus.register(listener);
        bus.submitEvent(GroupEventFactory.createGroupCreatedEvent(null, OP, print));
        bus.submitEvent(GroupEventFactory.createGroupCreatedEvent(null, OP, approvers));
        // Visibility and name changes are written from the second group: its kind and its
        // visibility, and for renames the first group's name with the second group's kind, as the
        // expected texts show; names are upper-cased.
        bus.submitEvent(GroupEventFactory.createGroupVisibilityChangedEvent(null, OP, print, prepress));
        bus.submitEvent(GroupEventFactory.createGroupVisibilityChangedEvent(null, OP, print, approvers));
        bus.submitEvent(GroupEventFactory.createGroupNameChangedEvent(null, OP, print, prepress));
        bus.submitEvent(GroupEventFactory.createGroupNameChangedEvent(null, OP, print, approvers));
        bus.submitEvent(GroupEventFactory.createGroupVisibilityPMAddedEvent(null, OP, print, ann));
        bus.submitEvent(GroupEventFactory.createGroupVisibilityPMAddedEvent(null, OP, approvers, ann));
        bus.submitEvent(GroupEventFactory.createGroupVisibilityPMRemovedEvent(null, OP, print, ann));
        bus.submitEvent(GroupEventFactory.createGroupVisibilityPMRemovedEvent(null, OP, approvers, ann));
        bus.submitEvent(new GroupUserMemberAdded(null, OP, ann, print));
        bus.submitEvent(new GroupUserMemberRemoved(null, OP, ann, print));
        bus.submitEvent(new GroupConvertedToRoleEvent(null, OP, print));
        bus.submitEvent(GroupEventFactory.createGroupManagerChangedEvent(null, OP, print, ann, true));
        bus.submitEvent(GroupEventFactory.createGroupDeletedEvent(null, OP, print));
        bus.submitEvent(GroupEventFactory.createGroupDeletedEvent(null, OP, approvers));
        // Submitted after the deletions, this denial is the last record, whose columns are checked
        // below.
        bus.submitEvent(GroupEventFactory.createGroupManagerChangedEvent(null, OP, print, ann, false));

        String user = "User Ann Smith (asmith) was ";
        List<String> lastRow = new ArrayList<>();
        List<String> texts = history(lastRow);
        // Only the last 17 texts are compared, so records already written by the other test do not
        // matter.
        assertEquals(Arrays.asList(
                "Group \"PRINT\" was created <br/>Visibility was set to: All Project Managers/Creators",
                "Role \"APPROVERS\" was created <br/>Visibility was set to: Selected Project Managers/Creators",
                "Visibility of Group \"PREPRESS\" was set to: Administrators Only",
                "Visibility of Role \"APPROVERS\" was set to: Selected Project Managers/Creators",
                "The name of Group \"PRINT\" was changed to \"PREPRESS\"",
                "The name of Role \"PRINT\" was changed to \"APPROVERS\"",
                user + "added to the list of Users who can see Group \"PRINT\"",
                user + "added to the list of Users who can see Role \"APPROVERS\"",
                user + "removed from the list of Users who can see Group \"PRINT\"",
                user + "removed from the list of Users who can see Role \"APPROVERS\"",
                user + "added to Group \"PRINT\"",
                user + "removed from Group \"PRINT\"",
                "Group \"PRINT\" was converted to Role",
                user + "granted Group Manager rights for Group \"PRINT\"",
                "Group \"PRINT\" was deleted",
                "Role \"APPROVERS\" was deleted",
                user + "denied Group Manager rights for Group \"PRINT\""), texts.subList(texts.size() - 17, texts.size()));
        // Operator, event id, the shared group id and the user's id of the denial record.
        assertEquals(Arrays.asList("00001_0000000001", "00001_0000000072", "00001_0000000400", "00001_0000000003"), lastRow);
    }

    @Test
    public void storesALongTextInChunksAndRefusesAnUnknownVisibility() throws Exception {
        List<String> lastRow = new ArrayList<>();
        int before = history(lastRow).size();
        // 150 copies of "Packaging " give a 1500-character name, a text long enough that the
        // listener stores it in chunks, which history joins back into one.
        String name = String.join("", Collections.nCopies(150, "Packaging "));
        // Called on the listener directly, without a bus.
        listener.onEvent(GroupEventFactory.createGroupDeletedEvent(null, OP, group(name, false, 0)));
        List<String> texts = history(lastRow);
        assertEquals("Group \"" + name.toUpperCase() + "\" was deleted", texts.get(texts.size() - 1));

        // visType 3 has no visibility text and is refused with UNKNOWN_EXCEPTION.
        assertRefused("UNKNOWN_EXCEPTION", () -> listener.onEvent(GroupEventFactory.createGroupCreatedEvent(null, OP, group("Print", false, 3))));
        // Only the long deletion record was added, so the refused event stored nothing.
        assertEquals(before + 1, history(lastRow).size());
    }
}
