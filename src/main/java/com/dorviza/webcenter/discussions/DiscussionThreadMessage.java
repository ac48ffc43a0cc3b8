/*
 * Has no fields; only its serialization version is fixed.
 */
package com.dorviza.webcenter.discussions;

import java.io.Serializable;

/**
 * A message of a discussion thread; events carry it as it is.
 */
public class DiscussionThreadMessage implements Serializable {

    private static final long serialVersionUID = 1L;
}
