package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.io.File;

import javax.naming.NamingException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;

import static org.junit.Assert.assertEquals;

/**
 * The engine's part in the node tests: its bean, a node with its token's files.
 */
final class WFNodes {

    private WFNodes() {
    }

    static WF_TEngine engine(TestServer server) throws NamingException {
        return server.bean("WF_TEngine", WF_TEngine.class);
    }

    /** Gives the node a token holding the files, each named by its id. */
    static <T extends WFEngineAbstractTaskExecuter> T node(T node, String... files) {
        WFEngineTokenData data = new WFEngineTokenData();
        for (String file : files) {
            data.addFile(file, file + ".pdf");
        }
        node.setTokenData(data);
        return node;
    }

    /** Asserts that the run ended on the error port with the key. */
    static void assertError(String langKey, WF_TTaskExecution task) {
        WFEngineTokenData out = (WFEngineTokenData) task.getOutData().get("@AnyError@").get(0);
        assertEquals(langKey, out.getErrors().lastElement().getRight());
    }

    /**
     * Writes the version's file in the file store: a one-page PDF whose XMP metadata holds the
     * dynamic content's descriptions (none when null).
     */
    static void artwork(String fileName, String... descriptions) throws Exception {
        File file = new File(AppConfig.getInstance().getFileStoreDir(), fileName);
        file.getParentFile().mkdirs();
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            if (descriptions.length > 0) {
                PDMetadata metadata = new PDMetadata(pdf);
                metadata.importXMPMetadata(("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"" + RDF + "\" xmlns:dynart=\""
                        + ContentMgrTMBean.DYNART_NS + "\"><rdf:Description rdf:about=\"\"><dynart:content><rdf:Bag>"
                        + String.join("", descriptions) + "</rdf:Bag></dynart:content></rdf:Description></rdf:RDF></x:xmpmeta>")
                        .getBytes("UTF-8"));
                pdf.getDocumentCatalog().setMetadata(metadata);
            }
            pdf.save(file);
        }
    }

    /** @return an rdf:li of a description with the attributes (dynart:name="value" pairs) and content */
    static String description(String attributes, String content) {
        return "<rdf:li><rdf:Description " + attributes + ">" + content + "</rdf:Description></rdf:li>";
    }

    static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
}
