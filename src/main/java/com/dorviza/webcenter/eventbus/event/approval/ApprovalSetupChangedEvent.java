/*
 * Abstract base for approval-setup changes in any scope. It carries the old rule, the new rule and
 * their diff, and leaves the watcher dispatch to its concrete subclasses.
 */
package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Raised when an approval setup has changed; carries the rule before (null when there was none) and after,
 * and their difference. Every scope shares one event id.
 */
public abstract class ApprovalSetupChangedEvent extends ApprovalSetupEvent {
	private static final long serialVersionUID = 1L;

	@Optional
	private ComplexApprovalRule oldRule;
	/**
	 * The only required field. EventBus refuses the event when newRule is null.
	 */
	@Mandatory
	private ComplexApprovalRule newRule;
	@Optional
	private ApprovalRuleDiff approvalRuleDiff;

	public ApprovalSetupChangedEvent(AppContext context, Operator operator, String projectId, ComplexApprovalRule oldRule, ComplexApprovalRule newRule, ApprovalRuleDiff approvalRuleDiff) {
		// Every subclass gets this same event id; callers cannot choose it.
		super(context, operator, projectId, "00001_0000000066");
		this.oldRule = oldRule;
		this.newRule = newRule;
		this.approvalRuleDiff = approvalRuleDiff;
	}

	public ComplexApprovalRule getOldRule() {
		return oldRule;
	}

	public ComplexApprovalRule getNewRule() {
		return newRule;
	}

	public ApprovalRuleDiff getApprovalRuleDiff() {
		return approvalRuleDiff;
	}
}
