/*
 * Checks DiscussionPermissionManager directly over a call context built by EjbSetup, using
 * threads, tasks and users from discussions-fixture.sql on top of the document fixture. The server
 * boots once, with sessions for the owner, a participant, a project manager and an ordinary user.
 * Each test gets a fresh EjbSetup and manager, and the connections they took are released
 * afterwards. Checks either return booleans or lists, or throw WebCenterRemoteException with
 * PERMISSION_DENIED, which refused asserts. The last test builds the manager inside a bean call
 * through ContextPoviderBean instead.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The discussion beans' permission checks, through a DiscussionPermissionManager over a call's
 * context, on the threads of sql/discussions-fixture.sql.
 */
public class DiscussionPermissionManagerTest {

    /**
     * These are user ids from the script. Methods that take a user id get these; validate methods
     * get the session ids held in owner, part and pm.
     */
    private static final String OWNER = "00001_0000000701", PART = "00001_0000000702", PM = "00001_0000000703";
    private static final String PROJECT = DocumentFixture.PROJECT, TEMPLATE = "00001_0000000712", DOC = DocumentFixture.COMPONENT_DOC;
    /**
     * Task ids the script defines for the task-thread checks.
     */
    private static final String OPEN_TASK = "00001_0000000731", DONE_TASK = "00001_0000000732", IDLE_TASK = "00001_0000000733",
            PRINT_TASK = "00001_0000000734";
    /**
     * Thread ids the script defines, one per kind of context, plus one whose context type the
     * manager does not know.
     */
    private static final String ON_PROJECT = "00001_0000000741", ON_DOC = "00001_0000000742", ON_TASK = "00001_0000000743",
            ON_NOTHING = "00001_0000000744", ON_DONE_TASK = "00001_0000000745", OF_UNKNOWN_TYPE = "00001_0000000746";

    private static TestServer server;
    /**
     * Session ids from TestServer.session. outsider is the ordinary TestServer.USER, who takes
     * part in none of the threads.
     */
    private static String owner, part, pm, outsider;
    private EjbSetup setup;
    private DiscussionPermissionManager manager;

    /**
     * Unlike Runnable, this lets a lambda throw checked exceptions, such as the SQLException from
     * thread().
     */
    interface Call {
        void run() throws Exception;
    }

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        // The script runs after DocumentFixture.load on the same database; its contexts use the
        // fixture's PROJECT and COMPONENT_DOC.
        TestServer.sql("RUNSCRIPT FROM 'classpath:/sql/discussions-fixture.sql'");
        owner = TestServer.session(OWNER);
        part = TestServer.session(PART);
        pm = TestServer.session(PM);
        outsider = TestServer.session(TestServer.USER);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Before
    public void setUpCall() throws SQLException {
        // Each test gets a new context and connections. releaseCall returns them after every test,
        // even one that failed.
        setup = new EjbSetup();
        setup.setupWebCenterContext();
        manager = new DiscussionPermissionManager(setup.getWebCenterContext());
    }

    @After
    public void releaseCall() {
        setup.releaseConnections();
    }

    /**
     * Loads the thread row by id into a new object through the context's connections.
     */
    private DiscussionThread thread(String id) throws SQLException {
        DiscussionThread thread = new DiscussionThread();
        new DiscussionThreadDB().load(setup.getWebCenterContext(), id, thread);
        return thread;
    }

    /**
     * Gives each context's project id in order; a thread with no project gives null.
     */
    private static List<String> projects(List<DiscussionThreadContext> contexts) {
        List<String> out = new ArrayList<>();
        contexts.forEach(context -> out.add(context.getProjectId()));
        return out;
    }

    private static void refused(Call call) throws Exception {
        try {
            call.run();
            fail("expected PERMISSION_DENIED");
        } catch (WebCenterRemoteException e) {
            assertEquals(GeneralErrorTags.PERMISSION_DENIED, e.getTag());
        }
    }

