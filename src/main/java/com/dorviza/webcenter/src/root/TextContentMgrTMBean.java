/*
 * Stateless bean that reads the text element types from WC_TEXT_ELEMENT_TYPE, either one name by
 * code or the whole list. It also picks a document name not yet used in a project. Each method
 * runs in its own EjbSetup context, after ejbCreate has set up the environment.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The table-content documents: the names of their element types and of new documents.
 */
@Stateless(name = "TextContentMgrTM")
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class TextContentMgrTMBean {

    private static final Logger log = LogMgr.getLogger(TextContentMgrTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    @PostConstruct
    public void ejbCreate() {
        try {
            // WebCenterRemoteException is unchecked here, as ejbCreate declares nothing; thrown
            // from @PostConstruct, it makes the container discard the instance.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /** @return the human-readable name of the element type (table WC_TEXT_ELEMENT_TYPE), or null */
    public String getElementTypeHumanReadable(String code) {
        return _setupUtil.withContext(ctx -> {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "SELECT NAME FROM WEBCENTER.WC_TEXT_ELEMENT_TYPE WHERE CODE = ?")) {
                stmt.setString(1, code);
                try (ResultSet rs = stmt.executeQuery()) {
                    // A code with no row gives null; with several rows, the first one returned is
                    // used.
                    return rs.next() ? rs.getString(1) : null;
                }
            }
        });
    }

    /** @return the base and extension, or base_n and extension, whichever first names no document of the project */
    public String getUniqueDocName(String projectID, String base, String ext) {
        return _setupUtil.withContext(ctx -> {
            // ext is appended directly, so it carries its own dot. With base report and ext .txt,
            // the tries are report.txt, then report_1.txt, report_2.txt and so on, one DocumentDB
            // lookup per try, until one finds no id.
            String name = base + ext;
            for (int i = 1; new DocumentDB().findIdByName(ctx, projectID, name) != null; i++) {
                name = base + "_" + i + ext;
            }
            return name;
        });
    }

    /**
     * @return the element types (table WC_TEXT_ELEMENT_TYPE), each with its code (ELEMENT_TYPES)
     *         and its name (HUMAN_READABLE_FORM)
     */
    public Vector<Properties> getElementTypesListLocal() {
        return _setupUtil.withContext(ctx -> {
            Vector<Properties> out = new Vector<>();
            // Ordered by code, so the list comes back in the same order on every call.
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT CODE, NAME FROM WEBCENTER.WC_TEXT_ELEMENT_TYPE ORDER BY CODE");
                    ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Properties type = new Properties();
                    // Properties is a Hashtable, so a null CODE or NAME makes setProperty throw
                    // NullPointerException.
                    type.setProperty("ELEMENT_TYPES", rs.getString(1));
                    type.setProperty("HUMAN_READABLE_FORM", rs.getString(2));
                    out.add(type);
                }
            }
            return out;
        });
    }
}
