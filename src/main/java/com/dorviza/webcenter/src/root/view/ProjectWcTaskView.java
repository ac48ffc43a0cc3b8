package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectWcTask;

/**
 * A task of a project as lists show it.
 */
public class ProjectWcTaskView extends ProjectWcTask {

    private static final long serialVersionUID = 1L;
}
