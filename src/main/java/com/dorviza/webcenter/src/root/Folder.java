package com.dorviza.webcenter.src.root;

/**
 * A folder of a project.
 */
public class Folder extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String objectID;
    private String name;
    private String encodedThumbnailUrl;

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the name of the folder's thumbnail file in the thumbnail folder */
    public String getEncodedThumbnailUrl() {
        return encodedThumbnailUrl;
    }

    void setEncodedThumbnailUrl(String encodedThumbnailUrl) {
        this.encodedThumbnailUrl = encodedThumbnailUrl;
    }
}
