/*
 * Seeds users, a group, a company and location, projects, a folder, a task type, a text element
 * type and two pending stage approvals on the cereal box fixture. Two DisplayDataFacetsBean calls
 * turn raw facet IDs into display labels: loadFacetResultData reads the database into a
 * GlobalSystemListDbData, then generateAdditionalSearchFacetData writes the labels onto the facet
 * items. The second test has SearchDisplayDataBean build display rows for search hits. It checks
 * that rows the user may not view are dropped, and that columns, conditional styles, value lists
 * and the SDK XML are filled in. All data is inserted once in boot, and both tests run as Ann.
 */
package com.dorviza.webcenter.renderfw.displaydata;

import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.renderfw.displaydata.general.DisplayDataFacetsBean;
import com.dorviza.webcenter.renderfw.displaydata.general.GlobalSystemListDbData;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig.FacetDataType;
import com.dorviza.webcenter.search.fields.SearchFieldFacetConfig.FacetValueFormat;
import com.dorviza.webcenter.search.fields.SearchFieldInstancingType;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingConfiguration;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRule;
import com.dorviza.webcenter.search.model.SearchConditionalFormattingRules;
import com.dorviza.webcenter.search.model.SearchDisplayColumns;
import com.dorviza.webcenter.search.model.conditionalformatting.CellFormatting;
import com.dorviza.webcenter.search.model.conditionalformatting.Condition;
import com.dorviza.webcenter.search.model.conditionalformatting.Formatting;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.results.SearchResults;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocumentFixture;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ann (in the Reviewers group, at Acme's Gent plant) and Bob search the approvals of projects
 * Alpha and Beta; Beta has a folder Proofs. In the cereal box project Ann approves the front, which
 * she may view, and Bob the back, which she may not.
 */
public class SearchDisplayDataBeanTest {

    /**
     * Ann's object ID, used both as the user argument and as a facet value.
     */
    private static final String ANN = "00001_0000000100";
    /**
     * IDs of Ann's and Bob's stage approver rows; search hits refer to them through typed IDs.
     */
    private static final String ANNS = "00001_0000000721";
    private static final String BOBS = "00001_0000000722";

    private static TestServer server;
    private static String ann;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        // Fay has no full name, for the label fallback. The location belongs to the company. Ann
        // may view document 502, but the seeded rows give her no permission on 503. Stage 701 has
        // the approval name "Print approval", which becomes the db_name value. Both approval infos
        // point at fixture versions in the cereal box project: FRONT is Ann's to approve and BACK
        // is Bob's.
        String[] rows = {
            "WC_USER (OBJECT_ID, USER_NAME, FULL_NAME) VALUES ('" + ANN + "', 'ann', 'Ann Smith'), ('00001_0000000101', 'bob', 'Bob Jones'),"
                    + " ('00001_0000000102', 'fay', NULL)",
            "WC_GROUP (OBJECT_ID, NAME) VALUES ('00001_0000000110', 'Reviewers')",
            "WC_USER_IN_GROUP (GROUP_ID, USER_ID) VALUES ('00001_0000000110', '" + ANN + "')",
            "WC_COMPANY (OBJECT_ID, NAME) VALUES ('00001_0000000150', 'Acme')",
            "WC_LOCATION (OBJECT_ID, NAME, COMPANY_ID, MODIFIED) VALUES ('00001_0000000151', 'Gent', '00001_0000000150', 0)",
            "WC_PROJECT (OBJECT_ID, NAME) VALUES ('00001_0000000120', 'Alpha'), ('00001_0000000121', 'Beta')",
            "WC_FOLDER (OBJECT_ID, PROJECT_ID, NAME) VALUES ('00001_0000000160', '00001_0000000121', 'Proofs')",
            "WC_TASK_TYPE (OBJECT_ID, NAME) VALUES ('00001_0000000170', 'Proofreading')",
            "WC_TEXT_ELEMENT_TYPE (CODE, NAME) VALUES ('TABLE_TITLE', 'Table title')",
            "WC_PROJDOC_USER_PERM (PROJDOC_ID, USER_ID, VIEW_PERMISSION) VALUES ('00001_0000000502', '" + ANN + "', TRUE)",
            "WC_COMPLEX_APPROVAL_STAGE (OBJECT_ID, NAME, APPROVAL_NAME) VALUES ('00001_0000000701', 'Proof', 'Print approval')",
            "WC_DOCVERSION_APPROVAL_INFO (OBJECT_ID, DOCVERSION_ID, STAGE_ID, DOCUMENT_ID, PROJECT_ID, STAGE_STATUS_ID) VALUES"
                    + " ('00001_0000000711', '" + DocumentFixture.FRONT + "', '00001_0000000701', '00001_0000000502', '" + DocumentFixture.PROJECT + "', 'pending'),"
                    + " ('00001_0000000712', '" + DocumentFixture.BACK + "', '00001_0000000701', '00001_0000000503', '" + DocumentFixture.PROJECT + "', 'pending')",
            "WC_COMPLEX_STAGE_APPROVER (OBJECT_ID, APPROVAL_INFO_ID, USER_ID, STATUS_ID) VALUES"
                    + " ('" + ANNS + "', '00001_0000000711', '" + ANN + "', 'pending'), ('" + BOBS + "', '00001_0000000712', '00001_0000000101', 'pending')",
        };
        for (String row : rows) {
            sql("INSERT INTO WEBCENTER." + row);
        }
        ann = TestServer.session(ANN);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Builds a single-instance field in the NORMAL section. A null format gives a field with no
     * facet config, used as a plain display column.
     */
    private static SearchField field(String id, FacetValueFormat format, FacetDataType type) {
        return new SearchField(id, SearchFieldSectionEnum.NORMAL, SearchFieldInstancingType.SINGLE_INFORMATION_SINGLE_CONFIGURATION,
                format == null ? null : new SearchFieldFacetConfig(format, type));
    }

    /**
     * Adds one facet item per ID under facetId and returns that sublist, whose items the bean
     * later fills with labels.
     */
    private static List<ValueData> facet(ValueData facets, String facetId, String... ids) {
        for (String id : ids) {
            facets.addNewItemToList(facetId).setValue("id", id);
        }
        return facets.getSubList(facetId);
    }

    @Test
    public void facetValuesGetTheLabelsOfWhatTheyName() throws Exception {
        SearchInformationProvider info = new SearchInformationProvider(SearchInformationTypeEnum.TASKS_AND_APPROVALS, Arrays.asList(
                field("db_completedBy", FacetValueFormat.USER, FacetDataType.TEXT),
                field("db_owner", FacetValueFormat.USER_OR_GROUP, FacetDataType.TEXT),
                field("db_owner_location", FacetValueFormat.COMPANY_OR_LOCATION, FacetDataType.TEXT),
                field("db_folder", FacetValueFormat.FOLDERORROOT, FacetDataType.FOLDERORROOT),
                field("db_reasonsForRejection", FacetValueFormat.PLAIN, FacetDataType.REASONSFORREJECTION),
                field("db_taskStatus", FacetValueFormat.TASK_STATUS, FacetDataType.TEXT),
                field("db_elementType", FacetValueFormat.TEXTCONTENTELEMENTTYPE, FacetDataType.TEXT)));
        // The search has no hits; only the facet data under db_facet matters here.
        SearchResultsData results = new SearchResultsData(new SearchResults(Collections.emptyList(), 0, 1));
        ValueData facets = new ValueData();
        results.getAdditionalFieldDataMap().put("db_facet", facets);
        // Ann, an ID with no user row, and Fay.
        List<ValueData> users = facet(facets, "db_completedBy", ANN, "00001_0000000199", "00001_0000000102");
        // Owner IDs carry a user_ or group_ prefix before the object ID.
        List<ValueData> owners = facet(facets, "db_owner", "user_00001_0000000101", "group_00001_0000000110");
        // A company and location pair separated by a comma. "noloc" stands in the second slot
        // where no location exists.
        List<ValueData> places = facet(facets, "db_owner_location", "00001_0000000150,00001_0000000151", "00001_0000000150,noloc");
        // The facet key has a :local suffix. IDs are p plus a project ID for a project root, or f
        // plus a folder ID followed by p plus its project ID.
        List<ValueData> folders = facet(facets, "db_folder:local", "p00001_0000000120", "f00001_0000000160p00001_0000000121");
        // A reason may carry a detail after " @ ".
        List<ValueData> reasons = facet(facets, "db_reasonsForRejection", "Colour @ too dark", "Bleed");
        List<ValueData> states = facet(facets, "db_taskStatus", "pending");
        // The facet value has no underscore, while the seeded type code is TABLE_TITLE.
        List<ValueData> elements = facet(facets, "db_elementType", "TABLETITLE");

        DisplayDataFacetsBean bean = server.bean("DisplayDataFacetsBean", DisplayDataFacetsBean.class);
        GlobalSystemListDbData global = new GlobalSystemListDbData();
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            // The first step reads the database, through a connection closed right after, into
            // global. The second step needs that data, so the order of the two calls cannot
            // change.
            bean.loadFacetResultData(new AppContext(con), ann, ANN, info, results, global, new SearchTimingInfo());
        }
        bean.generateAdditionalSearchFacetData(results, info, global,
                new SearchExecutionContext(Collections.singletonMap(SearchExecutionContext.ContextType.projectID, "00001_0000000120")));

        // A label is "full name (user name)". An ID with no user row gets no label.
        assertEquals("Ann Smith (ann)", users.get(0).getValue("label"));
        assertNull(users.get(1).getValue("label"));
        // a user without a full name: the user name alone
        assertEquals("fay", users.get(2).getValue("label"));
        // Each owner item gets its object type and a label, from the user or the group named by
        // its prefix.
        assertEquals("user Bob Jones (bob) group Reviewers", owners.get(0).getValue("obj_type") + " " + owners.get(0).getValue("label")
                + " " + owners.get(1).getValue("obj_type") + " " + owners.get(1).getValue("label"));
        assertEquals("Acme Gent", places.get(0).getValue("company_name") + " " + places.get(0).getValue("location_name"));
        // Without a location the company name still comes through. The location name shows as "??"
        // and the location ID keeps "noloc".
        assertEquals("Acme ?? noloc", places.get(1).getValue("company_name") + " " + places.get(1).getValue("location_name")
                + " " + places.get(1).getValue("location_id"));
        // the search runs in Alpha, so Alpha's name is left out
        assertNull(folders.get(0).getValue("projectname"));
        // A folder in another project keeps both its folder name and its project name.
        assertEquals("Proofs in Beta", folders.get(1).getValue("foldername") + " in " + folders.get(1).getValue("projectname"));
        // "Colour @ too dark" becomes "Colour (too dark)". A reason without a detail stays as it
        // is.
        assertEquals("Colour (too dark)", reasons.get(0).getValue("label"));
        assertEquals("Bleed", reasons.get(1).getValue("label"));
        // Here the pending status comes back as UNKNOWN for both its value and its translation.
        assertEquals("UNKNOWN UNKNOWN", states.get(0).getValue("value") + " " + states.get(0).getValue("translation"));
        // The element type label comes from the seeded type's name, "Table title".
        assertEquals("Table title", elements.get(0).getValue("label"));
    }

    @Test
    public void resultsShowTheRowsTheUserMayViewWithTheirStylesAndValueLists() throws Exception {
        // db_name and db_projects are plain columns. db_taskStatus has a facet format and is used
        // only by the formatting conditions.
        SearchInformationProvider info = new SearchInformationProvider(SearchInformationTypeEnum.TASKS_AND_APPROVALS, Arrays.asList(
                field("db_name", null, null), field("db_projects", null, null), field("db_taskStatus", FacetValueFormat.TASK_STATUS, FacetDataType.TEXT)));
        SearchDisplayColumns columns = new SearchDisplayColumns(Arrays.asList(new SearchDisplayColumns.Column("db_name"),
                new SearchDisplayColumns.Column("db_projects")));
        // The first rule set styles cells: red for approved and green for pending, both on
        // db_name. The second set styles rows: bold for pending.
        SearchConditionalFormattingConfiguration styles = new SearchConditionalFormattingConfiguration(
                new SearchConditionalFormattingRules(Arrays.asList(
                        new SearchConditionalFormattingRule(new Condition("db_taskStatus", "approved"), new CellFormatting("red", Arrays.asList("db_name"))),
                        new SearchConditionalFormattingRule(new Condition("db_taskStatus", "pending"), new CellFormatting("green", Arrays.asList("db_name"))))),
                new SearchConditionalFormattingRules(Arrays.asList(
                        new SearchConditionalFormattingRule(new Condition("db_taskStatus", "pending"), new Formatting("bold")))));
        String mine = CrawlInformationTypeEnum.STAGEAPPROVER.toTypedId(ANNS);
        // Two hits: Ann's and Bob's approver rows. The last constructor argument comes back as the
        // row's result_index, 11.
        SearchResultsData results = new SearchResultsData(new SearchResults(Arrays.asList(mine,
                CrawlInformationTypeEnum.STAGEAPPROVER.toTypedId(BOBS)), 12, 11));

        SearchDisplayDataBean bean = server.bean("SearchDisplayDataBean", SearchDisplayDataBean.class);
        try (Connection con = JBossDBConnectionWorkaround.getConnection()) {
            AppContext ctx = new AppContext(con);
            AccessControlObject aco = EjbSetup.validateUser(ann);
            // Only SVL_TASKTYPE is asked for as a value list alongside the rows.
            bean.collectDisplayResultsInformation(ctx, ann, SearchUser.load(ctx, aco, 0), info, columns, styles,
                    Collections.singleton("SVL_TASKTYPE"), results, true, new SearchTimingInfo(), new HashMap<>(),
                    new SearchExecutionContext(Collections.emptyMap()));
            // Asking for SVL_TASKTYPE and SVL_NONE returns only SVL_TASKTYPE, so a list the bean
            // cannot supply is left out, not returned empty.
            assertEquals("[SVL_TASKTYPE]", bean.collectListInformationOnly(ctx, ann, aco,
                    new HashSet<>(Arrays.asList("SVL_TASKTYPE", "SVL_NONE")), new SearchTimingInfo()).keySet().toString());
        }

        // Bob's hit is dropped because Ann may not view the back document, so Ann's typed ID is
        // the only row.
        assertEquals(Collections.singleton(mine), results.getRowDisplayInformationList().keySet());
        ValueData row = results.getRowDisplayInformationList().get(mine);
        // The row holds the result index, the typed ID as itemmain, the stage's approval name, the
        // project name and the status.
        assertEquals("11 " + mine + " Print approval Cereal box pending", row.getValue("result_index") + " " + row.getValue("itemmain") + " "
                + row.getValue("db_name") + " " + row.getValue("db_projects") + " " + row.getValue("db_taskStatus"));
        ValueData style = row.getSubList("conditionalformatting").get(0);
        // Both pending rules apply: the row rule gives bold, and the cell rule gives green on
        // db_name. The approved rule does not match.
        assertEquals("bold green", style.getValue("row") + " " + style.getValue("db_name"));
        // The value list is built from WC_TASK_TYPE, so its first label is the seeded
        // "Proofreading".
        assertEquals("Proofreading", results.getValueListData().get("SVL_TASKTYPE").get(0).getLabel());
        String dump = results.getSdkSearchResultsXmlBlob().getB();
        // The SDK XML holds Ann's row and the project name, but nothing of Bob's hidden row.
        assertTrue(dump, dump.contains(ANNS) && dump.contains("Cereal box") && !dump.contains(BOBS));
    }
}
