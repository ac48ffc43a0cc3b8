/*
 * Integration test of the notification node, which mails each recipient once per input file with
 * temporary download and thumbnail links. boot() starts a GreenMail SMTP server on a free port,
 * points the application's SMTP and web URL properties at it, and then starts the test server with
 * link creation allowed. The tests execute the node, read the mails back by recipient with
 * mailsTo() and count the link rows in the database. Both tests share the mail server, so each one
 * mails distinct addresses to keep the counts apart.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WFEngineNotificationTaskTest {

    private static TestServer server;
    private static GreenMail mail;

    @BeforeClass
    public static void boot() throws Exception {
        int port;
        // Binds port 0 to get a free port and closes the socket at once, so that GreenMail can
        // bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        // These are set before TestServer.start(), and the links asserted later begin with this
        // web URL.
        System.setProperty("webcenter.smtp.host", "127.0.0.1");
        System.setProperty("webcenter.smtp.port", String.valueOf(port));
        System.setProperty("webcenter.web.url", "http://web.test/wc/");
        server = TestServer.start();
        DocumentFixture.load();
        // Profile defaults that allow temporary download and thumbnail links.
        TestServer.sql("INSERT INTO WEBCENTER.WC_PROFILE_DEFAULT VALUES ('WC_TEMP_DOWNLOAD_LINK_ALLOWED', 'true'), ('WC_TEMP_THUMBNAIL_LINK_ALLOWED', 'true')");
        TestServer.sql("INSERT INTO WEBCENTER.WC_DOC_TASK VALUES (?, '00001_0000000004'), (?, '00001_0000000005')", DocumentFixture.FRONT,
                DocumentFixture.BACK);
    }

    @AfterClass
    public static void stop() {
        server.close();
        mail.stop();
    }

    @Test
    public void mailsEachRecipientPerFileWithItsLinks() throws Exception {
        WF_TEngine engine = WFNodes.engine(server);
        WFEngineNotificationTask node = WFNodes.node(new WFEngineNotificationTask(), DocumentFixture.FRONT, DocumentFixture.BACK);
        // the project's manager is mailed through the default recipient; a user without an address is skipped
        TestServer.sql("INSERT INTO WEBCENTER.WC_USER (OBJECT_ID, USER_NAME, EMAIL) VALUES ('00001_0000000901', 'pm', 'pm@example.com')");
        TestServer.sql("UPDATE WEBCENTER.WC_PROJECT SET PM_USER_ID = '00001_0000000901' WHERE OBJECT_ID = ?", DocumentFixture.PROJECT);
        node.setCurrentProject(DocumentFixture.PROJECT, null);
        // With the project set, the message parameter offers exactly the two link smart names.
        assertEquals(Arrays.asList("tempdocdownloadlink", "tempdocthumbnaillink"),
                engine.getParameterCustomSmartnames(node).get("notif.message").stream().map(w -> w.getName()).toList());
        WF_TTaskExecution task = new WF_TTaskExecution("wf1");
        // Addresses are split on ";", "," and spaces alike; the list ends with the test user and
        // the text of the node's first parameter class.
        task.getParameters().put("notif.to", "anna@example.com; ben@example.com, " + TestServer.USER + " " + node.getParameterClasses()[0]);
        task.getParameters().put("notif.subject", "Ready: <filename/>");
        task.getParameters().put("notif.message", "<p>Get <tempdocdownloadlink/></p><tempdocthumbnaillink/>");
        engine.execute(node, task);

        Map<String, String> anna = mailsTo("anna@example.com");
        // Each address gets two mails, one per input file.
        assertEquals(2, anna.size());
        assertEquals(2, mailsTo("ben@example.com").size());
        assertEquals(2, mailsTo("pm@example.com").size());
        // The subject's <filename/> becomes the version ID plus ".pdf", which is also the key in
        // the map.
        String front = anna.get("Ready: " + DocumentFixture.FRONT + ".pdf");
        // a download and a thumbnail link for each recipient
        assertEquals(6L, TestServer.query("SELECT COUNT(*) FROM WEBCENTER.WC_TEMP_DOWNLOAD_LINK WHERE DOCVERSION_ID = ?", DocumentFixture.FRONT));
        assertTrue(front, front.contains("http://web.test/wc/tempdownload?docverid=" + DocumentFixture.FRONT + "&token="));
        assertTrue(front, front.contains("<img src=\"http://web.test/wc/tempthumbnail?docverid=" + DocumentFixture.FRONT));
        // the back's processing made no thumbnail: no thumbnail link
        String back = anna.get("Ready: " + DocumentFixture.BACK + ".pdf");
        assertTrue(back, back.contains("tempdownload?docverid=" + DocumentFixture.BACK));
        assertFalse(back, back.contains("tempthumbnail"));
    }

    @Test
    public void mailsAFileWhoseVersionIsDeletedWithoutItsLinks() throws Exception {
        // The lid's version is deleted, with a deletion time, before the run.
        TestServer.sql("UPDATE WEBCENTER.WC_DOC_VERSION SET DELETED = TRUE, DELETED_TIME = CURRENT_TIMESTAMP WHERE OBJECT_ID = ?",
                DocumentFixture.LID);
        WF_TTaskExecution task = new WF_TTaskExecution("wf2");
        task.getParameters().put("notif.to", "carl@example.com");
        task.getParameters().put("notif.subject", "Ready: <filename/>");
        task.getParameters().put("notif.message", "<p>Get <tempdocdownloadlink/></p>");
        WFNodes.engine(server).execute(WFNodes.node(new WFEngineNotificationTask(), DocumentFixture.BACK, DocumentFixture.LID), task);

        Map<String, String> carl = mailsTo("carl@example.com");
        assertTrue(carl.get("Ready: " + DocumentFixture.BACK + ".pdf").contains("tempdownload?docverid=" + DocumentFixture.BACK));
        // The deleted version still gets its mail, but without a download link.
        assertFalse(carl.get("Ready: " + DocumentFixture.LID + ".pdf").contains("tempdownload?docverid="));
        // Both files, the deleted one included, go on to the ok output.
        assertEquals(2, ((WFEngineTokenData) task.getOutData().get("wfoutput.ok").get(0)).getFiles().size());
    }

    /** @return the bodies of the mails that the address received, by subject */
    private static Map<String, String> mailsTo(String address) throws Exception {
        // Sorted by subject; a later mail with the same subject replaces an earlier one.
        Map<String, String> mails = new TreeMap<>();
        for (MimeMessage m : mail.getReceivedMessages()) {
            // Only the first recipient of each message is compared; each address receiving its own
            // two mails above shows that every mail has a single recipient.
            if (m.getAllRecipients()[0].toString().equals(address)) {
                mails.put(m.getSubject(), GreenMailUtil.getBody(m));
            }
        }
        return mails;
    }
}
