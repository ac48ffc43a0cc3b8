/*
 * Schedules and cancels workflow date triggers on the container timer service. When a timer
 * expires, it passes the trigger name it carries to the engine with Boolean.TRUE.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.wf.eng.WF_TEngine;

import java.sql.Timestamp;
import java.util.Date;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

/**
 * The workflow nodes' date triggers, on the container's timer service: at its time a trigger
 * fires, with the value Boolean.TRUE, into the engine's task that waits for it.
 */
@Stateless(name = "WFEngineBean")
@LocalBean
public class WFEngineBean {

    @Resource
    private TimerService timerService;

    @EJB
    private WF_TEngine engine;

    public void addDateTrigger(Timestamp when, String trigger) {
        // The trigger name travels as the timer's info, which cancelDateTimer and fire read back.
        // The false flag makes the timer non-persistent, so it does not outlive a server restart.
        timerService.createSingleActionTimer(new Date(when.getTime()), new TimerConfig(trigger, false));
    }

    /** Cancels the trigger's timers. */
    public void cancelDateTimer(String trigger) {
        for (Timer timer : timerService.getTimers()) {
            // Every timer carrying the name is cancelled, so duplicates scheduled for one trigger
            // all go. A null trigger throws here.
            if (trigger.equals(timer.getInfo())) {
                timer.cancel();
            }
        }
    }

    @Timeout
    public void fire(Timer timer) {
        engine.fireTrigger((String) timer.getInfo(), Boolean.TRUE);
    }
}
