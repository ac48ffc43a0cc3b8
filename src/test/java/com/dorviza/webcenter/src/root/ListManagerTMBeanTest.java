/*
 * Tests ListManagerTM, which builds lists backed by database tables from Excel or XML document
 * versions and serves their rows. boot inserts a project and two documents, each with a version
 * row and a file in the configured file store: a sheet of sizes and an XML of colors. The tests
 * create lists from these versions and query them with column selections, key-value filters and
 * row limits. They also read column names from documents, clear and delete two lists that share
 * one table, and check refusals. The last test submits an upload event for a new version and
 * expects the list to be refreshed and the older version purged. All tests share the server, both
 * sessions and these rows.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static com.dorviza.webcenter.TestServer.query;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ListManagerTMBeanTest {

    /**
     * Credentials passed to createList and deleteList; the refusal test shows that an empty
     * password is rejected as invalid and a wrong one stops the table from being created.
     */
    private static final String PROJECT = "00001_0000000801", DB_USER = "webcenter", DB_PASSWORD = "webcenter";

    private static TestServer server;
    private static ListManagerTM lists;
    private static String admin, user;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        lists = server.bean("ListManagerTM", ListManagerTM.class);
        admin = TestServer.session(TestServer.ADMIN);
        user = TestServer.session(TestServer.USER);
        sql("INSERT INTO WEBCENTER.WC_PROJECT (OBJECT_ID, NAME) VALUES (?, 'Lists')", PROJECT);
        // The first row is the header whose cells become column names; two of the three data rows
        // have the color Red.
        String[][] sizes = { { "Code", "Size", "Color" }, { "S1", "Small", "Red" }, { "M1", "Medium", "Red" }, { "L1", "Large", "Blue" } };
        xlsx("00001_0000000811", "00001_0000000821", 1, sizes);
        xml("00001_0000000812", "00001_0000000822", "<colors><color><name>Red</name><rgb>f00</rgb></color>"
                + "<color><name>Blue</name><rgb>00f</rgb></color></colors>");
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Inserts the document row only for version 1, so later versions reuse it. The file is placed
     * under the file store directory with the same version ID plus extension that is written to
     * FILE_NAME, and it is returned unwritten for the caller to fill.
     */
    private static File version(String docID, String versionID, int number, String extension) throws Exception {
        if (number == 1) {
            sql("INSERT INTO WEBCENTER.WC_DOCUMENT (OBJECT_ID, PROJECT_ID, NAME) VALUES (?, ?, ?)", docID, PROJECT, docID);
        }
        sql("INSERT INTO WEBCENTER.WC_DOC_VERSION (OBJECT_ID, DOCUMENT_ID, VERSION_NUMBER, FILE_NAME) VALUES (?, ?, ?, ?)",
                versionID, docID, number, versionID + extension);
        File file = new File(AppConfig.getInstance().getFileStoreDir(), versionID + extension);
        file.getParentFile().mkdirs();
        return file;
    }

    private static void xlsx(String docID, String versionID, int number, String[][] cells) throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(version(docID, versionID, number, ".xlsx"))) {
            XSSFSheet sheet = workbook.createSheet("Sizes");
            // Row and cell indexes follow the array, so cells[0] becomes the header row of the
            // sheet.
            for (int r = 0; r < cells.length; r++) {
                XSSFRow row = sheet.createRow(r);
                for (int c = 0; c < cells[r].length; c++) {
                    row.createCell(c).setCellValue(cells[r][c]);
                }
            }
            workbook.write(out);
        }
    }

    private static void xml(String docID, String versionID, String content) throws Exception {
        DocumentFixture.write(version(docID, versionID, 1, ".xml"), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * In these tests inputType 0 goes with Excel versions, whose locator is a sheet name, and 1
     * with XML versions, whose locator names the repeated record element.
     */
    private static WcList list(String name, String versionID, int inputType, String locator, String... columns) {
        WcList list = new WcList();
        list.setName(name);
        list.setDocVersionID(versionID);
        list.setInputType(inputType);
        list.setDataLocator(locator);
        list.setListColumns(new Vector<>(Arrays.asList(columns)));
        return list;
    }

    private static Vector<String> v(String... values) {
        return new Vector<>(Arrays.asList(values));
    }

    /**
     * A single filter entry whose key names a column and whose value is the value the rows must
     * hold.
     */
    private static Vector<Properties> filter(String key, String value) {
        Properties filter = new Properties();
        filter.setProperty("key", key);
        filter.setProperty("value", value);
        return new Vector<>(Arrays.asList(filter));
    }

    private static Object rows(WcList list) throws Exception {
        // The table name is double-quoted so it is used exactly as generated, case included.
        return query("SELECT COUNT(*) FROM WEBCENTER.\"" + list.getWcrDatabaseTable() + "\"");
    }

    @Test
    public void createsListsFromExcelAndXmlAndReadsThem() throws Exception {
        // Sizes is created without credentials and Colors with them; the plain user reads both
        // below.
        WcList sizes = lists.createList(admin, list("Sizes", "00001_0000000821", 0, "Sizes", "Code", "Size", "Color"), false, true, null, null);
        WcList colors = lists.createList(admin, list("Colors", "00001_0000000822", 1, "color", "name", "rgb"), false, false, DB_USER, DB_PASSWORD);

        // Column names match regardless of case: code and COLOR find Code and Color. Two rows are
        // Red, and the limit of 1 returns only S1 while the left side still counts both.
        Pair<Integer, Vector<Properties>> red = lists.getListData(user, "Sizes", v("code", "Size"), filter("COLOR", "Red"), 1);
        assertEquals(2, (int) red.getLeft());
        assertEquals(1, red.getRight().size());
        assertEquals("S1", red.getRight().get(0).getProperty("code"));
        // With colors Red, Red and Blue the indexed result holds Red at Color.0, Blue at Color.1
        // and nothing at Color.2, so repeated values appear once while the count stays three.
        Pair<Integer, Properties> indexed = lists.getListDataIndexed(user, "Sizes", v("Color"), null, 10, 5);
        assertEquals(3, (int) indexed.getLeft());
        assertEquals(Arrays.asList("Red", "Blue", null), Arrays.asList(indexed.getRight().getProperty("Color.0"),
                indexed.getRight().getProperty("Color.1"), indexed.getRight().getProperty("Color.2")));
        // The XML list is filtered on its name column and returns the rgb of the matching record;
        // a limit of 0 leaves the rows unlimited.
        assertEquals("f00", lists.getListData(user, "Colors", v("rgb"), filter("name", "Red"), 0).getRight().get(0).getProperty("rgb"));

        assertEquals("Colors", lists.getListByID(user, colors.getObjectID()).getName());
        assertEquals(sizes.getObjectID(), lists.getListByName(user, "Sizes").getObjectID());
        Criteria byName = new Criteria();
        byName.setField(WcListMgrDB.FIELD_NAME);
        // The name criterion is a LIKE pattern, so S% finds Sizes and not Colors.
        byName.setFromValue("S%");
        assertEquals(Arrays.asList("Sizes"), lists.getLists(user, new Vector<>(Arrays.asList(byName))).stream().map(WcList::getName).toList());
        // The column check ignores case: RGB finds rgb, while hex does not exist.
        assertTrue(lists.validateColumnExists(user, "Colors", "RGB"));
        assertFalse(lists.validateColumnExists(user, "Colors", "hex"));
    }

    @Test
    public void readsTheColumnsOfADocumentAndRefusesDuplicates() throws Exception {
        // Columns are read from the header row of the named sheet, or from the child elements of
        // the named XML record element.
        assertEquals(v("Code", "Size", "Color"), lists.readInputDocProps(admin, "00001_0000000821", "Sizes"));
        assertEquals(v("name", "rgb"), lists.readInputDocProps(admin, "00001_0000000822", "color"));
        xlsx("00001_0000000813", "00001_0000000831", 1, new String[][] { { "Code", "Code" } });
        // Repeated header names in a sheet are refused as an illegal argument.
        assertRefused("ILLEGALARGUMENTEXCEPTION_TAG", () -> lists.readInputDocProps(admin, "00001_0000000831", ""));
        xml("00001_0000000814", "00001_0000000832", "<rows><row><a>1</a><a>2</a></row></rows>");
        // Repeated child elements in an XML record fail as well, but with UNKNOWN_EXCEPTION.
        assertRefused("UNKNOWN_EXCEPTION", () -> lists.readInputDocProps(admin, "00001_0000000832", "row"));
        assertRefused("PERMISSION_DENIED", () -> lists.readInputDocProps(user, "00001_0000000821", "Sizes"));
    }

    @Test
    public void clearsAndDeletesListsDroppingTheTableOnceUnused() throws Exception {
        WcList first = lists.createList(admin, list("Shared", "00001_0000000822", 1, "color", "name"), false, true, null, null);
        // The second list has no document of its own and is pointed at the first list's table, so
        // both lists read the same rows.
        WcList second = list("Shared too", null, 1, null, "name");
        second.setWcrDatabaseTable(first.getWcrDatabaseTable());
        second = lists.createList(admin, second, true, true, null, null);
        // The shared table holds the two colors, Red and Blue.
        assertEquals(2L, rows(first));

        // Clearing the first list empties the shared table, which is why the second list also
        // counts zero below.
        assertTrue(lists.deleteDataInList(admin, first, null, null));
        assertEquals(0L, rows(first));
        // Deleting the first list keeps the table while the second still uses it; only deleting
        // the second drops it, which INFORMATION_SCHEMA confirms.
        assertTrue(lists.deleteList(admin, first, DB_USER, DB_PASSWORD));
        assertEquals(0L, rows(second));
        assertTrue(lists.deleteList(admin, second, DB_USER, DB_PASSWORD));
        assertEquals(0L, query("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?", first.getWcrDatabaseTable()));
        assertRefused("ILLEGALARGUMENTEXCEPTION_TAG", () -> lists.getListByName(user, "Shared"));
    }

    @Test
    public void refusesNonAdministratorsUnknownColumnsAndMissingCredentials() {
        // A plain user trying to create a list gets CONNECTIONFAILURE_TAG here, not
        // PERMISSION_DENIED.
        assertRefused("CONNECTIONFAILURE_TAG", () -> lists.createList(user, list("Mine", "00001_0000000822", 1, "color", "name"), false, true, null, null));
        assertRefused("INVALIDPARAMETER_TAG", () -> lists.createList(admin, list("Mine", "00001_0000000822", 1, "color", "name"), false, false, DB_USER, ""));
        // A wrong password fails the table creation, and no list is saved, as the lookup by name
        // that follows shows.
        assertRefused("LISTERR_LISTNOTCREATEDINDB",
                () -> lists.createList(admin, list("Mine", "00001_0000000822", 1, "color", "name"), false, false, DB_USER, "wrong"));
        assertRefused("ILLEGALARGUMENTEXCEPTION_TAG", () -> lists.getListByName(admin, "Mine"));
        // Asking for a hex column that the colors XML lacks makes list initialisation fail.
        assertRefused("LISTERR_LISTINITFAILED", () -> lists.createList(admin, list("Mine", "00001_0000000822", 1, "color", "hex"), false, true, null, null));
        assertRefused("INVALIDPARAMETER_TAG", () -> lists.deleteList(admin, new WcList(), DB_USER, null));
        assertRefused("PERMISSION_DENIED", () -> lists.deleteList(user, new WcList(), DB_USER, DB_PASSWORD));
        // Requesting a column that Sizes does not have is refused as an illegal argument.
        assertRefused("ILLEGALARGUMENTEXCEPTION_TAG", () -> lists.getListData(user, "Sizes", new Vector<>(Arrays.asList("Weight")), null, 0));
    }

    @Test
    public void aNewVersionOfTheDocumentRefreshesTheListAndPurgesOldVersions() throws Exception {
        WcList prices = list("Prices", "00001_0000000841", 0, "", "Code", "Price");
        // Keeping a single version means an upload of a newer version should retire the older one.
        prices.setKeepVersions(1);
        xlsx("00001_0000000815", "00001_0000000841", 1, new String[][] { { "Code", "Price" }, { "S1", "10" } });
        prices = lists.createList(admin, prices, false, true, null, null);
        // Version 2 of the same document reuses the document row; S1 now costs 12 and a row for M1
        // is added.
        xlsx("00001_0000000815", "00001_0000000842", 2, new String[][] { { "Code", "Price" }, { "S1", "12" }, { "M1", "15" } });

        Document document = new Document();
        document.setObjectID("00001_0000000815");
        DocVersion version = server.bean("DocumentMgrTM", DocumentMgrTMBean.class).findDocVersionByIdLocal("00001_0000000842");
        // The assertions follow submitEvent with no waiting, so the refresh is expected to be
        // finished when it returns.
        server.bean(EventBusBean.JNDI_NAME, EventBusBean.class).submitEvent(new DocVersionUploadEvent(null, new Operator(TestServer.ADMIN), PROJECT, "00001_0000000006", document, version));
        assertEquals("12", lists.getListData(user, "Prices", v("Price"), filter("Code", "S1"), 0).getRight().get(0).getProperty("Price"));
        // The table now holds the two rows of version 2 in place of the single row of version 1.
        assertEquals(2L, rows(prices));
        // With one version kept, the first version's row is marked deleted.
        assertEquals(true, query("SELECT DELETED FROM WEBCENTER.WC_DOC_VERSION WHERE OBJECT_ID = ?", "00001_0000000841"));
    }
}
