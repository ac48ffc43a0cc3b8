/*
 * Keeps one static QueenBee and reports it to whichever parent queen registerQueenMom is given.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.QueenBee;

/**
 * The queen of the workers that would update a project's items in the index. IndexModifierBean
 * updates a project on its caller's thread, so no worker reports to it and it adds nothing to the
 * crawl's state.
 */
final class ThreadedProjectUpdater {

    private static final QueenBee myQueen = new QueenBee();

    private ThreadedProjectUpdater() {
    }

    /**
     * Reports the same instance on every call, whatever queen it is passed.
     */
    static void registerQueenMom(QueenBee mom) {
        mom.reportForDuty(myQueen);
    }
}
