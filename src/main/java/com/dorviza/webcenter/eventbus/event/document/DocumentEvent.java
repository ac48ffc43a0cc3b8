/*
 * Abstract base for document events that stores the document and the id of the version concerned,
 * and answers getDocVersionId from that stored id. Subclasses either pass the id straight through
 * or derive it from a DocVersion before calling this constructor. It also offers loadFolder, a
 * database lookup for resolving a folder id. That lookup turns a missing folder into null and SQL
 * failures into WebCenterRemoteException.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

/**
 * An event about a document, and the version of it the event concerns.
 */
public abstract class DocumentEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	private Document document;
	/**
	 * Kept as a plain id so subclasses need not hold a DocVersion; the getDocVersionId override
	 * returns it unchanged.
	 */
	private String docVersionId;

	public DocumentEvent(AppContext context, Operator operator, String projectId, String eventId, Document document, String docVersionId) {
		super(context, operator, projectId, eventId);
		this.document = document;
		this.docVersionId = docVersionId;
	}

	public Document getDocument() {
		return document;
	}

	@Override
	public String getDocVersionId() {
		return docVersionId;
	}

	/**
	 * Loads the folder of the id from the database.
	 *
	 * @return null for a null id or a folder that is not there
	 */
	protected Folder loadFolder(String folderID, AppContext ctx) {
		// A null id short-circuits before any database access.
		if (folderID == null) {
			return null;
		}
		try {
			// A blank Folder is filled in by FolderDB.load. An object id that is still null
			// afterwards is taken to mean no folder was found, so null is returned instead of an
			// empty folder.
			Folder folder = new Folder();
			new FolderDB().load(ctx, folderID, folder);
			return folder.getObjectID() == null ? null : folder;
		} catch (SQLException e) {
			// The checked SQLException is wrapped in the remote exception, tagged as an unknown
			// SQL error; loadFolder declares no throws clause, so callers are not forced to handle
			// it.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
	}
}
