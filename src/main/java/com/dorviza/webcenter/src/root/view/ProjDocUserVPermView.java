/*
 * Carries one user's view permission on a project document; hasRoleId tells whether the row names
 * a role.
 */
package com.dorviza.webcenter.src.root.view;

import java.io.Serializable;

/**
 * Whether a user may view a project's document, and the role the row comes from, if any.
 */
public record ProjDocUserVPermView(String getUser_Id, boolean isView_Permission, String roleId) implements Serializable {

    public boolean hasRoleId() {
        return roleId != null;
    }
}
