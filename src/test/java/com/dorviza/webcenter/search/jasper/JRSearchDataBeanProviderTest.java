/*
 * Checks that the report data source, run inside the server for a user session and a list of
 * report parameters, returns named row lists ("attributes" and "documentReferences") whose columns
 * match the loaded document fixture. One server, fixture and session are set up once in boot and
 * shared by both tests, so boot must finish before data() is called. Columns are compared as
 * ordered lists, so row order is part of what each test expects.
 */
package com.dorviza.webcenter.search.jasper;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.reports.ReportBean;
import com.dorviza.webcenter.reports.ReportParameter;
import com.dorviza.webcenter.src.root.DocumentFixture;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JRSearchDataBeanProviderTest {

    private static TestServer server;
    private static ContextPoviderBean inServer;
    private static String user;

    @BeforeClass
    public static void boot() throws Exception {
        // The fixture is loaded after the server is up, and the bean and session are fetched after
        // that, because each step needs the one before it.
        server = TestServer.start();
        DocumentFixture.load();
        inServer = server.bean("ContextPoviderBean", ContextPoviderBean.class);
        user = TestServer.session(TestServer.USER);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /** Runs the report's data source inside the server, as a report bean does. */
    private static Map<String, List<Map<String, Object>>> data(ReportParameter... parameters) throws Exception {
        // The lambda runs through execInContext, so the provider is built and queried in the
        // server's context; the parameters reach the ReportBean in the order given.
        return inServer.execInContext(ctx -> new JRSearchDataBeanProvider(user, new ReportBean(Arrays.asList(parameters))).getData());
    }

    private static List<Object> column(List<Map<String, Object>> rows, String name) {
        // Keeps row order and puts null where a row has no such key, so a missing value shows up
        // as a null entry in the expected list.
        return rows.stream().map(row -> row.get(name)).collect(Collectors.toList());
    }

    @Test
    public void givesTheDocumentVersionsRowsWithTheReferencedDocuments() throws Exception {
        Map<String, List<Map<String, Object>>> data = data(new ReportParameter("projectId", DocumentFixture.PROJECT),
                new ReportParameter("documentId", DocumentFixture.COMPONENT));
        // With a document version given, only the version's own attribute comes back, with the
        // version's value rather than the project's.
        assertEquals(Arrays.asList("Color"), column(data.get("attributes"), "name"));
        assertEquals(Arrays.asList("Green"), column(data.get("attributes"), "value"));
        List<Map<String, Object>> references = data.get("documentReferences");
        assertEquals(Arrays.asList("Front", "Lid", "Back"), column(references, "documentName"));
        assertEquals(Arrays.asList("Layers", "Layers", "Layers"), column(references, "referenceName"));
        // The second referenced document has no Color, so its entry is null, as column() yields
        // for a missing key.
        assertEquals(Arrays.asList("White", null, "Black"), column(references, "Color"));
        // A project attribute that is not on the version still shows up as a column on the
        // reference rows.
        assertEquals("Acme", references.get(0).get("Client"));
    }

    @Test
    public void givesTheProjectsRowsWithoutADocument() throws Exception {
        Map<String, List<Map<String, Object>>> data = data(new ReportParameter("projectId", DocumentFixture.PROJECT));
        // Without a document, the project's three attributes come back in this order, and a
        // multi-valued one is joined with " | ", so "Red | Blue" is a single value.
        assertEquals(Arrays.asList("Color", "Size", "Client"), column(data.get("attributes"), "name"));
        assertEquals(Arrays.asList("Red | Blue", "XL", "Acme"), column(data.get("attributes"), "value"));
        // Only one reference row is returned, identified by its docVersionId.
        assertEquals(Arrays.asList(DocumentFixture.FRONT), column(data.get("documentReferences"), "docVersionId"));
    }
}
