package com.dorviza.webcenter.src.root.view;

import java.io.Serializable;

/**
 * Whether a group may view a project's document.
 */
public record ProjDocGroupVPermView(String getGroup_Id, boolean isView_Permission) implements Serializable {
}
