/*
 * Refreshes the search index for document versions after document, attribute and approval events.
 * Every index update is deferred with event.afterTransaction and then runs in an AppContext from
 * the shared EjbSetup, calling IndexModifierBean.updateDocVersionByID once per affected version.
 * Approval events re-index only the event's version. Removals, reference clears, initial
 * attributes and attribute changes widen the set through DocumentDB reference lookups in
 * updateDocumentReferenceIndexInternal. Removal, reference-clear and initial-attribute handling is
 * gated by the CrawlSingleton deep-reference flag, while attribute changes always run but pick a
 * narrower set when the flag is off. Index failures for single versions are logged, not rethrown.
 */
package com.dorviza.webcenter.eventbus.watcher;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStageFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStoppedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocVersionRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentAttributesChangedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentDocRefClearedEvent;
import com.dorviza.webcenter.eventbus.event.document.DocumentRemovedEvent;
import com.dorviza.webcenter.eventbus.event.document.InitialDocumentAttributesEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.sql.EventActionListener;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.NamingException;

@Stateless(name = DocumentIndexListener.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DocumentIndexListener extends EventBusWatcherSpecificEvents {
    private static final Logger logger   = LogMgr.getLogger(DocumentIndexListener.class);

    public static final  String JNDI_NAME = "DocumentIndexListener";

    /**
     * Shared by all handlers; ejbCreate must prepare its environment before any
     * withContextNoReturn call.
     */
    private EjbSetup      _ejbSetup = new EjbSetup();

    @EJB
    private IndexModifierBean _indexModifier;

    /**
     * Runs setupEnvironment once per bean instance after injection; a NamingException becomes
     * WebCenterRemoteException with the app-context init tag.
     */
    @PostConstruct
    public void ejbCreate() {
        try {
            _ejbSetup.setupEnvironment();
        }
        catch (NamingException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, e);
        }
    }

    /**
     * The flag is read when the event arrives; when it is off nothing is queued and the event has
     * no effect on the index.
     */
    private void handleDocumentReferenceUpdateEvent(EBEvent event, EventActionListener listener) {
        if (CrawlSingleton.getDoIndexDeepDocumentReferences()) {
            event.afterTransaction(listener);
        }
    }

    @Override
    public void onDocumentRemovedEvent(DocumentRemovedEvent event) {
        // The object ID of each version that loadVersionsList returns for the removed document is
        // gathered into a set, so repeated IDs fold together; the true flag is passed through
        // unchanged.
        handleDocumentReferenceUpdateEvent(event, () -> _ejbSetup.withContextNoReturn(ctx -> {

            DocumentDB documentDB = new DocumentDB();
            Set<String> versionIDs = new HashSet<>();
            Vector<DocVersion> versionList = new Vector<>();
            documentDB.loadVersionsList(ctx, event.getDocument().getObjectID(), versionList, true);

            for (DocVersion docVersion : versionList) {
                versionIDs.add(docVersion.getObjectID());
            }

            updateDocumentReferenceIndexForDeletion(ctx, versionIDs);

        }));
    }

    @Override
    public void onDocVersionRemovedEvent(DocVersionRemovedEvent event) {

        handleDocumentReferenceUpdateEvent(event, () -> {
            _ejbSetup.withContextNoReturn(ctx -> {
                // A single removed version goes through the same deletion path as a whole
                // document, wrapped as a one-element set.
                updateDocumentReferenceIndexForDeletion(ctx, Collections.singleton(event.getDocVersionId()));
            });
        });
    }

    @Override
    public void onDocumentDocRefClearedEvent(DocumentDocRefClearedEvent event) {
        handleDocumentReferenceUpdateEvent(event, () -> {
            _ejbSetup.withContextNoReturn(ctx -> {
                // Includes parents but not children, so the cleared version and the versions that
                // reference it are re-indexed.
                updateDocumentReferenceIndexInternal(ctx, Collections.singleton(event.getDocVersionId()), false, true);
            });
        });
    }

    @Override
    public void onDocumentAttributeChangedEvent(DocumentAttributesChangedEvent event) {

        // Always registered, unlike the gated handlers; the deep-reference flag is checked inside
        // the deferred work instead.
        event.afterTransaction(() -> _ejbSetup.withContextNoReturn(ctx -> {
            // Both sides are keyed by attribute ID so each changed ID can be looked up directly; a
            // later value with the same ID overwrites an earlier one.
            Map<String, BaseAttrValue> oldAttributes = new HashMap<>();
            Map<String, BaseAttrValue> newAttributes = new HashMap<>();

            for (BaseAttrValue baseAttrValue : event.getOldDocumentAttributes()) {
                oldAttributes.put(baseAttrValue.getAttributeID(), baseAttrValue);
            }

            for (BaseAttrValue baseAttrValue : event.getNewDocumentAttributes()) {
                newAttributes.put(baseAttrValue.getAttributeID(), baseAttrValue);
            }

            Map<String, Pair<String, String>> attributeMap = event.getChangedAttributes();

            Set<String> versionIDs = new HashSet<>();

            // Only changed attributes whose unit type ID equals a fixed literal count. For
            // example, one such attribute moving from version A to version B gives the set {A, B,
            // this version}.
            for (String attributeID : attributeMap.keySet()) {
                Attribute attribute = AttributeDB.getAttribute(attributeID);

                if ("00001_0000000022".equals(attribute.getUnitTypeID())) {
                    BaseAttrValue oldAttribute = oldAttributes.get(attributeID);
                    if (oldAttribute != null) {
                        for (DocumentReferenceAttributeView drav : oldAttribute.getDocReferences()) {
                            versionIDs.add(drav.getDocVersionID());
                        }
                    }

                    BaseAttrValue newAttribute = newAttributes.get(attributeID);
                    if (newAttribute != null) {
                        for (DocumentReferenceAttributeView drav : newAttribute.getDocReferences()) {
                            versionIDs.add(drav.getDocVersionID());
                        }
                    }

                    // The event's own version is added only when a matching attribute changed; if
                    // none match, the set stays empty and the else branch below re-indexes
                    // nothing.
                    versionIDs.add(event.getDocVersionId());
                }
            }

            if (CrawlSingleton.getDoIndexDeepDocumentReferences()) {
                // re-index this document and the documents referencing it
                updateDocumentReferenceIndexInternal(ctx, Collections.singleton(event.getDocVersionId()), false, true);

                // re-index the old and new referenced documents and the documents they reference
                updateDocumentReferenceIndexInternal(ctx, versionIDs, true, false);
            } else {
                // re-index only this document and the old and new referenced documents
                updateDocumentReferenceIndexInternal(ctx, versionIDs, false, false);
            }
        }));
    }

    @Override
    public void onInitialDocumentAttributesEvent(InitialDocumentAttributesEvent event) {
        // Initial attributes re-index the version and the versions it references, but not the
        // versions referencing it.
        handleDocumentReferenceUpdateEvent(event, () -> _ejbSetup.withContextNoReturn(ctx -> {
            updateDocumentReferenceIndexInternal(ctx, Collections.singleton(event.getDocVersionId()), true, false);
        }));
    }

    /**
     * Only IDs returned by getDeletedReferencingDocVersionIDs are re-indexed, with their children;
     * the removed version IDs themselves are never added to the set.
     */
    private void updateDocumentReferenceIndexForDeletion(AppContext ctx, Set<String> docVersionIDs) throws SQLException {
        Set<String> actualIDs = new HashSet<>();

        DocumentDB documentDB = new DocumentDB();
        for (String docVersionID : docVersionIDs) {
            actualIDs.addAll(documentDB.getDeletedReferencingDocVersionIDs(ctx, docVersionID));
        }

        updateDocumentReferenceIndexInternal(ctx, actualIDs, true, false);
    }

    /**
     * Re-indexes the given document versions, optionally together with the versions they reference
     * (children) and the versions referencing them (parents).
     */
    private void updateDocumentReferenceIndexInternal(AppContext ctx, Set<String> docVersionIDs, boolean includeChildren, boolean includeParents) throws SQLException {
        DocumentDB documentDB = new DocumentDB();

        // One set holds the inputs and their expansions, so a version reached from several inputs
        // is indexed once. Expansion is one level deep: input A with child B re-indexes A and B,
        // but not B's children.
        Set<String> ids = new HashSet<>();

        for (String docVersionID : docVersionIDs) {
            ids.add(docVersionID);

            if (includeChildren) {
                // Both lookups return an Optional; an empty one adds nothing, and a SQLException
                // from either ends the method before any index update runs.
                documentDB.getReferencedDocVersionIDs(ctx, docVersionID).ifPresent(referencedIDs -> ids.addAll(referencedIDs));
            }

            if (includeParents) {
                documentDB.getReferencingDocVersionIDs(ctx, docVersionID).ifPresent(referencingDocIDs -> ids.addAll(referencingDocIDs));
            }
        }

        // Each ID is updated on its own with the fixed argument 2; a failure is logged and skipped
        // so the remaining versions are still indexed.
        for (String id : ids) {
            try {
                _indexModifier.updateDocVersionByID(ctx, id, 2);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "DocumentIndexListener::updateDocumentReferenceIndexForDocVersion for referencingDocVersionID:" + id, e);
            }
        }
    }

    @Override
    public void onDocumentApprovalSetupChangedEvent(DocumentApprovalSetupChangedEvent event) {
        // Each approval handler below defers the same single-version re-index until after the
        // event's transaction.
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onDocumentApprovalSetupDueDateChangedEvent(DocumentApprovalSetupDueDateChangedEvent event) {
        // do nothing
    }

    @Override
    public void onDocumentApprovalSetupClearedEvent(DocumentApprovalSetupClearedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalStartedEvent(ApprovalStartedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalActionEvent(ApprovalActionEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalCycleFinishedEvent(ApprovalCycleFinishedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalStageFinishedEvent(ApprovalStageFinishedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalStoppedEvent(ApprovalStoppedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    @Override
    public void onApprovalRejectedEvent(ApprovalRejectedEvent event) {
        // do nothing
    }

    @Override
    public void onApprovalDueDateChangeEvent(ApprovalDueDateChangedEvent event) {
        event.afterTransaction(() -> updateDocumentVersionIndex(event.getDocVersionId()));
    }

    /**
     * Re-indexes one version with no reference expansion; exceptions, including those from context
     * setup, are caught and logged so none escape into the after-transaction callback.
     */
    private void updateDocumentVersionIndex(String docVerId) {
        try {
            _ejbSetup.withContextNoReturn(ctx -> _indexModifier.updateDocVersionByID(ctx, docVerId, 2));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "DocumentIndexListener::updateDocVerIndex for referencingDocVersionID:" + docVerId, e);
        }
    }
}
