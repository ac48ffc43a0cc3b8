/*
 * Stateless bean that answers project queries, each inside a context from EjbSetup.withContext. It
 * hands projects and attributes to ProjectDB and current document versions to DocumentDB. The
 * environment is set up once per instance in ejbCreate, before any query runs. Both attribute
 * queries share loadAttributes, which falls back to the project's own attribute category when none
 * is given. Both lookups share load, which turns a project with no object id into null.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * The projects: their attribute values and the current versions of their documents.
 */
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "ProjectTM")
@LocalBean
public class ProjectTMBean {

    private static final Logger log = LogMgr.getLogger(ProjectTMBean.class);

    protected EjbSetup _setupUtil = new EjbSetup();

    /**
     * One ProjectDB per bean instance, shared by every query of that instance.
     */
    protected ProjectDB _projectDB = new ProjectDB();

    @PostConstruct
    public void ejbCreate() {
        // ejbCreate declares no checked exception, so WebCenterRemoteException is unchecked here;
        // thrown from a @PostConstruct method, it makes the container discard the instance.
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "While creating Bean ", ex);
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);
        }
    }

    /**
     * @param categoryID the category whose attributes are given; null for the project's own
     * @return one entry per attribute of the category, with the project's values for it
     */
    public List<ProjectAttribute> loadAttributeByCategoryLocal(String projectID, String categoryID) throws WebCenterRemoteException {
        return _setupUtil.withContext(ctx -> loadAttributes(ctx, projectID, categoryID));
    }

    /**
     * @return the attributes of the category for which the project holds values, with them
     */
    public Vector<AttributeValueView> loadAttributeViewByCategory(String userIdentity, String projectID, String categoryID)
            throws WebCenterRemoteException {
        // The user identity check runs before any context is opened or query made.
        UserIdUtils.userIdCheck(userIdentity);
        return _setupUtil.withContext(ctx -> {
            Vector<AttributeValueView> out = new Vector<>();
            for (ProjectAttribute attribute : loadAttributes(ctx, projectID, categoryID)) {
                // Only attributes for which isEmptyValue(false) is false are kept, unlike
                // loadAttributeByCategoryLocal, which returns every attribute of the category.
                if (!attribute.isEmptyValue(false)) {
                    out.add(attribute);
                }
            }
            return out;
        });
    }

    /**
     * @return the project of the name, or null when there is none
     */
    public Project findByNameLocal(String name) throws WebCenterRemoteException {
        return _setupUtil.withContext(ctx -> {
            // The name is first turned into an id, and a null id returns null without loading
            // anything.
            String id = _projectDB.findIdByName(ctx, name);
            return id == null ? null : load(ctx, id);
        });
    }

    /**
     * @return the project of the id, or null when there is none
     */
    public Project findByIdLocal(String projectID) throws WebCenterRemoteException {
        return _setupUtil.withContext(ctx -> load(ctx, projectID));
    }

    /**
     * @param folderID the folder whose documents are listed; null for every document of the project
     * @return the documents, by name, each with its current version
     */
    public Vector<DocVersionCheckoutView> loadDocFolderViewListLocal(String projectID, String folderID) throws WebCenterRemoteException {
        // A new DocumentDB is made per call, and folderID is passed through unchanged, null
        // included.
        return _setupUtil.withContext(ctx -> new DocumentDB().loadCurrentVersions(ctx, projectID, folderID));
    }

    private Project load(AppContext ctx, String projectID) throws SQLException {
        Project project = new Project();
        _projectDB.load(ctx, projectID, project);
        // A Project whose object id is still null after ProjectDB.load is treated as not found,
        // and null is returned instead of the empty object.
        return project.getObjectID() == null ? null : project;
    }

    private Vector<ProjectAttribute> loadAttributes(AppContext ctx, String projectID, String categoryID) throws SQLException {
        // With no category given, the project is loaded only to read its attribute category id,
        // which replaces the caller's null before ProjectDB.loadAttributes sees it.
        if (categoryID == null) {
            Project project = new Project();
            _projectDB.load(ctx, projectID, project);
            categoryID = project.getAttributeCategoryID();
        }
        return _projectDB.loadAttributes(ctx, projectID, categoryID);
    }
}
