/*
 * Boots the server and loads DocumentFixture. It then waits for the crawl singleton's start-up
 * rebuild, so each index check sees only what its own test caused. It seeds two approval stages,
 * three documents with versions 607 to 609 of TABLE_TYPE, and an attribute that makes 608
 * reference the fixture's component version. approval inserts an approval with a single approver,
 * indexed looks for that approver's index key, and await, borrowed from CrawlSingletonTest,
 * returns the indexed documents once its predicate holds. All tests share the seeded rows and use
 * separate IDs (951, 961 to 964, 971 to 975), so their order does not matter.
 */
package com.dorviza.webcenter.eventbus;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.search12.CrawlSingletonTest;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sql.SubTransaction;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static com.dorviza.webcenter.search12.CrawlSingletonTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Events through the deployed EventBusBean: the order of its listeners, and the search index
 * updates of the approval and document index listeners.
 */
public class EventBusBeanTest {

    private static final Operator OP = new Operator(TestServer.ADMIN);
    /**
     * TABLE_TYPE is the document type given to the seeded versions and to the task that starts on
     * a new version of that type.
     */
    private static final String PROJECT = DocumentFixture.PROJECT, TABLE_TYPE = "00001_0000000019";

    private static TestServer server;
    private static EventBusBean bus;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        bus = server.bean(EventBusBean.JNDI_NAME, EventBusBean.class);
        // the start rebuilds the missing indexes; the tests' approvers come after
        CrawlSingletonTest.awaitIdle(server.bean("CrawlSingletonTM", CrawlSingletonTM.class));
        sql("INSERT INTO WEBCENTER.WC_COMPLEX_APPROVAL_STAGE (OBJECT_ID, NAME) VALUES ('00001_0000000901', 'Proof'), ('00001_0000000902', 'Print')");
        // versions 607 and 608 of two more documents; 608 references the component's version 601
        for (int i = 0; i < 3; i++) {
            // i runs from 0 to 2: for example, i = 2 gives document 00001_0000000507 with version
            // 00001_0000000609 and file v609.wtc.
            sql("INSERT INTO WEBCENTER.WC_DOCUMENT (OBJECT_ID, PROJECT_ID, NAME) VALUES (?, ?, ?)", "00001_000000050" + (5 + i), PROJECT, "Doc " + i);
            sql("INSERT INTO WEBCENTER.WC_DOC_VERSION (OBJECT_ID, DOCUMENT_ID, VERSION_NUMBER, FILE_NAME, DOC_TYPE_ID) VALUES (?, ?, 1, ?, ?)",
                    "00001_000000060" + (7 + i), "00001_000000050" + (5 + i), "v60" + (7 + i) + ".wtc", TABLE_TYPE);
        }
        // Because 608 references the component, its approval (975) is what the deep reference test
        // expects to be reached only once deep indexing is on.
        sql("INSERT INTO WEBCENTER.WC_DOCVER_ATTR_VALUE (OWNER_ID, ATTRIBUTE_ID, VALUE_ORDER, ATTR_VALUE) VALUES ('00001_0000000608', '00001_0000000206', 1, ?)",
                DocumentFixture.COMPONENT);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /** The version's approval in the stage, with one approver whose id is the approval's plus 20. */
    private static void approval(int id, String docVersionID, String stageID) throws Exception {
        // INSERT with SELECT copies the document ID from the version row, so an unknown version ID
        // inserts nothing. For example, id 961 gives approval 00001_0000000961 with approver
        // 00001_0000000981.
        sql("INSERT INTO WEBCENTER.WC_DOCVERSION_APPROVAL_INFO (OBJECT_ID, DOCVERSION_ID, STAGE_ID, DOCUMENT_ID, PROJECT_ID)"
                + " SELECT ?, OBJECT_ID, ?, DOCUMENT_ID, ? FROM WEBCENTER.WC_DOC_VERSION WHERE OBJECT_ID = ?", "00001_0000000" + id, stageID, PROJECT, docVersionID);
        sql("INSERT INTO WEBCENTER.WC_COMPLEX_STAGE_APPROVER (OBJECT_ID, APPROVAL_INFO_ID, USER_ID) VALUES (?, ?, ?)", "00001_0000000" + (id + 20),
                "00001_0000000" + id, TestServer.ADMIN);
    }

    private static boolean indexed(Map<String, ?> docs, int approvalID) {
        // The key uses the approver's ID, which is the approval's plus 20; approval 964, for
        // example, is looked up as STAGEAPPROVER:00001_0000000984.
        return docs.containsKey("STAGEAPPROVER:00001_0000000" + (approvalID + 20));
    }

