/*
 * Abstract base for events about one document version's approval. It holds the version's approval
 * info, the document and the approval event, all three required by EventBus. It takes the document
 * version id from the approval event.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.ProjectEvent;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * An event of the approval of one document version: its approval info, the document and the approval
 * event that raised it.
 */
public abstract class DocumentApprovalEvent extends ProjectEvent {
	private static final long serialVersionUID = 1L;

	@Mandatory
	private DocVersionApprovalInfo docVersionAppInfo;
	@Mandatory
	private Document document;
	@Mandatory
	private ApprovalEvent appEvent;

	public DocumentApprovalEvent(AppContext context, Operator operator, String projectId, String eventId, DocVersionApprovalInfo docVersionAppInfo, Document document, ApprovalEvent appEvent) {
		super(context, operator, projectId, eventId);
		this.docVersionAppInfo = docVersionAppInfo;
		this.document = document;
		this.appEvent = appEvent;
	}

	public DocVersionApprovalInfo getDocVersionAppInfo() {
		return docVersionAppInfo;
	}

	public Document getDocument() {
		return document;
	}

	public ApprovalEvent getAppEvent() {
		return appEvent;
	}

	@Override
	public String getDocVersionId() {
		// The id comes from appEvent, not from docVersionAppInfo. A null appEvent throws
		// NullPointerException here.
		return appEvent.getDocVersionID();
	}
}
