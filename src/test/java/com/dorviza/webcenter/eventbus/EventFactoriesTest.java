/*
 * Checks which event class each factory chooses. GroupEventFactory chooses by the group's role
 * flag. ProjectEventFactory chooses by its creation flag and falls back to a default operator when
 * it has none. ApprovalEventFactory maps event IDs to classes, loads the document from the
 * database, and picks the setup event by the scope of a ComplexApprovalRule. A server is booted
 * because the approval factory reads the rows the test inserts through a server connection. The
 * constants are the IDs of those rows and of the rules.
 */
package com.dorviza.webcenter.eventbus;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.GroupEventFactory;
import com.dorviza.webcenter.eventbus.event.group.GroupNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleDeletedEvent;
import com.dorviza.webcenter.eventbus.event.group.RoleNameChangedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupManagerRemovedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.GroupVisibilityPMAddedEvent;
import com.dorviza.webcenter.eventbus.event.groupanduser.RoleVisibilityPMRemovedEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectAttributeEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectDueDateEvent;
import com.dorviza.webcenter.eventbus.event.project.InitialProjectStatusEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectAttributeChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.project.ProjectEventFactory;
import com.dorviza.webcenter.eventbus.event.project.ProjectStatusChangedEvent;
import com.dorviza.webcenter.eventbus.utils.ApprovalEventFactory;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.ErrorTag;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class EventFactoriesTest {

    private static final Operator OP = new Operator("00001_0000000001");
    private static final String DOC = "00001_0000000301", VERSION = "00001_0000000302", STAGE = "00001_0000000303";
    private static final String PROJECT = "00001_0000000300", FOLDER = "00001_0000000304";

    private static TestServer server;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Only the role flag is set, because that flag is all the group factory chooses by here.
     */
    private static Group group(boolean role) {
        Group group = new Group();
        group.setRole(role);
        return group;
    }

    @Test
    public void groupEventFactoryPicksTheRoleOrTheGroupEvent() {
        Group group = group(false), role = group(true);
        // These two lines show that the name-change class follows the role flag of the second
        // group argument, not the first.
        assertEquals(GroupNameChangedEvent.class, GroupEventFactory.createGroupNameChangedEvent(null, OP, role, group).getClass());
        assertEquals(RoleNameChangedEvent.class, GroupEventFactory.createGroupNameChangedEvent(null, OP, group, role).getClass());
        assertEquals(GroupVisibilityPMAddedEvent.class, GroupEventFactory.createGroupVisibilityPMAddedEvent(null, OP, group, new User()).getClass());
        assertEquals(RoleVisibilityPMRemovedEvent.class, GroupEventFactory.createGroupVisibilityPMRemovedEvent(null, OP, role, new User()).getClass());
        assertEquals(GroupDeletedEvent.class, GroupEventFactory.createGroupDeletedEvent(null, OP, group).getClass());
        assertEquals(RoleDeletedEvent.class, GroupEventFactory.createGroupDeletedEvent(null, OP, role).getClass());
        // The boolean chooses between added and removed, and a role still yields the group manager
        // events, unlike the other pairs.
        assertEquals(GroupManagerAddedEvent.class, GroupEventFactory.createGroupManagerChangedEvent(null, OP, role, new User(), true).getClass());
        assertEquals(GroupManagerRemovedEvent.class, GroupEventFactory.createGroupManagerChangedEvent(null, OP, role, new User(), false).getClass());
    }

    @Test
    public void projectEventFactoryPicksTheInitialEventsDuringCreation() {
        Project project = new Project();
        project.setObjectID(PROJECT);
        // A factory built with true yields the Initial events, one built with false yields the
        // Changed events, in the order that created returns them.
        List<Class<?>> initial = Arrays.asList(InitialProjectStatusEvent.class, InitialProjectAttributeEvent.class, InitialProjectDueDateEvent.class);
        assertEquals(initial, created(new ProjectEventFactory(OP, true), project));
        List<Class<?>> changed = Arrays.asList(ProjectStatusChangedEvent.class, ProjectAttributeChangedEvent.class, ProjectDueDateChangedEvent.class);
        assertEquals(changed, created(new ProjectEventFactory(OP, false), project));
        // A factory built from an AccessControlObject instead of an operator and a flag also
        // yields the Changed events.
        assertEquals(changed, created(new ProjectEventFactory(new AccessControlObject("00001_0000000003", false, "cleanup", null, null, null, null)), project));

        ProjectEventFactory noSession = new ProjectEventFactory(null);
        // Without an operator, the factory falls back to user 00001_0000000001, the same ID as OP.
        assertEquals("00001_0000000001", noSession.createProjectStatusChangedEvent(null, project).getOperator().getUserID());
    }

    /**
     * The returned classes come in a fixed order: status, attribute and then due date. The
     * attribute event gets empty lists, and the due date event gets the same project as both
     * arguments.
     */
    private static List<Class<?>> created(ProjectEventFactory factory, Project project) {
        return Arrays.asList(factory.createProjectStatusChangedEvent(null, project).getClass(),
                factory.createProjectAttributeEvent(null, PROJECT, Collections.emptyList(), Collections.emptyList()).getClass(),
                factory.createProjectDueDateEvent(null, project, project).getClass());
    }

    @Test
    public void approvalEventFactoryMapsTheEventIdsAndLoadsTheDocument() throws Exception {
        try (Connection con = JBossDBConnectionWorkaround.getConnection(); Statement stmt = con.createStatement()) {
            // The document row supplies the name that the factory must load into each event.
            stmt.executeUpdate("INSERT INTO WEBCENTER.WC_DOCUMENT (OBJECT_ID, NAME) VALUES ('" + DOC + "', 'Label.pdf')");
            // The ApprovalEvent carries only the version and the stage, so the project and
            // document the asserts expect can only come from this row.
            stmt.executeUpdate("INSERT INTO WEBCENTER.WC_DOCVERSION_APPROVAL_INFO (OBJECT_ID, DOCVERSION_ID, STAGE_ID, DOCUMENT_ID, PROJECT_ID)"
                    + " VALUES ('00001_0000000305', '" + VERSION + "', '" + STAGE + "', '" + DOC + "', '" + PROJECT + "')");
            AppContext ctx = new AppContext(con);
            ApprovalEvent appEvent = new ApprovalEvent();
            appEvent.setDocVersionID(VERSION);
            appEvent.setStageID(STAGE);
            ApprovalEventFactory factory = new ApprovalEventFactory();
            // Each pair gives an ID suffix and the expected class name; for example, "09" becomes
            // 00001_0000000009 and must give ApprovalCycleFinishedEvent.
            String[][] ids = { { "09", "ApprovalCycleFinishedEvent" }, { "52", "ApprovalDueDateChangedEvent" }, { "08", "ApprovalActionEvent" },
                    { "13", "ApprovalRejectedEvent" }, { "35", "ApprovalStageFinishedEvent" }, { "10", "ApprovalStartedEvent" } };
            for (String[] id : ids) {
                DocumentApprovalEvent event = factory.getEBApprovalEvent(ctx, OP, "00001_00000000" + id[0], appEvent, null);
                assertEquals(id[1], event.getClass().getSimpleName());
                assertEquals("00001_00000000" + id[0], event.getEventId());
                assertEquals("Label.pdf", event.getDocument().getName());
                assertEquals(PROJECT, event.getProjectId());
                assertEquals(VERSION, event.getDocVersionId());
            }
            try {
                // An ID that is not in the table must throw WebCenterRemoteException, and fail()
                // catches a call that returns instead.
                factory.getEBApprovalEvent(ctx, OP, "00001_0000000064", appEvent, null);
                fail();
            } catch (WebCenterRemoteException e) {
                // The check is on the tag, so a different refusal reason would fail the test.
                assertEquals(new ErrorTag("INVALIDPARAMETER_TAG"), e.getTag());
            }
        }
    }

    @Test
    public void approvalSetupEventsTakeTheScopeOfTheRule() {
        // The four rules differ only in which of folder, document and version are filled in; the
        // asserts below pair each rule with the scope its events take.
        ComplexApprovalRule version = new ComplexApprovalRule(PROJECT, null, DOC, VERSION, null);
        ComplexApprovalRule nextVersion = new ComplexApprovalRule(PROJECT, null, DOC, "", null);
        ComplexApprovalRule folder = new ComplexApprovalRule(PROJECT, FOLDER, null, null, null);
        ComplexApprovalRule project = new ComplexApprovalRule(PROJECT, "", null, null, null);
        ApprovalEventFactory factory = new ApprovalEventFactory();
        // The second call passes the version rule as the old rule and the next-version rule as the
        // new one, and the class follows the new rule.
        assertEquals(Arrays.asList(DocumentApprovalSetupChangedEvent.class, NextVersionApprovalSetupChangedEvent.class,
                FolderApprovalSetupChangedEvent.class, ProjectApprovalSetupChangedEvent.class),
                Arrays.asList(factory.createApprovalSetupChangedEvent(null, OP, null, version, null).getClass(),
                        factory.createApprovalSetupChangedEvent(null, OP, version, nextVersion, null).getClass(),
                        factory.createApprovalSetupChangedEvent(null, OP, null, folder, null).getClass(),
                        factory.createApprovalSetupChangedEvent(null, OP, null, project, null).getClass()));
        assertEquals(Arrays.asList(DocumentApprovalSetupClearedEvent.class, NextVersionApprovalSetupClearedEvent.class,
                FolderApprovalSetupClearedEvent.class, ProjectApprovalSetupClearedEvent.class),
                Arrays.asList(factory.createApprovalSetupClearedEvent(null, OP, version).getClass(),
                        factory.createApprovalSetupClearedEvent(null, OP, nextVersion).getClass(),
                        factory.createApprovalSetupClearedEvent(null, OP, folder).getClass(),
                        factory.createApprovalSetupClearedEvent(null, OP, project).getClass()));
        // The document-scope event carries the rule's version ID, and the folder-scope cleared
        // event carries the rule's folder ID.
        assertEquals(VERSION, factory.createApprovalSetupChangedEvent(null, OP, null, version, null).getDocVersionId());
        assertEquals(FOLDER, ((FolderApprovalSetupClearedEvent) factory.createApprovalSetupClearedEvent(null, OP, folder)).getFolderID());
    }
}