    @Test
    public void anEventReachesTheListenersInTheirOrderPastOneThatFails() throws Exception {
        // The task waits in notstarted for a new version of TABLE_TYPE; the upload of 609 below is
        // expected to move it to inprogress.
        sql("INSERT INTO WEBCENTER.WC_PROJECT_TASK (OBJECT_ID, PROJECT_ID, NAME, STATUS_ID, START_DOC_TYPE_ID, START_ON_NEW_VERSION)"
                + " VALUES ('00001_0000000951', ?, 'Check', 'notstarted', ?, TRUE)", PROJECT, TABLE_TYPE);
        // a table-content version whose file is no XML: the content listener fails on it
        DocumentFixture.write(new File(AppConfig.getInstance().getFileStoreDir(), "v609.wtc"), "no xml".getBytes(StandardCharsets.UTF_8));
        List<String> calls = new ArrayList<>();
        // Keeps only the messages of loggers named …EventBus and …DocTypeStartTaskListener, which
        // are the bus's failure report and the task listener's own line. The handler is attached
        // to the package's parent logger, and java.util.logging passes child records up to it.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLoggerName().endsWith(".EventBus") || record.getLoggerName().endsWith(".DocTypeStartTaskListener")) {
                    calls.add(record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger("com.dorviza.webcenter");
        logger.addHandler(handler);
        try {
            Document document = new Document();
            document.setObjectID("00001_0000000507");
            bus.submitEvent(new DocVersionUploadEvent(null, OP, PROJECT, "00001_0000000006", document,
                    server.bean("DocumentMgrTM", DocumentMgrTMBean.class).findDocVersionByIdLocal("00001_0000000609")));
        } finally {
            // The handler is removed in finally so that it stops collecting once the event has
            // been handled, even if submitEvent throws.
            logger.removeHandler(handler);
        }
        // Exactly two messages in this order prove that the content listener ran before the task
        // listener, and that its failure did not stop the listeners after it.
        assertEquals(2, calls.size());
        assertTrue(calls.get(0), calls.get(0).contains("ContentListener") && calls.get(0).contains("failed on DocVersionUploadEvent"));
        assertEquals("Document version ID=00001_0000000609", calls.get(1));
        assertEquals("inprogress", query("SELECT STATUS_ID FROM WEBCENTER.WC_PROJECT_TASK WHERE OBJECT_ID = '00001_0000000951'"));
    }

    @Test
    public void anApprovalEventReindexesTheApproversOfItsStageAfterTheTransaction() throws Exception {
        // 961 belongs to the event's own version and stage 901, 962 to another version in the same
        // stage, and 963 to stage 902; only the stage 901 approvers are expected in the index.
        approval(961, "00001_0000000607", "00001_0000000901");
        approval(962, "00001_0000000609", "00001_0000000901");
        approval(963, "00001_0000000609", "00001_0000000902");
        DocVersionApprovalInfo info = new DocVersionApprovalInfo();
        info.setDocVersionID("00001_0000000607");
        info.setStageID("00001_0000000901");
        ApprovalEvent appEvent = new ApprovalEvent();
        appEvent.setDocVersionID("00001_0000000607");
        appEvent.setStageID("00001_0000000901");
        // The event is submitted inside an open SubTransaction, so the indexing it causes has to
        // wait for the commit below.
        try (Connection con = JBossDBConnectionWorkaround.getConnection(); SubTransaction t = SubTransaction.getSubTransaction(con)) {
            bus.submitEvent(new ApprovalStartedEvent(new AppContext(con), OP, PROJECT, info, new Document(), appEvent));
            // an approver queued now is indexed after all that the event queued at once, which is nothing
            approval(964, DocumentFixture.COMPONENT, "00001_0000000902");
            // Approver 984 (approval 964 plus 20) is queued directly, after the event.
            server.bean("IndexModifierBean", IndexModifierBean.class).updateApprovalByApprover("00001_0000000984");
            // Once 964 is indexed, 961 must still be missing, which proves that the event queued
            // nothing before the commit.
            assertFalse(indexed(await(docs -> indexed(docs, 964)), 961));
            t.commit();
        }
        // After the commit, the test waits for both stage 901 approvers and then checks that the
        // stage 902 approver 963 is absent at that moment.
        assertFalse(indexed(await(docs -> indexed(docs, 961) && indexed(docs, 962)), 963));
    }

    @Test
    public void aChangedDocumentReferenceReindexesTheReferencedVersionsDeeperWhenAsked() throws Exception {
        // With i starting at 0, the approvals are 971 for the component, 972 for FRONT, 973 for
        // BACK, 974 for LID and 975 for version 608.
        String[] versions = { DocumentFixture.COMPONENT, DocumentFixture.FRONT, DocumentFixture.BACK, DocumentFixture.LID, "00001_0000000608" };
        for (int i = 0; i < versions.length; i++) {
            approval(971 + i, versions[i], "00001_0000000902");
        }
        Vector<DocVerAttrValue> before, after;
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            // Reading the component's values of this attribute before and after deleting its LID
            // reference gives the event its old and new values.
            before = new DocVerAttrMgrDB().loadAttributes(new AppContext(con), DocumentFixture.COMPONENT, "00001_0000000103");
            sql("DELETE FROM WEBCENTER.WC_DOCVER_ATTR_VALUE WHERE OWNER_ID = ? AND ATTR_VALUE = ?", DocumentFixture.COMPONENT, DocumentFixture.LID);
            after = new DocVerAttrMgrDB().loadAttributes(new AppContext(con), DocumentFixture.COMPONENT, "00001_0000000103");
        }
        DocumentAttributesChangedEvent changed = new DocumentAttributesChangedEvent(null, OP, PROJECT, new Document(), DocumentFixture.COMPONENT, before, after);
        bus.submitEvent(changed);
        // the component's version and the three it referenced; not the version that references it
        assertFalse(indexed(await(docs -> Arrays.asList(971, 972, 973, 974).stream().allMatch(id -> indexed(docs, id))), 975));

        CrawlSingletonTM crawl = server.bean("CrawlSingletonTM", CrawlSingletonTM.class);
        IndexCrawlConfig deep = new IndexCrawlConfig(crawl.getCurrentSetting());
        // The current settings are copied with only the deep reference key turned on, then saved
        // with an admin session before the same event is sent again.
        deep.putAll(Collections.singletonMap(IndexCrawlConfig.INDEX_DEEP_DOCUMENT_REFERENCES_KEY, "true"));
        crawl.saveSettings(TestServer.session(TestServer.ADMIN), deep);
        bus.submitEvent(changed);
        // The wait for 975 is the only check: with deep indexing on, the version that references
        // the component must now be reached.
        await(docs -> indexed(docs, 975));
    }
}
