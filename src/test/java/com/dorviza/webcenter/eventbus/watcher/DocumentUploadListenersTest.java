/*
 * Boots a test server, registers its deployed content listener and doc-type start-task listener on
 * a local EventBus, then submits document events and checks the database rows the listeners write.
 * The version helper inserts the document and version rows and writes the version's file into the
 * file store, so a listener finds real content when an event names that version. The first test
 * follows content hashes through a first upload, a second version, an upload of another doc type,
 * a version removal and a document removal. The second checks which project tasks an upload starts
 * and links to the version. Both tests share one server, one bus and the project row made in boot.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.eventbus.EventBus;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;

/**
 * The content hashes and the tasks started by doc type, through the deployed listeners on a bus.
 */
public class DocumentUploadListenersTest {

    /**
     * Operator carried by every event the tests submit.
     */
    private static final Operator OP = new Operator(TestServer.ADMIN);
    /**
     * PROJECT gets its row in boot; TABLE_TYPE and PDF_TYPE are doc type ids set on versions and
     * tasks, and only TABLE_TYPE content is expected to produce hashes.
     */
    private static final String PROJECT = "00001_0000000701", TABLE_TYPE = "00001_0000000019", PDF_TYPE = "00001_0000000003";

    private static TestServer server;
    private static DocumentMgrTMBean documents;
    /**
     * The assertions run right after submitEvent returns, so they rely on the registered listeners
     * having finished their database work by then.
     */
    private static final EventBus bus = new EventBus();

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        documents = server.bean("DocumentMgrTM", DocumentMgrTMBean.class);
        // Beans are looked up by their JNDI names, so the bus calls the listeners as deployed
        // rather than new instances.
        bus.register(server.bean(ContentListener.JNDI_NAME, ContentListener.class));
        bus.register(server.bean(DocTypeStartTaskListener.JNDI_NAME, DocTypeStartTaskListener.class));
        // Documents and tasks refer to this project id, so it must exist before either test runs.
        sql("INSERT INTO WEBCENTER.WC_PROJECT (OBJECT_ID, NAME) VALUES (?, 'Labels')", PROJECT);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /** Adds the document's version of the doc type, with the file's content, and returns it as loaded. */
    private static DocVersion version(String docID, String versionID, int number, String docType, String content) throws Exception {
        // Only the first version inserts the document row; later numbers reuse it, so a document's
        // version 1 must be added before its version 2.
        if (number == 1) {
            sql("INSERT INTO WEBCENTER.WC_DOCUMENT (OBJECT_ID, PROJECT_ID, NAME) VALUES (?, ?, ?)", docID, PROJECT, docID);
        }
        // FILE_NAME is versionID + ".wtc", the same name written into the file store below, which
        // ties the row to the content the listener reads.
        sql("INSERT INTO WEBCENTER.WC_DOC_VERSION (OBJECT_ID, DOCUMENT_ID, VERSION_NUMBER, FILE_NAME, DOC_TYPE_ID) VALUES (?, ?, ?, ?, ?)",
                versionID, docID, number, versionID + ".wtc", docType);
        DocumentFixture.write(new File(AppConfig.getInstance().getFileStoreDir(), versionID + ".wtc"), content.getBytes(StandardCharsets.UTF_8));
        // Loaded back through DocumentMgrTM, so DocVersionUploadEvent and DocVersionRemovedEvent
        // carry the version as the program reads it.
        return documents.findDocVersionByIdLocal(versionID);
    }

    /**
     * Only the object id is set; the events use the document for its id.
     */
    private static Document document(String id) {
        Document document = new Document();
        document.setObjectID(id);
        return document;
    }

    /**
     * DocumentUploadEvent names its version through a DocVersionPair of ids instead of a loaded
     * DocVersion.
     */
    private static DocumentUploadEvent uploaded(String docID, String versionID) {
        DocVersionPair pair = new DocVersionPair();
        pair.setDocumentID(docID);
        pair.setVersionID(versionID);
        return new DocumentUploadEvent(null, OP, PROJECT, null, document(docID), pair);
    }

    /**
     * The condition is spliced in as text while the values are bound as parameters; the count
     * comes back as a Long, hence the 2L and 4L literals.
     */
    private static Object hashes(String where, Object... values) throws Exception {
        return query("SELECT COUNT(*) FROM WEBCENTER.WC_DOCVERSION_CONTENT_HASH WHERE " + where, values);
    }

