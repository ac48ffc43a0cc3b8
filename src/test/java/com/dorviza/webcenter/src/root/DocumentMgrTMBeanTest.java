/*
 * Tests DocumentMgrTMBean.cleanup on the DocumentFixture rows. One version is marked deleted 48
 * hours ago and one document one hour ago. Cleanup then runs with a 24-hour age, first with its
 * running flag false, then true, and finally with age zero. Row counts after each run show what
 * was purged.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class DocumentMgrTMBeanTest {

    private static TestServer server;
    private static DocumentMgrTMBean bean;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        bean = server.bean("DocumentMgrTM", DocumentMgrTMBean.class);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    @Test
    public void cleanupRemovesWhatWasDeletedLongerAgoThanTheAge() throws Exception {
        try (Connection con = JBossDBConnectionWorkaround.getConnection(); Statement stmt = con.createStatement()) {
            // 48 hours is past the 24-hour age, so BACK is the version that the first running
            // cleanup removes.
            stmt.executeUpdate("UPDATE WEBCENTER.WC_DOC_VERSION SET DELETED = TRUE, DELETED_TIME = DATEADD('HOUR', -48, CURRENT_TIMESTAMP)"
                    + " WHERE OBJECT_ID = '" + DocumentFixture.BACK + "'");
            // One hour is within the 24-hour age, so this document is left until cleanup runs with
            // age zero.
            stmt.executeUpdate("UPDATE WEBCENTER.WC_DOCUMENT SET DELETED = TRUE, DELETED_TIME = DATEADD('HOUR', -1, CURRENT_TIMESTAMP)"
                    + " WHERE OBJECT_ID = '00001_0000000504'");
            bean.cleanup(24, new AtomicBoolean(false));
            // With the running flag false nothing is removed, and the fixture's four versions
            // remain.
            assertEquals(4, count(stmt, "WC_DOC_VERSION"));
            bean.cleanup(24, new AtomicBoolean(true));
            assertEquals(3, count(stmt, "WC_DOC_VERSION"));
            assertEquals(6, count(stmt, "WC_DOCVER_ATTR_VALUE"));
            assertNull(bean.findDocVersionByIdLocal(DocumentFixture.BACK));
            // a removed document's version is found until the cleanup removes it
            assertNotNull(bean.findDocVersionByIdLocal(DocumentFixture.LID));
            // With age zero the document deleted an hour ago qualifies, and the version count
            // drops by one with it.
            bean.cleanup(0, new AtomicBoolean(true));
            assertEquals(2, count(stmt, "WC_DOC_VERSION"));
            assertEquals(3, count(stmt, "WC_DOCUMENT"));
        }
    }

    private static int count(Statement stmt, String table) throws Exception {
        // The table name is joined into the SQL text and is only ever one of the fixed names used
        // above.
        try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM WEBCENTER." + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
