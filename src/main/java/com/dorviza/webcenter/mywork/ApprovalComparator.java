/*
 * byCode takes the name, project, due date and owner getters as functions. This lets one rule set
 * serve UserToDoView here and ProjectWcTaskView in TaskComparator. sortApprovals applies the rules
 * in place.
 */
package com.dorviza.webcenter.mywork;

import com.dorviza.webcenter.src.root.view.UserToDoView;

import java.sql.Timestamp;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

/**
 * Sorts approvals by the codes of MyWorkComparator, so that a sorted approval list and a sorted
 * task list merge into one sorted list.
 */
public class ApprovalComparator {

    private final short sortingCode;

    public ApprovalComparator(short sortingCode) {
        this.sortingCode = sortingCode;
    }

    public void sortApprovals(List<UserToDoView> approvals) {
        Comparator<UserToDoView> order = byCode(sortingCode, UserToDoView::getDocName, UserToDoView::getProjectName,
                UserToDoView::getDueDate, UserToDoView::getApproverName);
        // An unknown code leaves the list in its order. List.sort is stable, so items that compare
        // equal also keep their order.
        if (order != null) {
            approvals.sort(order);
        }
    }

    /**
     * @return the order of the code: 1/2 by name, 3/4 by project name, 5/6 by due date, 7/8 by
     * owner name, odd codes descending; names without regard to case; by due date, undated items
     * last (5 counts them as the epoch, 6 as no date); null for another code
     */
    static <T> Comparator<T> byCode(short sortingCode, Function<T, String> name, Function<T, String> project,
            Function<T, Timestamp> dueDate, Function<T, String> owner) {
        Comparator<T> ascending;
        switch (sortingCode) {
            case 1: case 2:
                // Names are upper-cased before comparing, so "apple" sorts before "Banana" in
                // ascending order.
                ascending = Comparator.comparing(item -> name.apply(item).toUpperCase());
                break;
            case 3: case 4:
                ascending = Comparator.comparing(item -> project.apply(item).toUpperCase());
                break;
            case 5:
                // Code 5 turns a missing date into the epoch and is then reversed. The newest date
                // comes first, and undated items, being the oldest, come last.
                ascending = Comparator.comparing(item -> dueDate.apply(item) == null ? new Timestamp(0) : dueDate.apply(item));
                break;
            case 6:
                // Code 6 is returned as it is. A missing date, or one at the epoch, becomes null,
                // and nullsLast puts it after every dated item, with the earliest first.
                return Comparator.comparing(item -> dueDate.apply(item) == null || dueDate.apply(item).getTime() == 0
                        ? null : dueDate.apply(item), Comparator.nullsLast(Comparator.naturalOrder()));
            case 7: case 8:
                ascending = Comparator.comparing(item -> owner.apply(item).toUpperCase());
                break;
            default:
                return null;
        }
        // Odd codes are reversed, so code 1 sorts names Z to A and code 2 sorts them A to Z.
        return sortingCode % 2 == 1 ? ascending.reversed() : ascending;
    }
}
