package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.async.QueenBee;

/**
 * The state of the project updates of the index: IndexModifierBean runs them on the crawl's load
 * queue, which reports to this queen.
 */
final class ThreadedProjectUpdater {

    private static final QueenBee myQueen = new QueenBee();

    private ThreadedProjectUpdater() {
    }

    static void registerQueenMom(QueenBee mom) {
        mom.reportForDuty(myQueen);
    }
}
