/*
 * Prepares the application once at deployment. start first makes sure the database schema exists,
 * creating it from a bundled SQL script when a marker table is missing. It then loads
 * LocalBeanFinder, runs the legacy My Work migration, starts the in-VM message broker and finally
 * the external programs, in that order. Any failure aborts startup with an IllegalStateException.
 * stop ends the last two in reverse order, the external programs before the broker.
 */
package com.dorviza.webcenter.ejb.beans;

import com.dorviza.webcenter.external.ExternalAppLauncher;
import com.dorviza.webcenter.activemq.tunnel.ServerInVMChannelClient;
import com.dorviza.webcenter.dashboard.migration.LegacyMyWorkMigrationBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.log.LogMgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The program's start: prepares what the other beans need before any of them runs.
 */
@Singleton
@Startup
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectCenterBean {

    private static final Logger log = LogMgr.getLogger(ProjectCenterBean.class);

    /** The script that creates the schema and its first rows. */
    private static final String SCHEMA_SCRIPT = "/sql/webcenter.sql";

    /** The external programs started with the program, stopped with it. */
    private ExternalAppLauncher externalApps;

    @EJB
    private LegacyMyWorkMigrationBean legacyMyWorkMigration;

    @PostConstruct
    public void start() {
        // The connection is used only for the schema check or creation and is closed before the
        // later steps run.
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            if (hasSchema(con)) {
                log.info("Using the existing database");
            } else {
                createSchema(con);
                log.info("Created the database");
            }
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("The database cannot be prepared", e);
        }
        // LocalBeanFinder reads the application's and the module's names once, and only the
        // container's threads see them: read them now for the workers' threads that look beans up.
        try {
            Class.forName(LocalBeanFinder.class.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Runs only after the schema step has succeeded. An exception here leaves start, so the
        // broker and the external programs are not started.
        legacyMyWorkMigration.migrateLegacyMyWorkSetups();
        try {
            ServerInVMChannelClient.startBroker();
        } catch (Exception e) {
            throw new IllegalStateException("The message broker cannot be started", e);
        }
        // Kept in the field so that stop ends the same programs.
        externalApps = ExternalAppLauncher.start();
    }

    @PreDestroy
    public void stop() throws Exception {
        // The external programs are stopped before the broker, the reverse of the start order. If
        // this call throws, the broker is not stopped.
        externalApps.stop();
        ServerInVMChannelClient.stopBroker();
    }

    private static boolean hasSchema(Connection con) throws SQLException {
        // The schema counts as present exactly when table ONEROW_TABLE is found in schema
        // WEBCENTER. No other table is looked at.
        try (ResultSet tables = con.getMetaData().getTables(null, "WEBCENTER", "ONEROW_TABLE", null)) {
            return tables.next();
        }
    }

    /**
     * Runs the statements of the script, each ended by a semicolon at the end of a line, in one
     * transaction.
     */
    private static void createSchema(Connection con) throws SQLException, IOException {
        String script;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                ProjectCenterBean.class.getResourceAsStream(SCHEMA_SCRIPT), StandardCharsets.UTF_8))) {
            // Only lines whose trimmed text starts with -- are dropped. A -- comment placed after
            // code on the same line is kept.
            script = reader.lines().filter(line -> !line.trim().startsWith("--")).collect(Collectors.joining("\n"));
        }
        // With auto-commit off, all statements of the script commit together at the end or are
        // rolled back together.
        con.setAutoCommit(false);
        try (Statement stmt = con.createStatement()) {
            // Splits on a semicolon followed by optional whitespace and then a newline or the end
            // of the script. A semicolon inside a line therefore does not end a statement.
            // Example: "CREATE TABLE A (X INT);\nINSERT INTO A VALUES (1);" gives two statements
            // and an empty remainder.
            for (String sql : script.split(";\\s*(\n|$)")) {
                // Blank pieces, such as the remainder after the final semicolon, are skipped.
                if (!sql.trim().isEmpty()) {
                    stmt.execute(sql);
                }
            }
            con.commit();
        } catch (SQLException e) {
            // Undoes the statements run so far and rethrows the original error. IOException cannot
            // reach this block, because the script is read completely before any statement runs.
            con.rollback();
            throw e;
        }
    }
}
