package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A logged-in user's session.
 */
public class AccessControlObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final boolean admin;
    /** The projects this session is creating. */
    private final Set<String> projectsUnderConstruction = ConcurrentHashMap.newKeySet();

    public AccessControlObject(String userId, boolean admin) {
        this.userId = userId;
        this.admin = admin;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean hasProjectUnderContruction(String projectId) {
        return projectsUnderConstruction.contains(projectId);
    }
}
