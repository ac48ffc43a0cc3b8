package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The documents and their versions: the versions and their attribute values.
 */
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "DocumentMgrTM")
@LocalBean
public class DocumentMgrTMBean implements Cleanable {

    private static final Logger log = LogMgr.getLogger(DocumentMgrTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    protected DocVersionDB _docVersionDB = new DocVersionDB();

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
     * @return the version; an unknown id is refused as an SQL failure
     */
    public DocVersion findDocVersionByIdLocal(String docVersionID) throws WebCenterRemoteException {
        return _setupUtil.withContext(ctx -> {
            DocVersion docVersion = new DocVersion();
            _docVersionDB.load(ctx, docVersionID, docVersion);
            return docVersion;
        });
    }

    public DocVersion findDocVersionById(String userIdentity, String docVersionID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        return findDocVersionByIdLocal(docVersionID);
    }

    /**
     * @return one entry per attribute of the version's category, with the version's values for
     *         it; none when the version is not one of the document
     */
    public List<DocVerAttrValue> loadAttributeByCategoryLocal(String documentID, String docVersionID) throws WebCenterRemoteException {
        return _setupUtil.withContext(ctx -> loadAttributes(ctx, documentID, docVersionID, null));
    }

    /**
     * @param categoryID the category whose attributes are given; null for the version's own
     * @return the attributes of the category for which the version holds values, with them
     */
    public Vector<AttributeValueView> loadAttributeViewByCategory(String userIdentity, String documentID, String docVersionID,
            String categoryID) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        return _setupUtil.withContext(ctx -> {
            Vector<AttributeValueView> out = new Vector<>();
            for (DocVerAttrValue value : loadAttributes(ctx, documentID, docVersionID, categoryID)) {
                if (!value.isEmptyValue(false)) {
                    out.add(value);
                }
            }
            return out;
        });
    }

    /**
     * Gives the version the category (none for ""), on the caller's context; without keepValues
     * the version's values of attributes outside the category go.
     */
    public void changeDocCategoryLocal(AppContext ctx, Operator operator, String docVersionID, String categoryID, boolean keepValues,
            boolean submitEvent) throws SQLException {
        _docVersionDB.updateCategory(ctx, docVersionID, categoryID.isEmpty() ? null : categoryID, keepValues);
    }

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        _setupUtil.withContextNoReturn(ctx -> DocVersionDB.cleanup(ctx, ageHours, running));
    }

    @Override
    public String getLoggingName() {
        return "DocumentMgrTM";
    }

    private DocVersion loadDocVersion(AppContext ctx, String docVersionID) throws SQLException {
        DocVersion docVersion = new DocVersion();
        return _docVersionDB.loadIfExists(ctx, docVersionID, docVersion) ? docVersion : null;
    }

    private Vector<DocVerAttrValue> loadAttributes(AppContext ctx, String documentID, String docVersionID, String categoryID)
            throws SQLException {
        DocVersion docVersion = loadDocVersion(ctx, docVersionID);
        if (docVersion == null || !docVersion.getDocumentID().equals(documentID)) {
            return new Vector<>();
        }
        return new DocVerAttrMgrDB().loadAttributes(ctx, docVersionID,
                categoryID != null ? categoryID : docVersion.getAttributeCategoryID());
    }
}
