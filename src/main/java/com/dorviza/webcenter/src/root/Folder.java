/*
 * Project folder built on BaseObject, adding only the thumbnail file name, which only classes of
 * this package can set.
 */
package com.dorviza.webcenter.src.root;

/**
 * A folder of a project.
 */
public class Folder extends BaseObject {

    private static final long serialVersionUID = 1L;

    private String encodedThumbnailUrl;

    /** @return the name of the folder's thumbnail file in the thumbnail folder */
    public String getEncodedThumbnailUrl() {
        return encodedThumbnailUrl;
    }

    void setEncodedThumbnailUrl(String encodedThumbnailUrl) {
        this.encodedThumbnailUrl = encodedThumbnailUrl;
    }
}
