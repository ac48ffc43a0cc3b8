/*
 * Starts project tasks when a document or version arrives, by passing the version ID, its doc type
 * ID, the project ID and the operator to projectWcTaskMgr.startTaskOnDocumentUpload. Document
 * upload and document link pass true as the last argument, and version upload passes false. Each
 * handler runs inside an AppContext from the shared EjbSetup and logs the version ID at INFO after
 * the call returns. Failures are mapped by kind: IllegalArgumentException and SQLException get
 * their own tags, an existing WebCenterRemoteException passes through unchanged, and anything else
 * becomes UNKNOWN_EXCEPTION.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentLinkEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Stateless local bean with bean-managed transactions, so any transaction the task manager needs
 * is not supplied by the container for these handlers.
 */
@Stateless(name = DocTypeStartTaskListener.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DocTypeStartTaskListener extends EventBusWatcherSpecificEvents{
	private static final Logger _logger = LogMgr.getLogger(DocTypeStartTaskListener.class);

    public static final String  JNDI_NAME = "DocTypeStartTaskListener";

    @EJB
    DocumentMgrTMBean documentMgrTMBean;
    
    @EJB
    ProjectWcTaskMgr projectWcTaskMgr;

    /**
     * One EjbSetup per bean instance, shared by all three handlers to obtain the AppContext passed
     * to the task manager.
     */
    private EjbSetup _setupUtil = new EjbSetup();
    
    @Override
    public void onDocumentUploadEvent(DocumentUploadEvent event) {

    	_setupUtil.withContextNoReturn(ctx -> {
                
    		try {
        		// The upload event gives only IDs, so the version is loaded to read its doc type
        		// ID; the other two handlers take it from the event's version.
        		DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(event.getDocVersionId());
    			
    			projectWcTaskMgr.startTaskOnDocumentUpload(ctx,  event.getDocVersionId(), docVersion.getDocTypeID(), event.getProjectId(), event.getOperator(), true);
    			
    			_logger.log(Level.INFO, "Document version ID=" + event.getDocVersionId());
    		}
    		catch (IllegalArgumentException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
            }
            catch (SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }
            catch (WebCenterRemoteException e) {
                throw e;
            }
            catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
    	});
    }
    
	@Override
	public void onDocumentVersionUploadEvent(DocVersionUploadEvent event) {
    	_setupUtil.withContextNoReturn(ctx -> {
            
    		try {
				// Version upload is the only handler that passes false as the last argument.
				projectWcTaskMgr.startTaskOnDocumentUpload(ctx,  event.getDocVersionId(), event.getDocVersion().getDocTypeID(), event.getProjectId(), event.getOperator(), false);
    			
    			_logger.log(Level.INFO, "Document version ID=" + event.getDocVersionId());
                 
    		}
    		catch (IllegalArgumentException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
            }
            catch (SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }
            catch (WebCenterRemoteException e) {
                throw e;
            }
            catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        });
	}

	@Override
	public void onDocumentLinkEvent(DocumentLinkEvent event) {
    	_setupUtil.withContextNoReturn(ctx -> {
            
    		try {
    			// A link is handled like a first upload, passing true, with the doc type taken
    			// from the event's version.
    			projectWcTaskMgr.startTaskOnDocumentUpload(ctx,  event.getDocVersionId(), event.getDocVersion().getDocTypeID(), event.getProjectId(), event.getOperator(), true);
    			
    			_logger.log(Level.INFO, "Document version ID=" + event.getDocVersionId());
    		}
    		catch (IllegalArgumentException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, e);
            }
            catch (SQLException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
            }
            catch (WebCenterRemoteException e) {
                throw e;
            }
            catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }); 
		
	}
}
