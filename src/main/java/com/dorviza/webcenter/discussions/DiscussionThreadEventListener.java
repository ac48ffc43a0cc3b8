package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherSpecificEvents;

/**
 * The discussion threads' watcher, a plain object that EventBusBean creates and registers on its
 * bus. It handles no event: every callback keeps the no-op
 * default.
 */
public class DiscussionThreadEventListener extends EventBusWatcherSpecificEvents {
}
