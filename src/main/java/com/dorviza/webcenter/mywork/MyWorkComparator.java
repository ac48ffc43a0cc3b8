/*
 * Orders an approval (UserToDoView) against a task (ProjectWcTaskView) using one of eight sort
 * options chosen once in the constructor. A static map, filled when the class loads, holds one
 * comparison per key from 1 to 8. The keys come in pairs by document or task name, project name,
 * due date and owner name. The odd key of each pair sorts descending and the even key ascending.
 * compare passes the call to the chosen entry, and a negative result puts the approval first.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class MyWorkComparator {

    /**
     * Keys are Short, so a short sort option boxes to a matching key in get; an int argument would
     * box to Integer and match nothing.
     */
    private static final Map<Short, CompareImpl<UserToDoView, ProjectWcTaskView>> comparators = new HashMap<>();

    static {
        // 1/2: by document name
        comparators.put((short) 1, new CompareImpl<UserToDoView, ProjectWcTaskView>() {
            @Override
            public int compare(UserToDoView approval, ProjectWcTaskView taskView) {
                // Names are upper-cased so case is ignored. For example, 'beta' against 'Alpha'
                // compares BETA to ALPHA, which gives 1; negated to -1, it puts the approval first
                // in this descending order.
                return approval.getDocName().toUpperCase().compareTo(taskView.getName().toUpperCase()) * -1;
            }
        });
        comparators.put((short) 2, new CompareImpl<UserToDoView, ProjectWcTaskView>() {
            @Override
            public int compare(UserToDoView approval, ProjectWcTaskView taskView) {
                return approval.getDocName().toUpperCase().compareTo(taskView.getName().toUpperCase());
            }
        });

        // 3/4: by project name
        comparators.put((short) 3, new CompareImpl<UserToDoView, ProjectWcTaskView>() {
            @Override
            public int compare(UserToDoView approval, ProjectWcTaskView taskView) {
                return approval.getProjectName().toUpperCase().compareTo(taskView.getProjectName().toUpperCase()) * -1;
            }
        });
        comparators.put((short) 4, new CompareImpl<UserToDoView, ProjectWcTaskView>() {
            @Override
            public int compare(UserToDoView approval, ProjectWcTaskView taskView) {
                return approval.getProjectName().toUpperCase().compareTo(taskView.getProjectName().toUpperCase());
            }
        });

        // 5/6: by due date
        comparators.put((short) 5, new CompareImpl<UserToDoView, ProjectWcTaskView>() {
            @Override
            public int compare(UserToDoView approval, ProjectWcTaskView taskView) {
                // A missing due date counts as the epoch. An undated approval against a task due
                // later gives -1, negated to 1, so undated items end up last in this descending
                // order.
                Timestamp one = approval.getDueDate() == null ? new Timestamp(0) : approval.getDueDate();
                Timestamp two = taskView.getDueDate() == null ? new Timestamp(0) : taskView.getDueDate();
                return one.compareTo(two) * -1;
            }
        });
        comparators.put((short) 6, new CompareImpl<UserToDoView, ProjectWcTaskView>() {
            @Override
            public int compare(UserToDoView approval, ProjectWcTaskView taskView) {
                // A null date and a date equal to the epoch are both treated as missing.
                Timestamp one = approval.getDueDate() == null || approval.getDueDate().equals(new Timestamp(0)) ?
                        null :
                        approval.getDueDate();
                Timestamp two = taskView.getDueDate() == null || taskView.getDueDate().equals(new Timestamp(0)) ?
                        null :
                        taskView.getDueDate();

                // Missing dates sort after any real date in this ascending order. When both are
                // missing, the approval's check comes first, so the result is 1 rather than 0.
                if (one == null) {
                    return 1;
                }

                if (two == null) {
                    return -1;
                }
                return one.compareTo(two);
            }
        });

        // 7/8: by owner name
        comparators.put((short) 7, new CompareImpl<UserToDoView, ProjectWcTaskView>() {
            @Override
            public int compare(UserToDoView approval, ProjectWcTaskView taskView) {
                // Compares the approver's name with the task owner's name, so the task must have a
                // non-null owner.
                return approval.getApproverName().toUpperCase()
                        .compareTo(taskView.getTaskOwner().getName().toUpperCase()) * -1;
            }
        });
        comparators.put((short) 8, new CompareImpl<UserToDoView, ProjectWcTaskView>() {
            @Override
            public int compare(UserToDoView approval, ProjectWcTaskView taskView) {
                return approval.getApproverName().toUpperCase()
                        .compareTo(taskView.getTaskOwner().getName().toUpperCase());
            }
        });
    }

    private CompareImpl<UserToDoView, ProjectWcTaskView> comparator;

    public MyWorkComparator(short sortingOption) {
        this.comparator = comparators.get(sortingOption);
    }

    public int compare(UserToDoView approval, ProjectWcTaskView taskView) {
        return comparator.compare(approval, taskView);
    }
}
