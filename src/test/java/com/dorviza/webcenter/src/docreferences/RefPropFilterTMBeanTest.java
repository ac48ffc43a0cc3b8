/*
 * Checks the bean that computes reference-property filters, a map from attribute id to its name
 * and value list, for a project alone or for a project narrowed to one document version, against
 * the document fixture. One server and one user session are set up in boot and shared by all three
 * tests. It also checks that unknown sessions and malformed ids are refused with the same tag.
 */
package com.dorviza.webcenter.src.docreferences;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocumentFixture;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static org.junit.Assert.assertEquals;

public class RefPropFilterTMBeanTest {

    private static TestServer server;
    private static RefPropFilterTM bean;
    private static String user;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        DocumentFixture.load();
        bean = server.bean("RefPropFilterTM", RefPropFilterTM.class);
        user = TestServer.session(TestServer.USER);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    private static void assertFilter(Map<String, Pair<String, List<String>>> filters, String attributeID, String name,
            String... values) {
        // The attribute id must be in the map; the left of the pair is its name and the right its
        // values, compared in order.
        assertEquals(name, filters.get(attributeID).getLeft());
        assertEquals(Arrays.asList(values), filters.get(attributeID).getRight());
    }

    @Test
    public void givesTheProjectsReferenceProperties() {
        Map<String, Pair<String, List<String>>> filters = bean.calcRefPropFiltersWithProj(user, DocumentFixture.PROJECT);
        // "Client" is not a reference property
        assertEquals(2, filters.size());
        // Both of the project's values come back, in this order.
        assertFilter(filters, DocumentFixture.COLOR, "Color", "Red", "Blue");
        assertFilter(filters, DocumentFixture.SIZE, "Size", "XL");
    }

    @Test
    public void theDocumentVersionsValuesWinOverTheProjects() {
        Map<String, Pair<String, List<String>>> filters = bean.calcRefPropFilter(user, DocumentFixture.PROJECT,
                DocumentFixture.COMPONENT);
        assertEquals(2, filters.size());
        assertFilter(filters, DocumentFixture.COLOR, "Color", "Green");
        assertFilter(filters, DocumentFixture.SIZE, "Size", "XL");
        // a version without a reference attribute has no reference properties
        assertEquals(0, bean.calcRefPropFilter(user, DocumentFixture.PROJECT, DocumentFixture.BACK).size());
    }

    @Test
    public void refusesUnknownSessionsAndIds() {
        // An unknown session and ids that are not object ids are all refused with the same tag.
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.calcRefPropFiltersWithProj("unknown-session", DocumentFixture.PROJECT));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.calcRefPropFiltersWithProj(user, "301"));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.calcRefPropFilter(user, DocumentFixture.PROJECT, "601"));
    }
}