    @Test
    public void contextsOfEachThreadTypeAndThoseTheUserSees() throws Exception {
        assertEquals(asList(PROJECT), projects(manager.getThreadContextList(thread(ON_PROJECT), null)));
        DiscussionThread onDoc = thread(ON_DOC);
        // A document thread gives a context for the project and for the template.
        assertEquals(asList(PROJECT, TEMPLATE), projects(manager.getThreadContextList(onDoc, null)));
        // With false, the template's context is left out.
        assertEquals(asList(PROJECT), projects(manager.getThreadContextList(onDoc, null, false)));
        // Naming a project keeps only that project's context.
        assertEquals(asList(TEMPLATE), projects(manager.getThreadContextList(onDoc, TEMPLATE)));
        assertEquals(asList(PROJECT), projects(manager.getThreadContextList(thread(ON_TASK), null)));
        // A thread on nothing still gives one context, with a null project.
        assertEquals(Collections.singletonList(null), projects(manager.getThreadContextList(thread(ON_NOTHING), null)));

        // Filtering by user: PART gets only the project, OWNER gets both, and USER gets none.
        assertEquals(asList(PROJECT), projects(manager.getThreadContextListFilteredOnVisibility(onDoc, null, true, PART)));
        assertEquals(asList(PROJECT, TEMPLATE), projects(manager.getThreadContextListFilteredOnVisibility(onDoc, null, true, OWNER)));
        assertEquals(asList(), projects(manager.getThreadContextListFilteredOnVisibility(onDoc, null, true, TestServer.USER)));
        try {
            // An unknown context type gives IllegalArgumentException, not a permission tag.
            manager.getDiscussionPermissions(OF_UNKNOWN_TYPE, null);
            fail("a thread of an unknown context type");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void participantsAndTheAdministratorSeeAThreadOthersDoNot() throws Exception {
        List<DiscussionThreadView> views = new ArrayList<>();
        for (String id : asList(ON_PROJECT, ON_DOC, ON_NOTHING)) {
            views.add(new DiscussionThreadView(thread(id)));
        }
        // PART sees the project thread and the thread on nothing, but not the document thread.
        assertEquals(asList(views.get(0), views.get(2)), manager.filterOnVisibility(views, null, PART));
        assertEquals(asList(), manager.filterOnVisibility(views, null, TestServer.USER));
        // For the administrator, the very same list instance comes back, not a filtered copy.
        assertSame(views, manager.filterOnVisibility(views, null, TestServer.ADMIN));
        assertTrue(manager.canAccessThread(thread(ON_DOC), OWNER));
        assertFalse(manager.canAccessThread(thread(ON_DOC), PART));

        // This call passes for the participant; it accepts either a thread id or a loaded thread.
        manager.validateThreadAccess(part, ON_PROJECT);
        refused(() -> manager.validateThreadAccess(outsider, ON_PROJECT));
        refused(() -> manager.validateThreadAccess(part, thread(ON_DOC)));
    }

    @Test
    public void threadsAreStartedByThoseWhoReachTheContext() throws Exception {
        manager.validateThreadContextAccess(setup, owner, PROJECT, ThreadContextType.PROJECT);
        // The participant may start a thread on the document; any session may start a global
        // thread.
        manager.validateCreateThreadInContext(setup, part, DOC, ThreadContextType.DOCUMENT);
        manager.validateCreateThreadInContext(setup, outsider, null, ThreadContextType.GLOBAL);
        refused(() -> manager.validateThreadContextAccess(setup, outsider, PROJECT, ThreadContextType.PROJECT));
        refused(() -> manager.validateCreateThreadInContext(setup, outsider, DOC, ThreadContextType.DOCUMENT));
        refused(() -> setup.validateProject(owner, PROJECT, (short) 2));
        // the task licence, which the licence server never grants, comes first
        refused(() -> manager.validateCreateThreadInContext(setup, owner, OPEN_TASK, ThreadContextType.TASK));
    }

    @Test
    public void taskThreadsNeedAnOpenTaskInAnActiveProjectOfATypeWithDiscussions() throws Exception {
        // Only the open task allows modification; the done and idle tasks do not.
        assertTrue(manager.canModifyTaskDiscussions(OPEN_TASK));
        assertFalse(manager.canModifyTaskDiscussions(DONE_TASK));
        assertFalse(manager.canModifyTaskDiscussions(IDLE_TASK));
        assertTrue(manager.canCreateTaskDiscussion(OPEN_TASK));
        // The print task refuses thread creation, which the open task allows.
        assertFalse(manager.canCreateTaskDiscussion(PRINT_TASK));
        // Even a participant cannot add a message to a thread whose task is done.
        refused(() -> manager.validateCanAddMessage(part, thread(ON_DONE_TASK)));
    }

    @Test
    public void ownerAndProjectManagersChooseParticipantsParticipantsWrite() throws Exception {
        // The owner may change participants by thread id, and the project manager by loaded
        // thread.
        assertTrue(manager.canModifyParticipants(ON_PROJECT, owner));
        assertTrue(manager.canModifyParticipants(thread(ON_PROJECT), pm));
        refused(() -> manager.validateModifyParticipants(part, ON_PROJECT));
        // The project manager is refused on the thread on nothing, which has no project.
        refused(() -> manager.validateModifyParticipants(pm, thread(ON_NOTHING)));

        manager.validateCanAddMessage(part, thread(ON_PROJECT));
        refused(() -> manager.validateCanAddMessage(outsider, thread(ON_PROJECT)));
    }

    @Test
    public void theProfileSettingForbidsRemoval() throws Exception {
        // This passes while no row holds the key.
        manager.validateGlobalDeleteOption();
        TestServer.sql("INSERT INTO WEBCENTER.WC_PROFILE_DEFAULT (KEY_NAME, KEY_VALUE) VALUES (?, '1')",
                ProfileDefault.NO_REMOVE_DISCUSSION_MESSAGES_THREADS_KEY);
        try {
            // The delete in finally removes the row even when the check fails, so other tests see
            // the default again.
            refused(() -> manager.validateGlobalDeleteOption());
        } finally {
            TestServer.sql("DELETE FROM WEBCENTER.WC_PROFILE_DEFAULT WHERE KEY_NAME = ?", ProfileDefault.NO_REMOVE_DISCUSSION_MESSAGES_THREADS_KEY);
        }
    }

    @Test
    public void participantObjectsOfUsersComeFromTheUserBean() throws Exception {
        // execInContext runs the lambda inside the bean with a context of its own, not the test's
        // EjbSetup.
        ContextPoviderBean bean = server.bean("ContextPoviderBean", ContextPoviderBean.class);
        Collection<String> ids = bean.execInContext(ctx -> {
            Collection<String> out = new TreeSet<>();
            DiscussionPermissionManager inBean = new DiscussionPermissionManager(ctx);
            // The unknown id yields no participant. The TreeSet sorts the ids, so the order the
            // manager returns them in does not matter.
            inBean.getParticipantObjectsForUsers(asList(OWNER, PART, "00001_0000099999")).forEach(p -> out.add(p.getUserID()));
            return out;
        });
        assertEquals(new TreeSet<>(asList(OWNER, PART)), ids);
    }
}
