/*
 * Builds a view of one document version's document-reference attributes and tells whether it has
 * any. Both public methods run inside _setupUtil.withContext, which supplies the AppContext to the
 * private getViewableComponent. That method loads the version's attribute values through
 * loadAttributes and keeps only document-reference values. It orders each value's references by
 * getOrder and wraps every referenced version id. A component that ends up with no references
 * comes back as null, which isViewableComponent turns into a boolean.
 */
package com.dorviza.webcenter.component;

import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * A component contains references to documents.
 * Viewable components are components containing at least one document reference with document versions.
 */
@Stateless( name = "ComponentMgr")
@LocalBean
@Remote( ComponentMgr.class )
@TransactionManagement( TransactionManagementType.BEAN )
public class ComponentMgrBean implements ComponentMgr {

    /**
     * Static, so every instance of this bean shares one setup utility and the environment
     * ejbCreate prepares.
     */
    protected static EjbSetup _setupUtil = new EjbSetup();
    private Logger _logger = Logger.getLogger( ComponentMgrBean.class.getName() );

    @EJB
    private DocumentMgrTMBean documentMgrTM;

    /**
     * Runs after construction; a setup failure is logged and rethrown as a
     * WebCenterRemoteException tagged APP_CONTEXT_INIT_EXCEPTION, so creation of the bean fails.
     */
    @PostConstruct
    public void ejbCreate( ) {
        try {
            _setupUtil.setupEnvironment( );
        } catch ( Exception ex ) {
            _logger.log( Level.SEVERE, "Error while creating bean", ex );
            throw new WebCenterRemoteException( GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex );
        }
    }

    /**
     * Returns null rather than an empty component, so callers must test for null before use.
     */
    private ViewableComponent getViewableComponent( AppContext ctx, String docVerId) throws SQLException, Exception {
        ViewableComponent component = new ViewableComponent();
        Vector<DocVerAttrValue> attributes = loadAttributes( ctx, docVerId);
        attributes.forEach( compAttrValue -> {
            // Attribute values of any other type are skipped entirely and add nothing to the
            // component.
            if ( compAttrValue.isDocRefValueType()) {
                ViewableComponentDocumentReference docRef = new ViewableComponentDocumentReference();
                docRef.setName( compAttrValue.getAttribute().getName());

                //sort the references by order
                List<DocumentReferenceAttributeView> docReferences = compAttrValue.getDocReferences();
                // Sorts in place the list getDocReferences returns; orders 3, 1, 2 yield versions
                // added as 1, 2, 3, and equal orders keep their relative position because
                // Collections.sort is stable.
                Collections.sort(docReferences, new Comparator<DocumentReferenceAttributeView>() {
                    @Override
                    public int compare(DocumentReferenceAttributeView a, DocumentReferenceAttributeView b)
                    {
                        return Integer.compare(a.getOrder(),  b.getOrder());
                    }
                });
                docReferences.forEach( docRefAttributeView -> {
                    ViewableComponentDocVersion docVersion = new ViewableComponentDocVersion();
                    docVersion.setDocVerId( docRefAttributeView.getDocVersionID( ));
                    docRef.addDocVersion( docVersion);
                });

                //if there are no document versions, we don't need a document reference
                if ( !docRef.getDocVersions( ).isEmpty()) {
                    // The reference is keyed by the attribute object itself, not by its name.
                    component.addDocRef( compAttrValue.getAttribute(), docRef );
                }
            }
        });
        return ( component.getDocumentReferences( ).isEmpty() ) ? null : component ;
    }

    public ViewableComponent getViewableComponent( String docVerId ) {
        return _setupUtil.withContext( ctx -> {
            return getViewableComponent( ctx, docVerId );
        } );
    }

    /**
     * Checks if a component is a viewable component.
     *
     * @return True, if component is a viewable component. Otherwise false.
     */
    public boolean isViewableComponent( String docVerId ) {
        // Builds the whole component only to test it for null, so it costs as much as
        // getViewableComponent.
        return _setupUtil.withContext( ctx -> {
            ViewableComponent component = getViewableComponent( ctx, docVerId );
            return component != null;
        } );
    }

    private Vector<DocVerAttrValue> loadAttributes( AppContext ctx, String docVerId) throws SQLException, Exception {
        try {
            DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB( );
            // The loader takes a list of ids and fills a map keyed by id, so the single id is
            // wrapped and its entry is looked up afterwards.
            List<String> idList = new ArrayList<String>();
            idList.add( docVerId);
            Hashtable<String, Vector<DocVerAttrValue>> attributeValues = new Hashtable<String, Vector<DocVerAttrValue>>();
            docVerAttrMgrDB.loadDocVersionAttributesByCategoryAndIds( ctx, idList, attributeValues);
            // An id with no entry falls through to the empty vector below instead of returning
            // null.
            if ( attributeValues.containsKey( docVerId)) {
                return attributeValues.get( docVerId);
            }
        } catch ( Exception e) {
            // Logs and rethrows the same exception, so the caller still receives the original
            // failure.
            _logger.log( Level.SEVERE, "ComponentMgrBean:loadAttributes", e );
            throw e;
        }
        // Reached when the id has no entry. The empty vector makes the caller return null.
        return new Vector<DocVerAttrValue>();
    }
}
