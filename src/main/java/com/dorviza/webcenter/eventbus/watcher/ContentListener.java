/*
 * Keeps per-language content-hash rows in step with document events, but only for document
 * versions whose doc type ID equals one fixed literal. Uploading a document or a new version
 * fetches the version's content through contentMgrTMBean. When that content is TextContent, one
 * DocVersionContentHash row is written for each language key from getCustomhashCode. Removing a
 * whole document or a single version loads the existing hash rows and passes each one to
 * markOldRecordsDeletedForDoc. Every database step runs inside an AppContext supplied by the
 * shared EjbSetup, and failures in those steps are logged and rethrown as
 * WebCenterRemoteException.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionUploadEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionContentHash;
import com.dorviza.webcenter.src.root.DocVersionContentHashDB;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.TextContent;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.Timestamp;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Stateless local bean with bean-managed transactions, so the container opens none around these
 * handlers; transactions are opened in code through TransactionUtil.
 */
@Stateless(name = ContentListener.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentListener extends EventBusWatcherSpecificEvents{
	private static final Logger _logger = LogMgr.getLogger(ContentListener.class);

    public static final String  JNDI_NAME = "ContentListener";

    @EJB
    ContentMgrTMBean contentMgrTMBean;
    
    @EJB
    DocumentMgrTMBean documentMgrTMBean;
    
    /**
     * One EjbSetup per bean instance, shared by all handlers; each withContextNoReturn call hands
     * its lambda an AppContext, whose connection, site ID and ID generator are used below.
     */
    private EjbSetup _setupUtil = new EjbSetup();
    
    @Override
    public void onDocumentRemovedEvent(DocumentRemovedEvent event) {
    	
    	// The event carries only the version ID, so the version is loaded to read its doc type; a
    	// null result skips the handler entirely.
    	DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(event.getDocVersionId());

    	// The literal is on the left of equals, so a null doc type ID simply fails the test
    	// instead of throwing.
    	if (docVersion != null && "00001_0000000019".equals(docVersion.getDocTypeID())) {

	    	_setupUtil.withContextNoReturn(ctx -> {
	    		
	            // All rows of the document are marked inside one transaction on the context's
	            // connection; the lambda must return a value, so it returns null.
	            TransactionUtil.withTransaction(_logger, ctx.getConnection(), 
	            		t -> {
	            
	            	DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
	            	try {
						// Rows are selected by the document's object ID from the event, not by the
						// version ID used for the type check; the false flag is passed through
						// unchanged.
						Vector<DocVersionContentHash> docVersionContentHashVector = docVersionContentHashDB.loadContentHashByDocId(ctx, event.getDocument().getObjectID(), false);
						
						for (DocVersionContentHash docVersionContentHash : docVersionContentHashVector) {
							
							markOldRecordsDeletedForDoc(ctx, docVersionContentHash);
							
						}
					} catch (Exception e) {
						_logger.logp(Level.SEVERE,  "ContentListener", "onDocumentRemovedEvent", e.getMessage());
						// Only the exception message is carried into the new
						// WebCenterRemoteException, which is thrown out of the transaction lambda.
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());	
					}
	            	
	            	return null;
	            	
	            });
	    	});
		}
    }
    
	@Override
	public void onDocVersionRemovedEvent(DocVersionRemovedEvent event) {
		
		// The removed version arrives on the event itself, so no lookup is made; a null version or
		// any other doc type skips the work.
		if (event.getDocVersion()!= null && "00001_0000000019".equals(event.getDocVersion().getDocTypeID())) {

	    	_setupUtil.withContextNoReturn(ctx -> {
            
	        	DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
	        	try {
					// Selecting by the version's own object ID limits marking to that version's
					// rows, unlike the document path, which selects by document ID.
					Vector<DocVersionContentHash> docVersionContentHashVector = docVersionContentHashDB.loadContentHashByDocVerId(ctx, event.getDocVersion().getObjectID());
					
					// Every row of the version is marked, one per language. An empty result leaves nothing to do.
					for (DocVersionContentHash docVersionContentHash : docVersionContentHashVector) {
						markOldRecordsDeletedForDoc(ctx, docVersionContentHash);
					}
					
				} catch (Exception e) {
					_logger.logp(Level.SEVERE,  "ContentListener", "onDocumentRemovedEvent", e.getMessage());
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());	
				}
	    	});
		}
	}
	
    @Override
    public void onDocumentUploadEvent(DocumentUploadEvent event) {
    	
    	DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(event.getDocVersionId());

    	if (docVersion != null && "00001_0000000019".equals(docVersion.getDocTypeID())) {
    		
    		// The request is built from the version ID alone and sent with a fixed first argument
    		// to getContentLocal.
    		ContentRequest contentRequest = new ContentRequest(event.getDocVersionId());
    		
        	Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);
        	
        	// Only TextContent carries per-language hash codes; a null result or any other content
        	// kind writes nothing.
        	if (content != null && content instanceof TextContent) {
        		
        		insertIntoDocVersionContentHash((TextContent) content);
        	}
    	}
    }
    
	@Override
	public void onDocumentVersionUploadEvent(DocVersionUploadEvent event) {
		
		// Unlike the document upload path, the doc type is read from the event's version instead
		// of being reloaded by ID.
		if (event.getDocVersion() != null && "00001_0000000019".equals(event.getDocVersion().getDocTypeID())) {
    		
    		ContentRequest contentRequest = new ContentRequest(event.getDocVersionId());
    		
        	Content content = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);
        	
        	if (content != null && content instanceof TextContent) {
        		
        		insertIntoDocVersionContentHash((TextContent) content);
        	}
    	}
	}
	
    /**
     * Writes all language rows for one version in a single transaction; it is called only after a
     * handler has confirmed the doc type and the TextContent kind.
     */
    @Lock(LockType.WRITE)
    private void insertIntoDocVersionContentHash(TextContent content) {
	    
    	_setupUtil.withContextNoReturn(ctx -> {
    		
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), 
            		t -> {
            
	            	// The TreeMap is keyed by language, so rows are inserted in sorted key order;
	            	// an empty map inserts no rows.
	            	TreeMap<String, Integer> hashCodeMap = content.getCustomhashCode();
			    	
	            	for (String lang : hashCodeMap.keySet()) {
			    		
		                Integer hashCode = hashCodeMap.get(lang);
		                
		                try {
							DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
							DocVersionContentHash docVersionContentHash = new DocVersionContentHash();
							docVersionContentHash.setDeleted(false);
							docVersionContentHash.setDocVersionId(content.getDocVersionId());
							// The content type joins a prefix and the language key, e.g. key en
							// gives textcontent_en, giving each language its own row for the
							// version.
							docVersionContentHash.setContentType("textcontent_" + lang);
							docVersionContentHash.setHashCode(hashCode);
							// Each row reads the clock itself, so rows from one call can differ by
							// a few milliseconds.
							docVersionContentHash.setCreated(new Timestamp(System.currentTimeMillis()));
							
							// The ID comes from the context's generator for the current site and
							// is drawn before the insert that stores it.
							String id = ctx.getIdGenerator().getNextDocVersionContentHashID(ctx.getSiteID());
							
						    docVersionContentHashDB.insert(ctx, id, docVersionContentHash);
						    
						    if (id == null) {
						    	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Could not save the new content file.");
						    }

		                } catch (Exception ex) {
		                	_logger.logp(Level.SEVERE,  "ContentListener", "insertIntoDocVersionContentHash", ex.getMessage());
		                	// A failure ends the loop, so languages after the failing one are not
		                	// written; the whole exception, not just its message, is passed on.
		                	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
						}
		                
			    	}
			    	return null;
		    });
    	});    
    }
    
    /**
     * Marks one hash row through markAsDeleted, keyed on the row's object ID; it runs inside
     * whatever context, and for document removal the transaction, its caller set up.
     */
    @Lock(LockType.WRITE)
    private void markOldRecordsDeletedForDoc(AppContext ctx, DocVersionContentHash docVersionContentHash) {
    	DocVersionContentHashDB docVersionContentHashDB = new DocVersionContentHashDB();
    	try {
    		docVersionContentHashDB.markAsDeleted(ctx, docVersionContentHash.getObjectID());
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE,  "ContentListener", "markOldRecordsDeletedForDoc", ex.getMessage());
        	throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex.getMessage());
		}
    }
}
