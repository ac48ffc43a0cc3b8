/*
 * Sorts tasks in place with the rules of ApprovalComparator.byCode, reading the owner name from
 * the task's owner. An unknown code leaves the order as it was, and tasks that compare equal keep
 * their relative order.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;

import java.util.Comparator;
import java.util.List;

/**
 * Sorts tasks by the codes of MyWorkComparator (see ApprovalComparator).
 */
public class TaskComparator {

    private final short sortingCode;

    public TaskComparator(short sortingCode) {
        this.sortingCode = sortingCode;
    }

    public void sortTask(List<ProjectWcTaskView> tasks) {
        Comparator<ProjectWcTaskView> order = ApprovalComparator.byCode(sortingCode, ProjectWcTaskView::getName,
                ProjectWcTaskView::getProjectName, ProjectWcTaskView::getDueDate, task -> task.getTaskOwner().getName());
        if (order != null) {
            tasks.sort(order);
        }
    }
}
