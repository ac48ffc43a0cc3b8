/*
 * Serializable project permission with a single view flag, and a helper that reports which flags
 * changed between two permissions.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * What a member may do in a project.
 */
public class Permission implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean view;

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    /**
     * @return the permissions that differ, by name, with their new value
     */
    public static Map<String, Boolean> getPermissionDifferences(Permission oldPermission, Permission newPermission) {
        // TreeMap keeps the names sorted, and an empty map means nothing changed; e.g. view going
        // from false to true gives {view=true}. Both permissions must be non-null.
        Map<String, Boolean> differences = new TreeMap<>();
        if (oldPermission.isView() != newPermission.isView()) {
            differences.put("view", newPermission.isView());
        }
        return differences;
    }
}
