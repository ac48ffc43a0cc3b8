package com.dorviza.webcenter.discussions;

import java.io.Serializable;

/**
 * A discussion thread; events carry it as it is.
 */
public class DiscussionThread implements Serializable {

    private static final long serialVersionUID = 1L;
}
