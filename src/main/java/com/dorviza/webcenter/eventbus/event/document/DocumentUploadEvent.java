/*
 * Announces that a document, or a new version of one, was added, carrying the target folder, the
 * docVersion pair and, with the longer constructor, a source document and project. The version
 * identifier passed up to DocumentEvent is read from the pair, and the folder comes from
 * loadFolder during construction. Folder, source document and source project can be replaced later
 * through setters.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * This event is being created each time someone adds a new document or it's version to the system.
 *
 */
public class DocumentUploadEvent extends DocumentEvent {
	private static final long serialVersionUID = 1L;
	@Optional
	private Folder folder;
	@Mandatory
	private DocVersionPair dvp;
	@Optional
	private Document sourceDocument;
	@Optional
	private Project sourceProject;

	public DocumentUploadEvent(AppContext context, Operator operator, String projectId, String folderID, Document document, DocVersionPair docPair) {
		// docPair is dereferenced here before anything else runs, so a null pair fails with a
		// NullPointerException.
		super(context, operator, projectId, "00001_0000000006", document, docPair.getVersionID());
		this.dvp = docPair;
		folder = loadFolder(folderID, context);
	}

	public DocumentUploadEvent(AppContext context, Operator operator, String projectId, String folderID, Document document, DocVersionPair docPair, Document sourceDocument, Project sourceProject) {
		// Delegates first so the docVersion pair and folder are set exactly as in the shorter
		// constructor; when that shorter one is used on its own, both source fields remain null.
		this(context, operator, projectId, folderID, document, docPair);
		this.sourceDocument = sourceDocument;
		this.sourceProject = sourceProject;
	}

	@Override
	public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents watcher) {
		watcher.onDocumentUploadEvent(this);
	}

	/**
	 * @return the folder
	 */
	public Folder getFolder() {
		return folder;
	}

	/**
	 * @param folder the folder to set
	 */
	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	public Document getSourceDocument() {
		return sourceDocument;
	}

	public void setSourceDocument(Document sourceDocument) {
		this.sourceDocument = sourceDocument;
	}

	public Project getSourceProject() {
		return sourceProject;
	}

	public void setSourceProject(Project sourceProject) {
		this.sourceProject = sourceProject;
	}

	public DocVersionPair getDocVersionPair() {
		return dvp;
	}
}
