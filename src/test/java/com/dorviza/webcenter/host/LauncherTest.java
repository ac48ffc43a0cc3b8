package com.dorviza.webcenter.host;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.CompanyType;
import com.dorviza.webcenter.src.root.CompanyTypeTM;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LauncherTest {

    @Test
    public void createsTheDatabaseOnAnEmptyFolderAndReusesItOnTheNextStart() throws Exception {
        Path data = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "data");
        String url = "jdbc:h2:" + data.toAbsolutePath() + "/db/webcenter";
        String id;
        try (TestServer server = TestServer.start(url)) {
            CompanyType type = new CompanyType();
            type.setName("Printer");
            id = server.bean("CompanyTypeTM", CompanyTypeTM.class).save(TestServer.session(TestServer.ADMIN), type)
                    .getObjectID();
        }
        try (TestServer server = TestServer.start(url)) {
            assertEquals("Printer", server.bean("CompanyTypeTM", CompanyTypeTM.class)
                    .findById(TestServer.session(TestServer.ADMIN), id).getName());
        }
    }
}
