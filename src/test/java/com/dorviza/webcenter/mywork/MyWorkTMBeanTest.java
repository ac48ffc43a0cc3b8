/*
 * Seeds users, groups, a role, two projects, pending approvals and page-list approvals, then
 * checks the approval to-do lists that MyWorkTMBean returns as JSON, XML and SDK views, plus its
 * counts. Every call is made in Ann's session, except one made in Bob's. The data is inserted once
 * in boot and no test changes it, so the tests may run in any order. Assertions cover sort order,
 * the nested user, group and document details, the page-list counts, whether the current user may
 * open each document, the role-filtered list for another user, and the licence checks on tasks.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.view.UserToDoView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Ann approves brochure.pdf herself, the page list leaflet.ai through her group (in a project she
 * is no member of) and poster.pdf through a role she shares with Bob in project Alpha; Bob also
 * holds the role in Beta, where label.pdf waits for it, and is a member of Beta through his group
 * Proofreaders.
 */
public class MyWorkTMBeanTest {

    /**
     * Object IDs of Ann and Bob. The calls below take these IDs as the user argument, not the user
     * names.
     */
    private static final String ANN = "00001_0000000100";
    private static final String BOB = "00001_0000000101";

    private static TestServer server;
    private static MyWorkTMBean bean;
    private static String ann;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        // The bean instance the test server hosts under the name MyWorkTM.
        bean = server.bean("MyWorkTM", MyWorkTMBean.class);
        // Carl exists only to be the author of every version. Checkers is the only group marked as
        // a role. Ann belongs to Reviewers and Bob to Proofreaders, and Proofreaders is a group
        // member of Beta. Ann is a direct member of Alpha only. Checkers is assigned in Alpha to
        // Reviewers and to Bob, and in Beta to Bob alone. The single stage allows conditional
        // approval.
        String[] rows = {
            "WC_USER (OBJECT_ID, USER_NAME, FIRST_NAME) VALUES ('" + ANN + "', 'ann', 'Ann'), ('" + BOB + "', 'bob', 'Bob'),"
                    + " ('00001_0000000102', 'carl', 'Carl')",
            "WC_GROUP (OBJECT_ID, NAME, IS_ROLE) VALUES ('00001_0000000110', 'Reviewers', FALSE), ('00001_0000000111', 'Checkers', TRUE),"
                    + " ('00001_0000000112', 'Proofreaders', FALSE)",
            "WC_USER_IN_GROUP (GROUP_ID, USER_ID) VALUES ('00001_0000000110', '" + ANN + "'), ('00001_0000000112', '" + BOB + "')",
            "WC_PROJECT_GROUP_MEMBER (PROJECT_ID, GROUP_ID) VALUES ('00001_0000000121', '00001_0000000112')",
            "WC_PROJECT (OBJECT_ID, NAME) VALUES ('00001_0000000120', 'Alpha'), ('00001_0000000121', 'Beta')",
            "WC_PROJECT_MEMBER (PROJECT_ID, USER_ID) VALUES ('00001_0000000120', '" + ANN + "')",
            "WC_PROJECT_ROLE_ASSIGNMENT (PROJECT_ID, ROLE_ID, ASSIGNEE_ID) VALUES ('00001_0000000120', '00001_0000000111', '00001_0000000110'),"
                    + " ('00001_0000000120', '00001_0000000111', '" + BOB + "'), ('00001_0000000121', '00001_0000000111', '" + BOB + "')",
            "WC_COMPLEX_APPROVAL_STAGE (OBJECT_ID, COND_APPROVAL_ALLOWED) VALUES ('00001_0000000130', TRUE)",
        };
        for (String row : rows) {
            // Each entry is a table name with its column list and values, so one prefix makes it a
            // full insert.
            sql("INSERT INTO WEBCENTER." + row);
        }
        // Columns: document suffix, document name, project suffix, document type ID, approving
        // user, approving group or role. Exactly one of the last two is set per row.
        String[][] approvals = {
            {"1", "brochure.pdf", "120", "00001_0000000001", ANN, null},
            {"2", "leaflet.ai", "121", "00001_0000000014", null, "00001_0000000110"},
            {"3", "poster.pdf", "120", "00001_0000000001", null, "00001_0000000111"},
            {"4", "label.pdf", "121", "00001_0000000001", null, "00001_0000000111"},
        };
        for (String[] a : approvals) {
            // IDs come from appending suffixes, e.g. the leaflet.ai row gives project
            // 00001_0000000121 and document 00001_0000000202.
            String project = "00001_0000000" + a[2];
            sql("INSERT INTO WEBCENTER.WC_DOCUMENT (OBJECT_ID, PROJECT_ID, NAME) VALUES (?, ?, ?)", "00001_000000020" + a[0], project, a[1]);
            // Every version is version 1 and written by Carl, which the author and revision
            // assertions depend on.
            sql("INSERT INTO WEBCENTER.WC_DOC_VERSION (OBJECT_ID, DOCUMENT_ID, VERSION_NUMBER, DOC_TYPE_ID, AUTHOR_ID) VALUES (?, ?, 1, ?, ?)",
                    "00001_000000030" + a[0], "00001_000000020" + a[0], a[3], "00001_0000000102");
            // Version, approval info and approver IDs share the row's digit after their own prefix
            // (30, 40, 50), so row 2 gives version 00001_0000000302. All approvals sit in the one
            // stage, pending.
            sql("INSERT INTO WEBCENTER.WC_DOCVERSION_APPROVAL_INFO (OBJECT_ID, DOCVERSION_ID, STAGE_ID, DOCUMENT_ID, PROJECT_ID,"
                    + " STAGE_STATUS_ID) VALUES (?, ?, '00001_0000000130', ?, ?, 'pending')",
                    "00001_000000040" + a[0], "00001_000000030" + a[0], "00001_000000020" + a[0], project);
            sql("INSERT INTO WEBCENTER.WC_COMPLEX_STAGE_APPROVER (OBJECT_ID, APPROVAL_INFO_ID, USER_ID, GROUP_ID) VALUES (?, ?, ?, ?)",
                    "00001_000000050" + a[0], "00001_000000040" + a[0], a[4], a[5]);
        }
        for (String page : new String[] {"00001_0000000211", "00001_0000000212"}) {
            // Two pages of leaflet.ai, each page document using its own ID, are awaiting approval
            // by the Reviewers group.
            sql("INSERT INTO WEBCENTER.WC_PAGELIST_USER_APPROVAL (OBJECT_ID, DOCUMENT_ID, PAGE_DOC_ID, GROUP_ID)"
                    + " VALUES (?, '00001_0000000202', ?, '00001_0000000110')", page, page);
        }
        // Session for Ann, passed as the first argument of every call in her name.
        ann = TestServer.session(ANN);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Joins the doc_name of each entry in list order, separated by spaces. An empty array gives an
     * empty string.
     */
    private static String names(JSONArray todo) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < todo.length(); i++) {
            names.append(todo.getJSONObject(i).getJSONObject("document").getString("doc_name")).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void listsTheApprovalsToDoSortedWithTheGlobalOptions() throws Exception {
        // With sort argument 2 the JSON list comes back in name order: brochure.pdf, leaflet.ai,
        // poster.pdf. Ann gets these three through herself, her group and the role her group
        // holds; label.pdf is waiting on the role only in Beta, where her group holds no role
        // assignment.
        JSONObject list = new JSONObject(bean.loadUserToDoListJSON(ann, ANN, null, (short) 2, (short) 0, false, false, 0, 1, null, null));
        JSONArray todo = list.getJSONArray("todo_list");
        assertEquals("brochure.pdf leaflet.ai poster.pdf", names(todo));
        assertEquals("Ann", todo.getJSONObject(0).getJSONObject("user").getString("first_name"));
        assertEquals("carl", todo.getJSONObject(0).getJSONObject("version_author").getString("name"));
        // Version number 1 shows as revision counter "A".
        assertEquals("A", todo.getJSONObject(0).getJSONObject("document").getString("revision_counter"));
        assertEquals(true, todo.getJSONObject(0).getJSONObject("document").getBoolean("cond_approval_allowed"));
        assertEquals("Reviewers", todo.getJSONObject(1).getJSONObject("group").getString("name"));
        assertEquals(true, todo.getJSONObject(2).getJSONObject("group").getBoolean("is_role"));
        // the group's pages of the page list, not the user's
        assertEquals("2", list.getJSONObject("pagelistinfo").getJSONObject("00001_0000000302").getString("nrpages_tobeapproved"));
        // similar() compares the JSON objects by content, ignoring key order.
        assertTrue(new JSONObject("{\"security_allow_approval_outside_viewer\":\"1\",\"security_revalidate_pw_on_approval\":\"0\","
                + "\"security_revalidate_username_on_approval\":\"0\",\"allow_browser_autocomplete\":\"1\",\"reasonsForRejectionEnabled\":\"0\"}")
                .similar(list.getJSONObject("global_options")));

        // Through the MyWorkTM type and with sort argument 1, the XML puts poster.pdf ahead of
        // brochure.pdf.
        String xml = server.bean("MyWorkTM", MyWorkTM.class).loadUserToDoListXML(ann, ANN, null, (short) 1, (short) 0, false, false, 0, 1, true);
        assertTrue(xml, xml.startsWith("<mywork>") && xml.indexOf("poster.pdf") < xml.indexOf("brochure.pdf"));

        // With 1 as the fourth argument the SDK call returns a single entry; the next test passes
        // 2 and gets more.
        List<UserToDoView> sdk = bean.loadApproverToDoListForSDK(ann, ANN, (short) 2, (short) 1, false);
        assertEquals(1, sdk.size());
        // Passing the user name where the object ID belongs is refused with INVALIDPARAMETER_TAG.
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.loadUserToDoListJSON(ann, "ann", null, (short) 2, (short) 0, false, false, 0, 1, null, null));
    }

    @Test
    public void flagsADocumentTheUserMayNotView() throws Exception {
        List<UserToDoView> sdk = bean.loadApproverToDoListForSDK(ann, ANN, (short) 2, (short) 2, false);
        // leaflet.ai comes first and is not viewable for Ann, since she is no member of Beta.
        assertEquals("leaflet.ai", sdk.get(0).getDocName());
        assertEquals(false, sdk.get(0).isCurUserAllowedAccess());
        assertEquals(true, sdk.get(1).isCurUserAllowedAccess());
        // Bob is no member of Alpha, and a member of Beta through his group
        sdk = bean.loadApproverToDoListForSDK(TestServer.session(BOB), BOB, (short) 2, (short) 2, false);
        // Bob gets label.pdf (Beta, through his own role assignment) and poster.pdf (Alpha,
        // through his direct assignment).
        assertEquals("label.pdf poster.pdf", sdk.get(0).getDocName() + " " + sdk.get(1).getDocName());
        assertEquals(true, sdk.get(0).isCurUserAllowedAccess());
        assertEquals(false, sdk.get(1).isCurUserAllowedAccess());
    }

    @Test
    public void theIndirectListKeepsOnlyTheSharedRoles() throws Exception {
        // With Bob as the third argument and mode 4, only poster.pdf stays: it waits on Checkers,
        // the role that Ann (through Reviewers) and Bob share in Alpha.
        JSONObject list = new JSONObject(bean.loadUserToDoListJSON(ann, ANN, BOB, (short) 2, (short) 4, false, false, 0, 1, null, null));
        assertEquals("poster.pdf", names(list.getJSONArray("todo_list")));
    }

    @Test
    public void tasksNeedATaskLicenceWhileApprovalsAreCounted() throws Exception {
        // The same JSON call with 3 in place of 1, and the task list for the SDK, are refused with
        // PERMISSION_DENIED; the task count reports -1 instead of throwing.
        assertRefused("PERMISSION_DENIED", () -> bean.loadUserToDoListJSON(ann, ANN, null, (short) 2, (short) 0, false, false, 0, 3, null, null));
        assertRefused("PERMISSION_DENIED", () -> bean.loadProjectWcTasksTodoSortedListForSDK(ann, ANN, (short) 2, (short) 0, false, 10, false));
        assertEquals(-1, bean.loadProjectWCTasksTodoCount(ann, ANN, false, false, 0));
        // The approval count is 3 for Ann with argument 0 and 1 with argument 1.
        assertEquals(3, bean.loadAmountOfToDoApprovals(ann, ANN, (short) 0, false));
        assertEquals(1, bean.loadAmountOfToDoApprovals(ann, ANN, (short) 1, false));
    }
}
