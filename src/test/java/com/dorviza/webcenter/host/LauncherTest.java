/*
 * Prepares an empty data folder with a copy of server/configuration/standalone.xml whose first
 * connection-url is changed to an H2 file database inside that folder, and with another data
 * source inserted ahead of it. It then checks that JBossDBConnectionWorkaround connects to the
 * program's url, that a first TestServer start on that url creates the database and saves a
 * CompanyType, and that a second start on the same folder reads it back.
 */
package com.dorviza.webcenter.host;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.src.root.CompanyType;
import com.dorviza.webcenter.src.root.CompanyTypeTM;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LauncherTest {

    @Test
    public void createsTheDatabaseOnAnEmptyFolderAndReusesItOnTheNextStart() throws Exception {
        Path data = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "data");
        // A file database under the data folder, so it survives between the two starts.
        String url = "jdbc:h2:" + data.toAbsolutePath() + "/db/webcenter";
        // the connections come from the program's data source, though another one comes first in the file
        Path base = Files.createDirectories(data.resolve("server/configuration"));
        String standalone = new String(Files.readAllBytes(Paths.get("server/configuration/standalone.xml")), "UTF-8");
        // replaceFirst runs before OtherDS is inserted at the start of <datasources>, so only the
        // program's url changes and OtherDS ends up first in the file.
        Files.write(base.resolve("standalone.xml"), standalone.replaceFirst("<connection-url>[^<]*<", "<connection-url>" + url + "<")
                .replace("<datasources>", "<datasources><datasource jndi-name=\"java:/OtherDS\"><connection-url>jdbc:h2:mem:other"
                        + "</connection-url><security><user-name>other</user-name><password>other</password></security></datasource>")
                .getBytes("UTF-8"));
        // Base dir is data/server, so configuration/standalone.xml resolves to the file written
        // above.
        System.setProperty("jboss.server.base.dir", base.getParent().toString());
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            // The url reported by the connection must be the program's, not OtherDS's in-memory
            // one.
            assertEquals(url, con.getMetaData().getURL());
        }
        String id;
        try (TestServer server = TestServer.start(url)) {
            CompanyType type = new CompanyType();
            type.setName("Printer");
            // The id is kept so the second start can look the record up.
            id = server.bean("CompanyTypeTM", CompanyTypeTM.class).save(TestServer.session(TestServer.ADMIN), type)
                    .getObjectID();
        }
        try (TestServer server = TestServer.start(url)) {
            // Finding the saved name proves the second start reused the database instead of
            // creating a fresh one.
            assertEquals("Printer", server.bean("CompanyTypeTM", CompanyTypeTM.class)
                    .findById(TestServer.session(TestServer.ADMIN), id).getName());
        }
    }
}
