/*
 * Drives a plain EventBus without a server. Recorder watchers append "name:kind" strings to the
 * calls list, and the tests compare that list with the expected deliveries. They cover delivery
 * order across watchers and events, how a throwing watcher is handled, how events lacking
 * mandatory fields are refused, and that afterTransaction waits for the outermost SubTransaction
 * on an in-memory H2 connection to end.
 */
package com.dorviza.webcenter.eventbus;

import com.dorviza.webcenter.eventbus.event.group.GroupCreatedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupEventFactory;
import com.dorviza.webcenter.eventbus.event.group.RoleCreatedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectEventFactory;
import com.dorviza.webcenter.eventbus.event.project.ProjectManagerChangedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static org.junit.Assert.assertEquals;

public class EventBusTest {

    private static final Operator OP = new Operator("00001_0000000001");

    /**
     * This is an instance field, and JUnit makes a new instance for each test method, so every
     * test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records the group and role creation callbacks under its name. */
    private class Recorder extends EventBusWatcherSpecificEvents {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onGroupCreatedEvent(GroupCreatedEvent event) {
            calls.add(name + ":group");
        }

        @Override
        public void onRoleCreatedEvent(RoleCreatedEvent event) {
            calls.add(name + ":role");
        }
    }

    private static Group group(boolean role) {
        Group group = new Group();
        group.setObjectID("00001_0000000100");
        group.setName("Print");
        group.setRole(role);
        return group;
    }

    @Test
    public void deliversToTheMatchingCallbackOfEachWatcherInOrder() {
        EventBus bus = new EventBus();
        bus.register(new Recorder("a"));
        bus.register(new Recorder("b"));
        bus.submitEvent(GroupEventFactory.createGroupCreatedEvent(null, OP, group(false)));
        bus.submitEvent(GroupEventFactory.createGroupCreatedEvent(null, OP, group(true)));
        // Each event reaches every watcher in registration order before the next event is
        // delivered.
        assertEquals(Arrays.asList("a:group", "b:group", "a:role", "b:role"), calls);
    }

    @Test
    public void aFailingWatcherDoesNotStopTheNext() {
        EventBus bus = new EventBus();
        // The throwing watcher is registered first; its exception reaches neither the next watcher
        // nor the test.
        bus.register(new EventBusWatcherSpecificEvents() {
            @Override
            public void onGroupCreatedEvent(GroupCreatedEvent event) {
                throw new IllegalStateException("fails");
            }
        });
        bus.register(new Recorder("next"));
        bus.submitEvent(GroupEventFactory.createGroupCreatedEvent(null, OP, group(false)));
        assertEquals(Arrays.asList("next:group"), calls);
    }

    @Test
    public void refusesAnEventMissingAMandatoryField() {
        EventBus bus = new EventBus();
        bus.register(new Recorder("a"));
        // A null group is refused with INVALIDPARAMETER_TAG, and no watcher is called.
        assertRefused("INVALIDPARAMETER_TAG", () -> bus.submitEvent(new GroupCreatedEvent(null, OP, null)));

        // newPMUser and newPMGroup are alternatives: one of them is enough
        ProjectManagerChangedEvent pmChanged = new ProjectEventFactory(OP, false).createProjectManagerEvent(null, "00001_0000000200");
        // The event is built with neither a new PM user nor a new PM group, so validation refuses
        // it.
        assertRefused("INVALIDPARAMETER_TAG", () -> bus.submitEvent(pmChanged));
        pmChanged.setNewPMUser(new User());
        bus.submitEvent(pmChanged);
        // The list stays empty because the refused event was never delivered, and the accepted PM
        // event has no callback that Recorder overrides.
        assertEquals(Arrays.asList(), calls);
    }

    @Test
    public void afterTransactionWaitsForTheEndOfTheTransaction() throws Exception {
        // An unnamed in-memory H2 database is private to this connection; it only serves to nest
        // SubTransactions.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:")) {
            GroupCreatedEvent event = new GroupCreatedEvent(new AppContext(con), OP, group(false));
            try (SubTransaction outer = SubTransaction.getSubTransaction(con)) {
                try (SubTransaction inner = SubTransaction.getSubTransaction(con)) {
                    event.afterTransaction(() -> calls.add("deferred"));
                }
                // Closing the inner SubTransaction does not run the callback; it waits for the
                // outer one to end.
                assertEquals(Arrays.asList(), calls);
            }
            assertEquals(Arrays.asList("deferred"), calls);
            // With no transaction open, afterTransaction runs the callback at once.
            event.afterTransaction(() -> calls.add("at once"));
            assertEquals(Arrays.asList("deferred", "at once"), calls);
        }
    }
}
