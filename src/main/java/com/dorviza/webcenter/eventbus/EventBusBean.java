/*
 * Stateless local bean that owns an event bus, fills it with the injected listener beans once the
 * container has built it, and forwards submitted events to that bus. Each bean instance creates
 * its own EventBus, so every pooled instance carries its own set of registrations.
 */
package com.dorviza.webcenter.eventbus;

import com.dorviza.webcenter.discussions.DiscussionThreadEventListener;
import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.watcher.ApprovalIndexListener;
import com.dorviza.webcenter.eventbus.watcher.ApprovalListener;
import com.dorviza.webcenter.eventbus.watcher.AutoNamingListener;
import com.dorviza.webcenter.eventbus.watcher.ContentListener;
import com.dorviza.webcenter.eventbus.watcher.DocTypeStartTaskListener;
import com.dorviza.webcenter.eventbus.watcher.DocumentIndexListener;
import com.dorviza.webcenter.eventbus.watcher.ProjectListener;
import com.dorviza.webcenter.eventbus.watcher.ProjectTaskListener;
import com.dorviza.webcenter.eventbus.watcher.RuleEngineListener;
import com.dorviza.webcenter.history.GroupHistoryListener;
import com.dorviza.webcenter.history.ProjectHistoryListener;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.src.root.ListManagerTMBean;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * supplies a decoupled Event Bus (@see {@link EventBus})
 */
@Stateless(name = EventBusBean.JNDI_NAME)
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class EventBusBean {
	/**
	 * Also used as the bean name in the Stateless annotation, so changing it changes the name the
	 * bean is bound under.
	 */
	public static final String JNDI_NAME = "EventBusBean";
	/**
	 * Created per bean instance; events passed to submitEvent reach only this instance's
	 * registrations.
	 */
	public EventBus eventbus = new EventBus();
	/**
	 * Container-injected listeners; they are set only after injection, which is why registration
	 * waits for the PostConstruct method.
	 */
	@EJB private RuleEngineListener ruleEngineListener;
	@EJB private ApprovalIndexListener approvalIndexListener;
	@EJB private ApprovalListener approvalListener;
	@EJB private ProjectTaskListener projectTaskListener;
	@EJB private ProjectListener projectListener;
	@EJB private EventHandlerBean eventHandlerBean;
	@EJB private ProjectHistoryListener projectHistoryListener;
	@EJB private GroupHistoryListener groupHistoryListener;
	@EJB private ListManagerTMBean listManagerTMBean;
	@EJB private AutoNamingListener autonamingListener;
	@EJB private ContentListener contentListener;
	@EJB private DocumentIndexListener documentIndexListener;
	@EJB private DocTypeStartTaskListener documentTypeTriggerTaskListener;

	/**
	 * Runs once per bean instance after dependency injection, so every injected field is already
	 * set when it is registered here.
	 */
	@PostConstruct
	public void configureEventBusWatchers() {
		// add all the listeners which will be available through the eventbus (for each relevant EBEvent)
		eventbus.register(autonamingListener);
		eventbus.register(projectHistoryListener);
		eventbus.register(groupHistoryListener);
		// The discussion listener is constructed directly instead of injected, giving each bean
		// instance its own copy.
		eventbus.register(new DiscussionThreadEventListener());
		eventbus.register(approvalIndexListener);
		eventbus.register(documentIndexListener);
		eventbus.register(projectListener);
		eventbus.register(approvalListener);
		eventbus.register(projectTaskListener);
		eventbus.register(ruleEngineListener);
		eventbus.register(listManagerTMBean);
		eventbus.register(eventHandlerBean);
		eventbus.register(contentListener);
		eventbus.register(documentTypeTriggerTaskListener);
	}

	/**
	 * submit an event to the event bus so that all registered listeners get notified
	 * 
	 * @param event the event to pass around the system
	 */
	public void submitEvent(EBEvent event) {
		// Delegates to this instance's bus; which listeners are notified is decided by EventBus
		// from the registrations made in configureEventBusWatchers.
		eventbus.submitEvent(event);
	}
}