    @Test
    public void tableContentUploadsStoreAHashPerLanguageAndRemovalsMarkThemDeleted() throws Exception {
        String doc = "00001_0000000711";
        // Two English texts and one French: the expected hash per language is String.hashCode of
        // that language's texts joined by a newline in document order, so "Net weight\n500 g" for
        // en and "Poids net" for fr.
        version(doc, "00001_0000000712", 1, TABLE_TYPE, "<table><text lang='en'>Net weight</text><text lang='fr'>Poids net</text>"
                + "<text lang='en'>500 g</text></table>");
        bus.submitEvent(uploaded(doc, "00001_0000000712"));
        assertEquals("Net weight\n500 g".hashCode(), query("SELECT HASH_CODE FROM WEBCENTER.WC_DOCVERSION_CONTENT_HASH"
                + " WHERE DOCVERSION_ID = ? AND CONTENT_TYPE = 'textcontent_en'", "00001_0000000712"));
        assertEquals("Poids net".hashCode(), query("SELECT HASH_CODE FROM WEBCENTER.WC_DOCVERSION_CONTENT_HASH"
                + " WHERE DOCVERSION_ID = ? AND CONTENT_TYPE = 'textcontent_fr'", "00001_0000000712"));

        // A second version with German and Dutch texts adds two more rows; the first version's two
        // stay undeleted, giving 2 + 2 = 4.
        DocVersion second = version(doc, "00001_0000000713", 2, TABLE_TYPE, "<table><text lang='de'>Nettogewicht</text><text lang='nl'>Netto</text></table>");
        bus.submitEvent(new DocVersionUploadEvent(null, OP, PROJECT, "00001_0000000006", document(doc), second));
        assertEquals(4L, hashes("DELETED = FALSE"));

        String pdf = "00001_0000000714";
        // A PDF_TYPE version with table-like content adds no rows, so even counting deleted rows
        // the total stays 4.
        bus.submitEvent(new DocVersionUploadEvent(null, OP, PROJECT, "00001_0000000006", document(pdf),
                version(pdf, "00001_0000000715", 1, PDF_TYPE, "<table><text lang='en'>Not table content</text></table>")));
        assertEquals(4L, hashes("1 = 1"));

        // Removing a version marks its two rows DELETED = TRUE instead of removing them, leaving
        // only the first version's two undeleted.
        bus.submitEvent(new DocVersionRemovedEvent(null, OP, PROJECT, "00001_0000000025", document(doc), second));
        assertEquals(2L, hashes("DELETED = TRUE AND DOCVERSION_ID = ?", "00001_0000000713"));
        assertEquals(2L, hashes("DELETED = FALSE"));

        // a removal marks the document deleted before it announces it
        sql("UPDATE WEBCENTER.WC_DOCUMENT SET DELETED = TRUE, DELETED_TIME = CURRENT_TIMESTAMP WHERE OBJECT_ID = ?", doc);
        // Once the document row is marked deleted, its removal event marks the remaining rows
        // deleted as well, so none stay undeleted.
        bus.submitEvent(new DocumentRemovedEvent(null, OP, PROJECT, document(doc), "00001_0000000712", null));
        assertEquals(0L, hashes("DELETED = FALSE"));
    }

    /**
     * Returns "STATUS:links", where links counts the WC_PROJECT_TASK_DOC rows of the task;
     * "inprogress:1" means started with one version linked.
     */
    private static Object status(String taskID) throws Exception {
        return query("SELECT STATUS_ID || ':' || (SELECT COUNT(*) FROM WEBCENTER.WC_PROJECT_TASK_DOC d WHERE d.TASK_ID = t.OBJECT_ID)"
                + " FROM WEBCENTER.WC_PROJECT_TASK t WHERE OBJECT_ID = ?", taskID);
    }

    @Test
    public void anUploadStartsTheProjectsTasksWaitingOnItsDocType() throws Exception {
        // Each entry is task id, project, start doc type and the START_ON_NEW_VERSION literal;
        // only 721 and 722 match this project and the table type, and they differ only in that
        // flag.
        String[][] tasks = { { "00001_0000000721", PROJECT, TABLE_TYPE, "FALSE" }, { "00001_0000000722", PROJECT, TABLE_TYPE, "TRUE" },
                { "00001_0000000723", PROJECT, PDF_TYPE, "TRUE" }, { "00001_0000000724", "00001_0000000702", TABLE_TYPE, "TRUE" } };
        for (String[] task : tasks) {
            // The flag is spliced into the SQL as a literal, and the task's id doubles as its
            // name.
            sql("INSERT INTO WEBCENTER.WC_PROJECT_TASK (OBJECT_ID, PROJECT_ID, NAME, STATUS_ID, START_DOC_TYPE_ID, START_ON_NEW_VERSION)"
                    + " VALUES (?, ?, ?, 'notstarted', ?, " + task[3] + ")", task[0], task[1], task[0], task[2]);
        }
        String doc = "00001_0000000731";
        DocVersion first = version(doc, "00001_0000000732", 1, TABLE_TYPE, "<table/>");
        // The DocVersionUploadEvent starts only the task whose flag is TRUE, linking one version;
        // the FALSE task stays untouched.
        bus.submitEvent(new DocVersionUploadEvent(null, OP, PROJECT, "00001_0000000006", document(doc), first));
        assertEquals("notstarted:0", status("00001_0000000721"));
        assertEquals("inprogress:1", status("00001_0000000722"));

        version(doc, "00001_0000000733", 2, TABLE_TYPE, "<table/>");
        // The later DocumentUploadEvent starts the FALSE task too and links it to version 733,
        // while the task already started keeps its single link.
        bus.submitEvent(uploaded(doc, "00001_0000000733"));
        assertEquals("inprogress:1", status("00001_0000000721"));
        assertEquals("00001_0000000733", query("SELECT DOCVERSION_ID FROM WEBCENTER.WC_PROJECT_TASK_DOC WHERE TASK_ID = ?", "00001_0000000721"));
        assertEquals("inprogress:1", status("00001_0000000722"));
        // Tasks of the PDF type or of another project are never started by this document's
        // uploads.
        assertEquals("notstarted:0", status("00001_0000000723"));
        assertEquals("notstarted:0", status("00001_0000000724"));
    }
}
