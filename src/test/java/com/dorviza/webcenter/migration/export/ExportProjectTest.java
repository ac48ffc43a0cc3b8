/*
 * Seeds a project with an active push-through configuration, runs
 * ExportProject.executeSynchronisation, and checks two results: the document copies in an archive
 * folder, and the JDF job sent to a local JDF server that writes each job it receives under the
 * jobs folder. The boot method runs once and links the project, its workflow, the workflow
 * connection and the configuration by object ID, so every later sync finds them. Both tests share
 * that server and folder. Each test counts the job folders before it syncs, so the expected job
 * name holds whichever test runs first.
 */
package com.dorviza.webcenter.migration.export;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.jdf.JDFServerStandIn;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExportProjectTest {

    private static final String PROJECT = DocumentFixture.PROJECT;

    private static TestServer server;
    private static JDFServerStandIn jdf;
    /**
     * Job output folder shared by both tests. The tests expect the n-th job to land in a folder
     * named QE<n>, so they predict each new job folder from the entry count taken before their own
     * syncs.
     */
    private static File jobs;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        // Created under target, so the job output stays inside the build tree.
        jobs = Files.createTempDirectory(new File("target").toPath(), "jdf").toFile();
        // Port 0 lets the system pick a free port; getURL then reports it for the connection row
        // below. The server accepts only the /swft/Export workflow, the same path the
        // configuration stores as JDF_WORKFLOW.
        jdf = new JDFServerStandIn("127.0.0.1", 0, Collections.singleton("/swft/Export"), 0, jobs);
        File store = AppConfig.getInstance().getFileStoreDir();
        // Each stored file holds its own name as UTF-8 bytes, so a copy in the archive shows which
        // version was taken, e.g. Back.pdf containing "v603.pdf".
        for (String name : new String[] { "v601.pdf", "v602.png", "v603.pdf", "v604.pdf" }) {
            DocumentFixture.write(new File(store, name), name.getBytes("UTF-8"));
        }
        // The project gets a status that the next line defines as Active with STATUS_TYPE 1. The
        // project's workflow link syncs only completed projects, which the second test relies on.
        sql("UPDATE WEBCENTER.WC_PROJECT SET STATUS_ID = '00001_0000000702' WHERE OBJECT_ID = ?", PROJECT);
        sql("INSERT INTO WEBCENTER.WC_PROJECT_STATUS (OBJECT_ID, NAME, STATUS_TYPE) VALUES ('00001_0000000702', 'Active', 1)");
        sql("INSERT INTO WEBCENTER.WC_PROJECT_WORKFLOW (PROJECT_ID, WORKFLOW_ID, SYNC_COMPLETED_ONLY) VALUES (?, '00001_0000000703', TRUE)",
                PROJECT);
        sql("INSERT INTO WEBCENTER.WC_WORKFLOW_CONNECTION (OBJECT_ID, NAME, URL) VALUES ('00001_0000000704', 'Prepress', ?)", jdf.getURL());
        // The configuration joins workflow 703 to connection 704 and the /swft/Export workflow,
        // active and with both document and project connections on; the archive UNC is left for
        // sync to set.
        sql("INSERT INTO WEBCENTER.WC_PUSHTHROUGH_CONFIG (OBJECT_ID, WORKFLOW_ID, ACTIVE, DOCUMENT_CONNECTION, PROJECT_CONNECTION,"
                + " WF_CONNECTION_ID, JDF_WORKFLOW) VALUES ('00001_0000000705', '00001_0000000703', TRUE, TRUE, TRUE,"
                + " '00001_0000000704', '/swft/Export')");
    }

    @AfterClass
    public static void stop() {
        // The JDF server is closed before the application server it posts jobs from.
        jdf.close();
        server.close();
    }

    private static void sync(String unc, String eventID, String docVersionID) throws Exception {
        // The update has no WHERE clause, so every configuration row gets the UNC; the seeded data
        // has only one.
        sql("UPDATE WEBCENTER.WC_PUSHTHROUGH_CONFIG SET DOC_ARCHIVE_UNC = ?", unc);
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            // Only the project, document version and event vary between calls; the status is
            // always "Approved". The try block closes the connection once the call returns or
            // throws.
            ExportProject.executeSynchronisation(new AppContext(con), PROJECT, null, docVersionID, eventID, "Approved", null, null);
        }
    }

    private static int status() throws Exception {
        // Casting through Number accepts whichever numeric class the driver returns for the
        // column.
        return ((Number) query("SELECT STATUS FROM WEBCENTER.WC_PUSHTHROUGH_CONFIG")).intValue();
    }

    @Test
    public void archivesTheDocumentsAndExportsTheProject() throws Exception {
        File archive = Files.createTempDirectory(new File("target").toPath(), "archive").toFile();
        int entries = jobs.list().length;
        sync(archive.getPath(), ExportProject.MANUAL_SYNC_EVENT, null);
        // The archive gets a folder named after the project, and Back.pdf in it holds the bytes of
        // v603.pdf.
        assertEquals("v603.pdf", new String(Files.readAllBytes(new File(archive, "Cereal box/Back.pdf").toPath()), "UTF-8"));
        assertEquals(4, new File(archive, "Cereal box").list().length);
        // Status 0 follows a sync where both archiving and export succeed.
        assertEquals(0, status());
        // The job is the first one written since the count at the start of this test, so its
        // folder is QE(entries + 1).
        String job = new String(Files.readAllBytes(new File(jobs, "QE" + (entries + 1) + "/job.jdf").toPath()), "UTF-8");
        assertTrue(job, job.contains("IDUsage=\"project.name\" IDValue=\"Cereal box\""));
        assertTrue(job, job.contains("IDUsage=\"project.Size\" IDValue=\"XL\""));
        assertTrue(job, job.contains("IDUsage=\"event.id\" IDValue=\"MANUAL_SYNC_EVENT\""));

        // one version's change; the archive cannot be written: status 1
        File notAFolder = new File(archive, "Cereal box/Back.pdf");
        // The archive root is now an existing file, so no folder can be created beneath it. The
        // event carries only the FRONT version.
        sync(notAFolder.getPath(), ExportProject.WFENGINE_SYNC_EVENT, DocumentFixture.FRONT);
        // The failed archive write shows as status 1.
        assertEquals(1, status());
        // The export still runs: a second job folder exists and carries a Front file.
        assertTrue(new File(jobs, "QE" + (entries + 2) + "/Front").isFile());
    }

    @Test
    public void doesNothingWithoutAnActiveConfigurationOrBeforeCompletion() throws Exception {
        File archive = Files.createTempDirectory(new File("target").toPath(), "archive").toFile();
        int entries = jobs.list().length;
        // a status change of a project that syncs only once completed, to a status not completed
        sync(archive.getPath(), "00001_0000000001", null);
        // Second case: the configuration is inactive.
        sql("UPDATE WEBCENTER.WC_PUSHTHROUGH_CONFIG SET ACTIVE = FALSE");
        sync(archive.getPath(), ExportProject.MANUAL_SYNC_EVENT, null);
        sql("UPDATE WEBCENTER.WC_PUSHTHROUGH_CONFIG SET ACTIVE = TRUE");
        // Third case: the workflow link points at another object, so the project has no workflow.
        // Each change is undone afterwards, because the other test needs the original rows.
        sql("UPDATE WEBCENTER.WC_PROJECT_WORKFLOW SET PROJECT_ID = ?", DocumentFixture.COMPONENT_DOC);
        sync(archive.getPath(), ExportProject.MANUAL_SYNC_EVENT, null);
        sql("UPDATE WEBCENTER.WC_PROJECT_WORKFLOW SET PROJECT_ID = ?", PROJECT);
        // None of the three syncs wrote to the archive or sent a job.
        assertEquals(0, archive.list().length);
        assertEquals(entries, jobs.list().length);
    }
}
