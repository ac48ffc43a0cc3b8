/*
 * Boots one server for the class, loads the document fixture and inserts SQL rows for an extra
 * user, two groups, a stage, one approval and its approver rows, plus one force-submitted page
 * approval. It then drives the crawl and index-modifier beans and reads the index files directly
 * to see what they wrote. The tests run in name order and share server, rows and index: each
 * starts from what the earlier ones left, so renaming, reordering or running one alone changes
 * what it sees. The crawl writes in the background, so every check polls through await, which
 * reopens the index until a condition holds or 30 seconds pass, and awaitIdle polls the crawl's
 * state the same way.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.AccessControlMgr;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The crawl of the stage approvers into the "tasks" index, its settings and state, and the
 * re-indexing of changed approvals.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrawlSingletonTest {

    /**
     * Ids of rows inserted in start(); index keys are a type prefix, a colon and one of these ids,
     * as in "STAGEAPPROVER:" + PENDING.
     */
    private static final String ANN = "00001_0000000021";
    private static final String STAGE = "00001_0000000701";
    private static final String PENDING = "00001_0000000721";
    private static final String APPROVED = "00001_0000000722";
    private static final String STOPPED = "00001_0000000724";
    private static final String FORCED = "00001_0000000731";

    private static TestServer server;
    private static CrawlSingletonTM crawl;
    private static String admin;
    private static String user;

    @BeforeClass
    public static void start() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        crawl = server.bean("CrawlSingletonTM", CrawlSingletonTM.class);
        admin = TestServer.session(TestServer.ADMIN);
        user = TestServer.session(TestServer.USER);
        // ANN is a manager in a company; f_ expects isMgr to be true, and b_ expects the company
        // id in the location facet.
        TestServer.sql("INSERT INTO WEBCENTER.WC_USER (OBJECT_ID, USER_NAME, FULL_NAME, COMPANY_ID, IS_MGR) VALUES (?, 'ann', 'Ann Smith', '00001_0000000041', TRUE)", ANN);
        // The second group has an empty name; f_ expects only Prepress among ANN's groups.
        TestServer.sql("INSERT INTO WEBCENTER.WC_GROUP (OBJECT_ID, NAME) VALUES ('00001_0000000031', 'Prepress'), ('00001_0000000032', '')");
        TestServer.sql("INSERT INTO WEBCENTER.WC_USER_IN_GROUP (GROUP_ID, USER_ID) VALUES ('00001_0000000031', ?), ('00001_0000000032', ?)", ANN, ANN);
        // This view permission on the approval's document is what b_ expects to put ANN among the
        // pending approver's viewers.
        TestServer.sql("INSERT INTO WEBCENTER.WC_PROJDOC_USER_PERM (PROJDOC_ID, USER_ID, VIEW_PERMISSION) VALUES (?, ?, TRUE)", "00001_0000000502", ANN);
        // APPROVAL_NAME, not NAME, is what b_ finds in db_name, and the master user is the other
        // expected viewer.
        TestServer.sql("INSERT INTO WEBCENTER.WC_COMPLEX_APPROVAL_STAGE (OBJECT_ID, NAME, APPROVAL_NAME, MASTER_USER_ID) VALUES (?, 'Proof', 'Print approval', ?)", STAGE, TestServer.ADMIN);
        // The due date is already past, which b_ relies on for the pending approver to carry an
        // overdue duration.
        TestServer.sql("INSERT INTO WEBCENTER.WC_DOCVERSION_APPROVAL_INFO (OBJECT_ID, DOCVERSION_ID, STAGE_ID, DOCUMENT_ID, PROJECT_ID,"
                + " STAGE_STATUS_ID, STARTED_DATE, APPROVAL_DUE_DATE) VALUES ('00001_0000000711', ?, ?, '00001_0000000502', ?, 'pending',"
                + " TIMESTAMP '2026-01-01 00:00:00', TIMESTAMP '2026-01-02 00:00:00')", DocumentFixture.FRONT, STAGE, DocumentFixture.PROJECT);
        String approver = "INSERT INTO WEBCENTER.WC_COMPLEX_STAGE_APPROVER (OBJECT_ID, APPROVAL_INFO_ID, USER_ID, GROUP_ID, STATUS_ID, DELETED)"
                + " VALUES (?, '00001_0000000711', ?, ?, ?, ?)";
        TestServer.sql(approver, PENDING, ANN, null, "pending", false);
        TestServer.sql(approver, APPROVED, null, "00001_0000000031", "approved", false);
        // This approver row is marked deleted and has no constant, since b_ expects it to stay out
        // of the index.
        TestServer.sql(approver, "00001_0000000723", ANN, null, "pending", true);
        TestServer.sql(approver, STOPPED, ANN, null, "stopped", false);
        // The force-submitted approval points at the APPROVED approver and is indexed under its
        // own FORCESTAGEAPPROVER prefix.
        TestServer.sql("INSERT INTO WEBCENTER.WC_PAGELIST_USER_APPROVAL (OBJECT_ID, DOCUMENT_ID, PAGE_DOC_ID, USER_ID, STATUS_ID,"
                + " STAGE_APPROVER_ID, FORCE_SUBMITTED) VALUES (?, '00001_0000000502', '00001_0000000502', ?, 'force_approved', ?, TRUE)",
                FORCED, ANN, APPROVED);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void a_settingsAreStoredByTheAdministratorOnly() throws Exception {
        IndexCrawlConfig stored = crawl.getCurrentSetting();
        // Before anything is saved the stored settings equal a default config, and the enabled
        // flag is already stored as "true".
        assertEquals(new IndexCrawlConfig(), stored);
        assertEquals("true", TestServer.query("SELECT KEY_VALUE FROM WEBCENTER.WC_PROFILE_DEFAULT WHERE KEY_NAME = ?", IndexCrawlConfig.ENABLED_KEY));

        IndexCrawlConfig changed = new IndexCrawlConfig(stored);
        changed.putAll(Collections.singletonMap(IndexCrawlConfig.INDEX_REVISIONS_KEY, "true"));
        // A non-administrator changing a setting is refused, and the stored setting stays
        // unchanged.
        TestServer.assertRefused("UNKNOWNEXCEPTION_TAG", () -> crawl.saveSettings(user, changed));
        assertFalse(crawl.getCurrentSetting().isIndexRevisions());

        crawl.saveSettings(admin, changed);
        assertTrue(crawl.getCurrentSetting().isIndexRevisions());
        assertEquals("true", TestServer.query("SELECT KEY_VALUE FROM WEBCENTER.WC_PROFILE_DEFAULT WHERE KEY_NAME = ?", IndexCrawlConfig.INDEX_REVISIONS_KEY));

        // the same settings again: nothing to store, so nobody is refused
        crawl.saveSettings(user, changed);
        assertEquals(changed, crawl.getCurrentSetting());
    }

    @Test
    public void b_forcedRecrawlIndexesEachLiveStageApprover() throws Exception {
        // Only an administrator may force a recrawl; the user's attempt is refused.
        TestServer.assertRefused("UNKNOWN_EXCEPTION", () -> crawl.forceRecrawl(user, EnumSet.of(CrawlInformationTypeEnum.STAGEAPPROVER)));
        crawl.forceRecrawl(admin, EnumSet.of(CrawlInformationTypeEnum.STAGEAPPROVER));
        Set<String> live = new TreeSet<>(Arrays.asList("STAGEAPPROVER:" + PENDING, "STAGEAPPROVER:" + APPROVED,
                "STAGEAPPROVER:" + STOPPED, "FORCESTAGEAPPROVER:" + FORCED));
        // The key set must equal exactly these four, so the deleted approver being absent is part
        // of the check.
        Map<String, Document> index = await(docs -> docs.keySet().equals(live));

        Document pending = index.get("STAGEAPPROVER:" + PENDING);
        assertEquals("Print approval", pending.get("db_name"));
        // The owner text is the full name followed by the user name.
        assertEquals("Ann Smith ann", pending.get("db_owner$t"));
        assertEquals("DOCVERSIONS:" + DocumentFixture.FRONT, pending.get("db_docNames_id"));
        // Besides its own status, a task carries grouping statuses that searches can match on.
        assertEquals(set("pending", "NOTCOMPLETEDSTATUS", "ALL_PENDING_INPROGRESS"), values(pending, "db_taskStatus"));
        // The viewers are the stage's master user and the user given view permission on the
        // document.
        assertEquals(set(TestServer.ADMIN, ANN), values(pending, "db_viewable_user"));
        assertEquals(set("00001_0000000041,noloc"), values(pending, "db_owner_location$facet"));
        assertNotNull(pending.get("db_durationOverdue$num"));
        assertEquals(set("approved", "ALL_COMPLETED", "ALL_APPROVED_APPROVALS"), values(index.get("STAGEAPPROVER:" + APPROVED), "db_taskStatus"));
        // An approver that is a group is faceted as "group_" plus the group id.
        assertEquals(set("group_00001_0000000031"), values(index.get("STAGEAPPROVER:" + APPROVED), "db_owner$facet"));
        // a stopped approval keeps its due date but is not overdue
        Document stopped = index.get("STAGEAPPROVER:" + STOPPED);
        assertNotNull(stopped.get("db_dueDate$num"));
        assertEquals(null, stopped.get("db_durationOverdue$num"));
        assertEquals(set("force_approved", "ALL_COMPLETED", "ALL_APPROVED_APPROVALS"), values(index.get("FORCESTAGEAPPROVER:" + FORCED), "db_taskStatus"));
    }

    @Test
    public void c_selectiveRecrawlsReindexTheRowsAsked() throws Exception {
        // A status changed in the database reaches the index only once the row is recrawled by its
        // id.
        TestServer.sql("UPDATE WEBCENTER.WC_COMPLEX_STAGE_APPROVER SET STATUS_ID = 'rejected' WHERE OBJECT_ID = ?", APPROVED);
        crawl.doSelectiveRecrawlByIds(admin, CrawlInformationTypeEnum.STAGEAPPROVER, false, false, Collections.singletonList(APPROVED));
        await(docs -> values(docs.get("STAGEAPPROVER:" + APPROVED), "db_taskStatus").contains("ALL_REJECTED_APPROVALS"));

        // The window of one minute either side of now covers the MODIFIED time set by the next
        // statement.
        long now = System.currentTimeMillis();
        TestServer.sql("UPDATE WEBCENTER.WC_COMPLEX_STAGE_APPROVER SET STATUS_ID = 'notstarted', MODIFIED = CURRENT_TIMESTAMP WHERE OBJECT_ID = ?", PENDING);
        crawl.doSelectiveRecrawlByModified(admin, CrawlInformationTypeEnum.STAGEAPPROVER, false, false, now - 60000, now + 60000, false);
        await(docs -> values(docs.get("STAGEAPPROVER:" + PENDING), "db_taskStatus").contains("ALL_NOTSTARTED"));

        // a row deleted behind the index's back stays in it until the index is destroyed
        TestServer.sql("UPDATE WEBCENTER.WC_COMPLEX_STAGE_APPROVER SET DELETED = TRUE WHERE OBJECT_ID = ?", STOPPED);
        crawl.doSelectiveRecrawlEverything(admin, CrawlInformationTypeEnum.STAGEAPPROVER, false, true);
        // After this recrawl the stopped key must be gone while the pending one is still there, so
        // the index was not simply emptied.
        await(docs -> !docs.containsKey("STAGEAPPROVER:" + STOPPED) && docs.containsKey("STAGEAPPROVER:" + PENDING));
    }

    @Test
    public void d_indexModifierReindexesChangedAndRemovedRows() throws Exception {
        // Reindexing here goes through the index-modifier bean, not the crawl bean.
        IndexModifierBean modifier = server.bean("IndexModifierBean", IndexModifierBean.class);
        TestServer.sql("UPDATE WEBCENTER.WC_COMPLEX_STAGE_APPROVER SET STATUS_ID = 'approved' WHERE OBJECT_ID = ?", PENDING);
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            // Reindexes every approver of the stage; the connection is closed by the try block
            // once the call returns.
            modifier.updateApprovalByStage(new AppContext(con), STAGE, false);
        }
        await(docs -> values(docs.get("STAGEAPPROVER:" + PENDING), "db_taskStatus").contains("ALL_APPROVED_APPROVALS"));

        TestServer.sql("UPDATE WEBCENTER.WC_COMPLEX_STAGE_APPROVER SET DELETED = TRUE WHERE OBJECT_ID = ?", PENDING);
        // Reindexing by approver id drops a row that is now deleted; the APPROVED key is checked
        // too, to show only that row left.
        modifier.updateApprovalByApprover(PENDING);
        await(docs -> !docs.containsKey("STAGEAPPROVER:" + PENDING) && docs.containsKey("STAGEAPPROVER:" + APPROVED));
    }

    @Test
    public void e_stateReportsTheLastActivity() throws Exception {
        // After the earlier crawls, awaitIdle waits until a last activity time exists and nothing
        // is active or queued.
        Triplet<Boolean, Long, Long> state = awaitIdle(crawl);
        assertNotNull(state.getB());
        assertTrue(state.getB() <= System.currentTimeMillis());
        assertEquals(Boolean.FALSE, state.getA());
        // An idle crawl reports zero as its third value.
        assertEquals(Long.valueOf(0), state.getC());
    }

    @Test
    public void f_searchUserHoldsTheFlagsAndNamedGroups() throws Exception {
        // A session for ANN with ADMIN as its delegate, so the loaded search user must report both
        // ids.
        TestServer.sql("INSERT INTO WEBCENTER.WC_SESSION (ENCRYPTED_ID, USER_ID, DELEGATE_ID) VALUES ('ann-session', ?, ?)", ANN, TestServer.ADMIN);
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            // The last argument is a time-zone offset in milliseconds, 3600000 being one hour,
            // which the last assertion reads back.
            SearchUser searchUser = SearchUser.load(new AppContext(con), AccessControlMgr.getInstance().authenticate("ann-session"), 3600000);
            assertEquals(ANN, searchUser.getUserId());
            assertEquals(TestServer.ADMIN, searchUser.getDelegateId());
            assertFalse(searchUser.isAdmin());
            assertTrue(searchUser.isMgr());
            // Only the named group comes back; the group with the empty name is left out.
            assertEquals(Collections.singletonList("Prepress"), searchUser.getGroups().stream().map(g -> g.getName()).collect(Collectors.toList()));
            assertEquals(3600000, searchUser.getTimezone().getRawOffset());
        }
    }

    @Test
    public void g_aTypeWithoutItsOwnLoaderIndexesNameAndViewers() throws Exception {
        // ANN becomes a project member only now, so the project has to be recrawled to gain ANN as
        // a viewer.
        TestServer.sql("INSERT INTO WEBCENTER.WC_PROJECT_MEMBER (PROJECT_ID, USER_ID) VALUES (?, ?)", DocumentFixture.PROJECT, ANN);
        crawl.forceRecrawl(admin, EnumSet.of(CrawlInformationTypeEnum.PROJECTS));
        // the start's rebuild indexed the project before Ann was its member
        Document project = await("projects", docs -> values(docs.get("PROJECTS:" + DocumentFixture.PROJECT), "db_viewable_user").contains(ANN))
                .get("PROJECTS:" + DocumentFixture.PROJECT);
        assertEquals("Cereal box", project.get("db_name"));
        // The viewers are the member just added and ADMIN.
        assertEquals(set(TestServer.ADMIN, ANN), values(project, "db_viewable_user"));
    }

    @Test
    public void h_aMissingIndexIsRebuiltAtTheNextStart() throws Exception {
        // This project row exists only in the database until the "projects" index is rebuilt.
        TestServer.sql("INSERT INTO WEBCENTER.WC_PROJECT (OBJECT_ID, NAME) VALUES ('00001_0000000302', 'Tray')");
        // The data root is kept so the restarted server uses the same directories.
        File data = new File(System.getProperty(AppConfig.DATA_ROOT_PROPERTY));
        // The server is closed before the index directory is deleted, so no index files are held
        // open.
        server.close();
        FileUtils.deleteDirectory(new File(AppConfig.getInstance().getSearchIndexDir(), "projects"));
        server = TestServer.start(TestServer.MEMORY_DB, data.toPath());
        // Only the deleted index is rebuilt at start, and it must hold both the fixture's project
        // and the one inserted above.
        await("projects", docs -> docs.keySet().equals(set("PROJECTS:" + DocumentFixture.PROJECT, "PROJECTS:00001_0000000302")));
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    private static Set<String> values(Document doc, String field) {
        // A missing document gives an empty set, so await conditions can test a key before it is
        // indexed without a NullPointerException.
        return doc == null ? Collections.emptySet() : new HashSet<>(Arrays.asList(doc.getValues(field)));
    }

    /** @return the crawl's state once it has been active and is idle again, as after the start's rebuild (30 s at most) */
    public static Triplet<Boolean, Long, Long> awaitIdle(CrawlSingletonTM crawl) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        Triplet<Boolean, Long, Long> state = crawl.getState();
        // Keeps polling while there is no activity time yet, the crawl is active, or items are
        // still counted; after 30 seconds it returns whatever state it last read.
        while ((state.getB() == null || state.getA() || state.getC() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            state = crawl.getState();
        }
        return state;
    }

    /** @return the documents of the tasks index, by key, once the condition holds (30 s at most) */
    public static Map<String, Document> await(Predicate<Map<String, Document>> condition) throws Exception {
        return await("tasks", condition);
    }

    /** @return the documents of the index, by key, once the condition holds (30 s at most) */
    public static Map<String, Document> await(String index, Predicate<Map<String, Document>> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Declared outside the loop so the last poll's keys can go into the failure message.
        Map<String, Document> docs = new HashMap<>();
        while (System.currentTimeMillis() < end) {
            // A new map on every poll, so documents removed since the last poll disappear.
            docs = new HashMap<>();
            try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(
                    AppConfig.getInstance().getSearchIndexDir().toPath().resolve(index)))) {
                // Live docs are null when the index has no deletions; otherwise deleted documents
                // not yet merged away are skipped, which is how removals show up.
                Bits live = MultiBits.getLiveDocs(reader);
                for (int i = 0; i < reader.maxDoc(); i++) {
                    if (live == null || live.get(i)) {
                        Document doc = reader.storedFields().document(i);
                        // Documents are keyed by their stored "$id", the same keys the tests
                        // build.
                        docs.put(doc.get("$id"), doc);
                    }
                }
            } catch (IndexNotFoundException e) {
                // not created yet
            }
            if (condition.test(docs)) {
                return docs;
            }
            Thread.sleep(200);
        }
        // Reached only after 30 seconds without the condition holding; the message lists the keys
        // last seen.
        throw new AssertionError("index never met the condition: " + docs.keySet());
    }
}
