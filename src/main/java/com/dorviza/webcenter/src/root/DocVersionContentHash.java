/*
 * Carries one content hash record. Fields are package-private so DocVersionContentHashDB reads
 * them directly in insert and sets objectID when loading. Loaded objects have only objectID set,
 * and only objectID has a getter.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The hash of one kind of content of a document version, such as the text of one language.
 */
public class DocVersionContentHash implements Serializable {

    private static final long serialVersionUID = 1L;

    String objectID;
    String docVersionId;
    String contentType;
    /**
     * An Integer, not an int, so a hash can be absent.
     */
    Integer hashCode;
    Timestamp created;
    boolean deleted;

    public String getObjectID() {
        return objectID;
    }

    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHashCode(Integer hashCode) {
        this.hashCode = hashCode;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
