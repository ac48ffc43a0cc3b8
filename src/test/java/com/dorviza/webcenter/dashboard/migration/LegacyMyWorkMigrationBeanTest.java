/*
 * Checks the migration that runs at start and turns legacy home-page setups into dashboards. It
 * boots three times over one named in-memory database, which outlives each server because
 * DB_CLOSE_DELAY is -1. The first boot records the migration as done. The test then deletes that
 * record and adds legacy rows, as an older database would hold them. The second boot must migrate
 * them, and the third must add nothing.
 */
package com.dorviza.webcenter.dashboard.migration;

import com.dorviza.webcenter.TestServer;

import org.json.JSONObject;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;

public class LegacyMyWorkMigrationBeanTest {

    /**
     * A database name of its own keeps these rows apart from the MEMORY_DB that other test classes
     * use.
     */
    private static final String URL = "jdbc:h2:mem:mywork;DB_CLOSE_DELAY=-1";

    private static Object dashboards() throws Exception {
        // H2 returns COUNT(*) as a Long, so results are compared with long literals.
        return query("SELECT COUNT(*) FROM WEBCENTER.WC_DASHBOARD");
    }

    @Test
    public void theStartMovesEachLegacySetupToADashboardOnce() throws Exception {
        try (TestServer server = TestServer.start(URL)) {
            // KEY_VALUE is text, so the record reads "1" rather than a number.
            assertEquals("1", query("SELECT KEY_VALUE FROM WEBCENTER.WC_PROFILE_DEFAULT WHERE KEY_NAME = 'WC_LEGACY_MYWORK_SETUP_MIGRATED_KEY'"));
            // the database of an older version: legacy setups, and no record of the migration
            sql("DELETE FROM WEBCENTER.WC_PROFILE_DEFAULT WHERE KEY_NAME = 'WC_LEGACY_MYWORK_SETUP_MIGRATED_KEY'");
            // These rows are two site-wide sections, one company section and one user section.
            // They become three dashboards: site, company and user.
            sql("INSERT INTO WEBCENTER.WC_HOMEPAGE_SECTION_SETUP (COMPANY_ID, USER_ID, SECTION_TYPE, SECTION_ORDER) VALUES"
                    + " (NULL, NULL, 'tasks', 2), (NULL, NULL, 'approvals', 1), ('00001_0000000050', NULL, 'projects', 1),"
                    + " (NULL, '00001_0000000003', 'approvals', 1)");
            sql("INSERT INTO WEBCENTER.WC_HOMEPAGE_SETTINGS (COMPANY_ID, USER_ID, SHOW_SIMPLIFIED_GUI) VALUES ('00001_0000000050', NULL, TRUE)");
        }
        try (TestServer server = TestServer.start(URL)) {
            assertEquals(3L, dashboards());
            JSONObject site = new JSONObject(query("SELECT CAST(CONFIGURATION AS VARCHAR) FROM WEBCENTER.WC_DASHBOARD WHERE COMPANY_ID IS NULL AND USER_ID IS NULL").toString());
            // approvals comes first because its SECTION_ORDER is 1 against tasks' 2. The company's
            // and user's rows do not join the site dashboard, which has 2 widgets.
            assertEquals("approvals", site.getJSONArray("widgets").getJSONObject(0).getString("type"));
            assertEquals(2, site.getJSONArray("widgets").length());
            assertEquals(true, new JSONObject(query("SELECT CAST(CONFIGURATION AS VARCHAR) FROM WEBCENTER.WC_DASHBOARD WHERE COMPANY_ID = '00001_0000000050'")
                    .toString()).getBoolean("show_simplified_gui"));
            assertEquals(1L, query("SELECT COUNT(*) FROM WEBCENTER.WC_DASHBOARD WHERE USER_ID = '00001_0000000003'"));
        }
        try (TestServer server = TestServer.start(URL)) {
            // Still 3 after another start: the record written by the second boot keeps the
            // migration from running again.
            assertEquals(3L, dashboards());
        }
    }
}
