/*
 * Stateless bean with bean-managed transactions that serves document, version and attribute value
 * operations to local callers. Each public method hands its work to the EjbSetup helper, which
 * runs it with an AppContext that is passed down into the table classes. Methods taking a user
 * identity check it first and then reuse the matching Local method. Attribute reads first load the
 * live version and refuse it when it belongs to another document. cleanup delegates to the static
 * version purge.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.Cleanable;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

    /**
     * Set up in ejbCreate and used by every method to obtain the context.
     */
    protected EjbSetup _setupUtil = new EjbSetup();

    protected DocVersionDB _docVersionDB = new DocVersionDB();

    @PostConstruct
    public void ejbCreate() {
        try {
            // Any failure is logged, then rethrown wrapped with the application context
            // initialization tag, so creation of the instance fails.
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @return the version, also when it or its document is deleted, or null when there is none
     */
    public DocVersion findDocVersionByIdLocal(String docVersionID) throws WebCenterRemoteException {
        return _setupUtil.withContext(ctx -> {
            DocVersion docVersion = new DocVersion();
            // loadWithDeleted is used, so soft-deleted versions and versions of deleted documents
            // are still found.
            return _docVersionDB.loadWithDeleted(ctx, docVersionID, docVersion) ? docVersion : null;
        });
    }

    public DocVersion findDocVersionById(String userIdentity, String docVersionID) throws WebCenterRemoteException {
        // The identity is only checked, not passed on.
        UserIdUtils.userIdCheck(userIdentity);
        return findDocVersionByIdLocal(docVersionID);
    }

    /**
     * @return one entry per attribute of the version's category, with the version's values for
     *         it; none when the version is not one of the document
     */
    public List<DocVerAttrValue> loadAttributeByCategoryLocal(String documentID, String docVersionID) throws WebCenterRemoteException {
        // A null category means the version's own category.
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
                // Entries for which isEmptyValue(false) holds are left out, so only attributes
                // with values reach the view.
                if (!value.isEmptyValue(false)) {
                    out.add(value);
                }
            }
            return out;
        });
    }

    /**
     * @return the version's values of each attribute of its category; none when the version is not
     *         one of the document
     */
    public Vector<DocVerAttrValue> loadAttributeValuesLocal(String documentID, String docVersionID) throws WebCenterRemoteException {
        return _setupUtil.withContext(ctx -> loadAttributes(ctx, documentID, docVersionID, null));
    }

    /**
     * Adds a document of the name to the project's folder (null for its root) with its first
     * version: the content as its file, the container's category ("categoryId") and attribute values.
     *
     * @return the version's id
     */
    public String addDocumentToProjectLocal(String projectID, String folderID, String name, String ext, String docTypeID,
            byte[] content, AttrValuesContainer attributes) throws WebCenterRemoteException {
        return _setupUtil.withContext(ctx -> {
            // The category comes from the container's categoryId property; insert writes the
            // document and its first version.
            DocVersion version = new DocumentDB().insert(ctx, projectID, folderID, name, docTypeID, attributes.getProperty("categoryId"), ext);
            for (Map.Entry<String, DocVerAttrValue> value : attributes.getAttrValues().entrySet()) {
                // Each map key is taken as an attribute id, and its values replace the new
                // version's values for it.
                new DocVerAttrMgrDB().replaceValues(ctx, version.getObjectID(), value.getKey(), value.getValue().getValues());
            }
            File file = ctx.getDocVersionFile(version);
            // The parent folders are created before writing, since the file path is derived from
            // the version just inserted.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content);
            return version.getObjectID();
        });
    }

    /**
     * Sets, for each reference attribute (by id or name) of the map, the version's values to the
     * linked versions, with where their elements stand.
     *
     * @return false, and nothing set, when an attribute is not a reference attribute of the
     *         version's category
     */
    public boolean linkDocumentsToReferenceAttributeLocal(String docVersionID, Map<String, List<DynElemRefAttribute>> references)
            throws WebCenterRemoteException {
        return _setupUtil.withContext(ctx -> {
            DocVersion version = loadDocVersion(ctx, docVersionID);
            Map<String, String> ids = new HashMap<>();
            // A missing or deleted version leaves the category null for the attribute lookup.
            for (Attribute attribute : new AttributeDB().loadAttributeList(ctx, version == null ? null : version.getAttributeCategoryID())) {
                if (attribute.isDocReferenceType()) {
                    // Each reference attribute is keyed by both id and name to its id: attribute
                    // A1 named Refs gives keys A1 and Refs, both mapping to A1.
                    ids.put(attribute.getObjectID(), attribute.getObjectID());
                    ids.put(attribute.getName(), attribute.getObjectID());
                }
            }
            // All keys are checked before any write, so one unknown key makes the call return
            // false with nothing changed.
            if (!ids.keySet().containsAll(references.keySet())) {
                return false;
            }
            for (Map.Entry<String, List<DynElemRefAttribute>> reference : references.entrySet()) {
                // A key given by name is resolved to its attribute id here.
                new DocVerAttrMgrDB().replaceValues(ctx, docVersionID, ids.get(reference.getKey()), reference.getValue());
            }
            return true;
        });
    }

    /**
     * Gives the version the category (none for ""), on the caller's context; without keepValues
     * the version's values of attributes outside the category go.
     */
    public void changeDocCategoryLocal(AppContext ctx, Operator operator, String docVersionID, String categoryID, boolean keepValues,
            boolean submitEvent) throws SQLException {
        // An empty categoryID is turned into null, which clears the category and, without
        // keepValues, removes all of the version's values.
        _docVersionDB.updateCategory(ctx, docVersionID, categoryID.isEmpty() ? null : categoryID, keepValues);
    }

    @Override
    public void cleanup(int ageHours, AtomicBoolean running) throws WebCenterRemoteException {
        // Runs the static purge of DocVersionDB inside a context; running lets the caller stop it
        // between versions.
        _setupUtil.withContextNoReturn(ctx -> DocVersionDB.cleanup(ctx, ageHours, running));
    }

    @Override
    public String getLoggingName() {
        return "DocumentMgrTM";
    }

    private DocVersion loadDocVersion(AppContext ctx, String docVersionID) throws SQLException {
        DocVersion docVersion = new DocVersion();
        // Unlike findDocVersionByIdLocal, this excludes deleted versions and versions of deleted
        // documents.
        return _docVersionDB.load(ctx, docVersionID, docVersion) ? docVersion : null;
    }

    private Vector<DocVerAttrValue> loadAttributes(AppContext ctx, String documentID, String docVersionID, String categoryID)
            throws SQLException {
        DocVersion docVersion = loadDocVersion(ctx, docVersionID);
        // A version of another document, or no version at all, yields an empty list rather than an
        // error.
        if (docVersion == null || !docVersion.getDocumentID().equals(documentID)) {
            return new Vector<>();
        }
        return new DocVerAttrMgrDB().loadAttributes(ctx, docVersionID,
                categoryID != null ? categoryID : docVersion.getAttributeCategoryID());
    }
}
