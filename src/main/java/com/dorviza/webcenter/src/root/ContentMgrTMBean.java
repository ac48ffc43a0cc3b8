package com.dorviza.webcenter.src.root;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.TextContent;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the content of document versions. A table-content version (doc type 00001_0000000019) is
 * an XML file whose {@code text} elements carry the text of the language of their {@code lang}
 * attribute; the texts of one language are joined, one a line.
 */
@Stateless(name = "ContentMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentMgrTMBean {

    private static final Logger log = LogMgr.getLogger(ContentMgrTMBean.class);

    static final String TABLE_CONTENT_DOC_TYPE = "00001_0000000019";

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @return the text content of the requested table-content version; null for a version that is
     *         not there or of another doc type
     */
    public Content getContentLocal(String userID, ContentRequest request) {
        return _setupUtil.withContext(ctx -> {
            DocVersion docVersion = new DocVersion();
            if (!new DocVersionDB().loadIfExists(ctx, request.getDocVersionID(), docVersion) || !TABLE_CONTENT_DOC_TYPE.equals(docVersion.getDocTypeID())) {
                return null;
            }
            File file = ctx.getDocVersionFile(docVersion);
            log.fine("Content of " + file + " read for " + userID);
            NodeList texts = DocumentBuilderFactoryHelper.getFactory().newDocumentBuilder().parse(file).getElementsByTagName("text");
            TreeMap<String, String> textByLanguage = new TreeMap<>();
            for (int i = 0; i < texts.getLength(); i++) {
                Element text = (Element) texts.item(i);
                textByLanguage.merge(text.getAttribute("lang"), text.getTextContent(), (a, b) -> a + "\n" + b);
            }
            return new TextContent(docVersion.getObjectID(), textByLanguage);
        });
    }
}
