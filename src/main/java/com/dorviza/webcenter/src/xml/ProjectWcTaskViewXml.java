/*
 * Holds a single static accessor that reads the type icon from a task view for the task's
 * serialized forms.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;

/**
 * What the XML and JSON forms of a task show.
 */
public final class ProjectWcTaskViewXml {

    private ProjectWcTaskViewXml() {
    }

    /**
     * @return the icon of the task's type, or null when the type has none
     */
    public static String getTaskIcon(ProjectWcTaskView task) {
        return task.getTaskTypeIcon();
    }
}
