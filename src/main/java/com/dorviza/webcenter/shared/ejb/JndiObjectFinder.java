/*
 * Wraps InitialContext look-ups in an optional retry loop that returns null rather than throwing
 * when the name stays unbound. It also gives subclasses getBeanName, which derives a bean's name
 * from its EJB annotation or from a JNDI_NAME field.
 */
package com.dorviza.webcenter.shared.ejb;

import com.dorviza.webcenter.log.LogMgr;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Looks objects up by their JNDI names.
 */
public class JndiObjectFinder {

    private static final Logger log = LogMgr.getLogger(JndiObjectFinder.class);

    protected JndiObjectFinder() {
    }

    /**
     * @return the object bound to the name, or null when there is none
     */
    public static <T> T find(Class<T> type, String jndiName) {
        // One try, no delay and no fresh context.
        return find(type, 1, 0, false, jndiName);
    }

    /**
     * Tries the look-up up to maxTries times, retryDelayMS apart; with reInit each retry uses a new
     * naming context.
     *
     * @return the object bound to the name, or null when the last try found none
     */
    public static <T> T find(Class<T> type, int maxTries, long retryDelayMS, boolean reInit, String jndiName) {
        // Kept across tries unless reInit clears it, so without reInit every retry asks the same
        // context.
        Context context = null;
        for (int tries = 1;; tries++) {
            try {
                if (context == null) {
                    context = new InitialContext();
                }
                // A bound object of another type throws ClassCastException, which is not caught
                // and is never retried.
                return type.cast(context.lookup(jndiName));
            } catch (NamingException e) {
                // With maxTries 3 and retryDelayMS 500, tries 1 and 2 fail and sleep 500 ms each,
                // and try 3 logs and returns null; a maxTries of 0 or less acts like 1.
                if (tries >= maxTries) {
                    log.log(Level.WARNING, "Nothing bound to " + jndiName, e);
                    return null;
                }
                if (reInit) {
                    context = null;
                }
            }
            try {
                Thread.sleep(retryDelayMS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and gives up at once with null.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    /**
     * @return the name of the bean that the class is: the name its bean annotation gives, else its
     *         public static JNDI_NAME field, else its simple name
     */
    protected static String getBeanName(Class<?> clazz) throws IllegalAccessException {
        String name = null;
        if (clazz.isAnnotationPresent(Stateless.class)) {
            name = clazz.getAnnotation(Stateless.class).name();
        } else if (clazz.isAnnotationPresent(Singleton.class)) {
            name = clazz.getAnnotation(Singleton.class).name();
        } else if (clazz.isAnnotationPresent(Stateful.class)) {
            name = clazz.getAnnotation(Stateful.class).name();
        }
        // An annotation without a name yields an empty one, which falls through to the field.
        if (name != null && !name.isEmpty()) {
            return name;
        }
        try {
            // getField finds only public fields, inherited ones too; get(null) needs the field to
            // be static, and its value must be a String.
            Field field = clazz.getField("JNDI_NAME");
            return (String) field.get(null);
        } catch (NoSuchFieldException e) {
            return clazz.getSimpleName();
        }
    }
}
