/*
 * Serializable holder of a workflow's push-through configuration as read from
 * WC_PUSHTHROUGH_CONFIG. The method loaded fills every field at once. Afterwards only the status
 * can change, through setStatus, for PushThroughconfigDB.update to write back.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * How a workflow's projects are synchronised with an outside system: their documents archived
 * into a folder (document connection), the project exported to a JDF workflow of a workflow
 * connection (project connection), or both; the status tells whether the archive folder could be
 * reached (0) or not (1).
 */
public class PushThroughconfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private boolean active;
    /**
     * Both connection flags can be true at once, since they are read from separate columns.
     */
    private boolean documentConnectionType;
    private boolean projectConnectionType;
    private String docArchiveUNC;
    private String workflowConnectionID;
    private String jdfWorkflow;
    /**
     * The only field with a public setter; the others are set solely by loaded.
     */
    private short status;

    public String getObjectID() {
        return objectID;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDocumentConnectionType() {
        return documentConnectionType;
    }

    public boolean isProjectConnectionType() {
        return projectConnectionType;
    }

    public String getDocArchiveUNC() {
        return docArchiveUNC;
    }

    public String getWorkflowConnectionID() {
        return workflowConnectionID;
    }

    public String getJdfWorkflow() {
        return jdfWorkflow;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    /**
     * Package-private, so only code in this package, such as PushThroughconfigDB.load, fills the
     * configuration. Until it runs, the object id is null, the flags are false and the status is
     * 0.
     */
    void loaded(String objectID, boolean active, boolean documentConnectionType, boolean projectConnectionType,
            String docArchiveUNC, String workflowConnectionID, String jdfWorkflow, short status) {
        this.objectID = objectID;
        this.active = active;
        this.documentConnectionType = documentConnectionType;
        this.projectConnectionType = projectConnectionType;
        this.docArchiveUNC = docArchiveUNC;
        this.workflowConnectionID = workflowConnectionID;
        this.jdfWorkflow = jdfWorkflow;
        this.status = status;
    }
}
