package com.dorviza.webcenter.eventbus;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.log.LogMgr;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Delivers each submitted event to the registered watchers, in the order they were registered.
 */
public class EventBus {

	private static final Logger _logger = LogMgr.getLogger(EventBus.class);

	private static final EventBus SERVER_BUS = new EventBus();

	private final List<EventBusWatcherAllEvents> watchers = new CopyOnWriteArrayList<>();

	/** @return the bus that the approval cycles and the workflow nodes submit their events to */
	public static EventBus getServerBus() {
		return SERVER_BUS;
	}

	public void register(EventBusWatcherAllEvents watcher) {
		watchers.add(watcher);
	}

	/**
	 * Refuses an event whose mandatory fields are not set; a watcher that fails is logged and the
	 * next one still gets the event.
	 */
	public void submitEvent(EBEvent event) {
		checkMandatoryFields(event);
		for (EventBusWatcherAllEvents watcher : watchers) {
			try {
				watcher.onEvent(event);
			} catch (RuntimeException e) {
				_logger.log(Level.SEVERE, "EventBus: " + watcher.getClass().getName() + " failed on " + event.getClass().getSimpleName(), e);
			}
		}
	}

	private static void checkMandatoryFields(EBEvent event) {
		Map<String, Boolean> groups = new TreeMap<>();
		for (Class<?> type = event.getClass(); type != null; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				Mandatory mandatory = field.getAnnotation(Mandatory.class);
				if (mandatory == null) {
					continue;
				}
				boolean set;
				try {
					field.setAccessible(true);
					set = field.get(event) != null;
				} catch (IllegalAccessException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}
				if (!mandatory.groupName().isEmpty()) {
					groups.merge(mandatory.groupName(), set, Boolean::logicalOr);
				} else if (!set) {
					throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
							"Mandatory field " + field.getName() + " of " + event.getClass().getSimpleName() + " is not set");
				}
			}
		}
		groups.forEach((group, set) -> {
			if (!set) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
						"No field of the mandatory group " + group + " of " + event.getClass().getSimpleName() + " is set");
			}
		});
	}
}
