/*
 * Enforces access rules on intercepted bean methods and keeps a per-thread record of nested
 * intercepted calls. For each call, intercept works out an authorisation level and a task licence
 * level from annotations on the method, then on its class. It then raises the thread's call
 * counter, registers the request identifier, checks identity and licence, and proceeds; the
 * counter is lowered in a finally block. Only the outermost call on a thread registers its
 * identifier, which drives the request and exit log lines and the fragment returned by
 * getRegisteredAuthFragment.
 */
package com.dorviza.webcenter.ejb.util.auth;

import com.dorviza.wcr.urid.URID;
import com.dorviza.wcr.urid.UridUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

@Interceptor
public class WCRAuthorisationValidator {

    private static final Logger log = LogMgr.getLogger(WCRAuthorisationValidator.class);

    /**
     * Counts how deeply intercepted calls are nested on one thread and remembers the identifier,
     * log level, bean and method of the outermost one; all access goes through the static methods,
     * keyed by the current thread.
     */
    private static final class SessionCallTracker {

        /**
         * Weak keys let an entry be dropped once its Thread is unreachable, and make lookups
         * compare threads by identity.
         */
        static final Cache<Thread, SessionCallTracker> trackMap = CacheBuilder.newBuilder().weakKeys().build();

        static void uptick() {
            final SessionCallTracker tracker;
            try {
                // Creates the tracker on first use, so the outermost call starts at zero and
                // increments to one.
                tracker = trackMap.get(Thread.currentThread(), new Callable<SessionCallTracker>() {

                    @Override
                    public SessionCallTracker call() throws Exception {
                        return new SessionCallTracker();
                    }
                });
            } catch (ExecutionException e) {
                // The loader only constructs an object, so a wrapped failure here is unexpected
                // and is rethrown unchecked.
                log.log(Level.SEVERE, "shouldn't occur", e);
                throw new RuntimeException(e);
            }
            tracker.ticker.incrementAndGet();
        }

        static void downtick() {
            SessionCallTracker tracker = trackMap.getIfPresent(Thread.currentThread());
            if (tracker != null) {
                // Reaching zero marks the end of the outermost call: an outer call with one nested
                // call counts 1, 2, then 1 on the nested exit and 0 on the outer exit, which alone
                // logs and removes the entry.
                if (tracker.ticker.decrementAndGet() == 0) {
                    if (tracker.urid != null) {
                        log.log(tracker.trackLogLevel, "Exit URI: {0}, Bean: {1}, Method: {2}", new Object[] { tracker.urid.getUri(),
                                tracker.beanName, tracker.methodName });
                    }
                    // Removing the entry lets the next call on this thread start with a fresh
                    // tracker and no identifier.
                    trackMap.invalidate(Thread.currentThread());
                }
            } else {
                log.severe("tried to untick when no tracker registered");
            }
        }

        /**
         * Prefers the outermost registered identifier's fragment; outside any tracked call it
         * falls back to the thread's current URID, and to "?" when there is none.
         */
        static String getFragment() {
            SessionCallTracker tracker = trackMap.getIfPresent(Thread.currentThread());
            if (tracker != null && tracker.urid != null) {
                return tracker.urid.getFragment();
            } else {
                URID urid = UridUtil.getUrid();
                return (urid != null) ? urid.getFragment() : Q_MARK;
            }
        }

        static void register(URID urid, Level level, String beanName, String methodName) {
            SessionCallTracker tracker = trackMap.getIfPresent(Thread.currentThread());
            if (tracker != null) {
                // Only the first registration is kept, so nested calls neither overwrite the
                // outermost identifier nor log another request line.
                if (tracker.urid == null) {
                    tracker.urid = urid;
                    tracker.trackLogLevel = level;
                    tracker.beanName = beanName;
                    tracker.methodName = methodName;
                    log.log(tracker.trackLogLevel, "Request URI: {0}, Bean: {1}, Method: {2}", new Object[] { urid.getUri(),
                            beanName, methodName });
                }
            } else {
                // register must follow uptick; without a tracker the identifier is only logged,
                // not stored.
                log.severe("failed to set fragment, no tracker available: " + urid);
            }
        }

        /**
         * Null until register runs; downtick skips the exit log while it is null.
         */
        URID urid = null;
        final AtomicLong ticker = new AtomicLong();
        Level trackLogLevel = Level.INFO;
        String beanName;
        String methodName;
    }

    public static String getRegisteredAuthFragment() {
        return SessionCallTracker.getFragment();
    }

    private enum AuthLevel {
        ADMIN, USER, ANON
    }

    private enum TaskLicenseLevel {
        BASIC_TASK, ADVANCED_TASK, NO_TASK_LICENSE_CHECK
    }

    /**
     * Methods on classes with no level annotation need no identity and get no task licence check.
     */
    private static final AuthLevel AUTH_DEFAULT = AuthLevel.ANON;
    private static final TaskLicenseLevel TASK_LIC_DEFAULT = TaskLicenseLevel.NO_TASK_LICENSE_CHECK;

    private static final String Q_MARK = "?";

    @AroundInvoke
    public Object intercept(InvocationContext context) throws Exception {

        Method method = context.getMethod();
        Class<?> targetClass = context.getTarget().getClass();

        AuthLevel authLevel;
        // Method annotations win over class annotations, and within each the order is anonymous,
        // user, admin, so a method carrying both WCRAnonymous and WCRAdmin is treated as
        // anonymous.
        if (method.getAnnotation(WCRAnonymous.class) != null) {
            authLevel = AuthLevel.ANON;
        } else if (method.getAnnotation(WCRUser.class) != null) {
            authLevel = AuthLevel.USER;
        } else if (method.getAnnotation(WCRAdmin.class) != null) {
            authLevel = AuthLevel.ADMIN;
        } else if (targetClass.getAnnotation(WCRAnonymous.class) != null) {
            authLevel = AuthLevel.ANON;
        } else if (targetClass.getAnnotation(WCRUser.class) != null) {
            authLevel = AuthLevel.USER;
        } else if (targetClass.getAnnotation(WCRAdmin.class) != null) {
            authLevel = AuthLevel.ADMIN;
        } else {
            authLevel = AUTH_DEFAULT;
        }

        TaskLicenseLevel taskLicenseLevel;
        // Same precedence scheme: advanced beats basic, which beats no check, method before class.
        if (method.getAnnotation(WCRAdvTaskLic.class) != null) {
            taskLicenseLevel = TaskLicenseLevel.ADVANCED_TASK;
        } else if (method.getAnnotation(WCRBasicTaskLic.class) != null) {
            taskLicenseLevel = TaskLicenseLevel.BASIC_TASK;
        } else if (method.getAnnotation(WCRNoTaskLicCheck.class) != null) {
            taskLicenseLevel = TaskLicenseLevel.NO_TASK_LICENSE_CHECK;
        } else if (targetClass.getAnnotation(WCRAdvTaskLic.class) != null) {
            taskLicenseLevel = TaskLicenseLevel.ADVANCED_TASK;
        } else if (targetClass.getAnnotation(WCRBasicTaskLic.class) != null) {
            taskLicenseLevel = TaskLicenseLevel.BASIC_TASK;
        } else if (targetClass.getAnnotation(WCRNoTaskLicCheck.class) != null) {
            taskLicenseLevel = TaskLicenseLevel.NO_TASK_LICENSE_CHECK;
        } else {
            taskLicenseLevel = TASK_LIC_DEFAULT;
        }

        // Incremented before the try so every uptick is matched by the downtick in finally, even
        // when a check below throws.
        SessionCallTracker.uptick();
        try {
            // log track
            Level trackLogLevel = Level.INFO;

            TrackLog trackLogAnnotation = method.getAnnotation(TrackLog.class);
            if (trackLogAnnotation == null) {
                trackLogAnnotation = targetClass.getAnnotation(TrackLog.class);
            }
            if (trackLogAnnotation != null) {
                try {
                    // Level.parse accepts names such as FINE or numeric values; an unparseable
                    // value is logged and INFO is kept.
                    trackLogLevel = Level.parse(trackLogAnnotation.value());
                } catch (IllegalArgumentException e) {
                    log.log(Level.SEVERE, "Illegal track log level defined", e);
                }
            }

            // if present use urid and uri to determine authorisation
            URID urid = UridUtil.getUrid();
            if (urid != null) {
                SessionCallTracker.register(urid, trackLogLevel, targetClass.getName(), method.getName());
            } else {
                // Without a URID a synthetic one such as bean:com.x.OrderBean.list is registered,
                // so the request and exit log lines still name the call.
                SessionCallTracker.register(new URID(null, "bean:" + targetClass.getName() + "." + method.getName()), trackLogLevel,
                        targetClass.getName(), method.getName());
            }

            if (authLevel != AuthLevel.ANON) {

                String encryptedID;
                if (urid == null) {
                    // urid not available, take the authentication token from the first parameter
                    Object[] parameters = context.getParameters();
                    // Without a URID the identity must arrive as a String first argument; a
                    // missing or non-String first argument is rejected before any validation.
                    if ((parameters.length < 1) || !(parameters[0] instanceof String)) {
                        throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,
                                "First parameter is required to be identity.");
                    } else {
                        encryptedID = (String) parameters[0];
                    }
                } else {
                    UUID uuid = urid.getEncryptedID();
                    // A URID without an encrypted ID yields null, which is passed on to validation
                    // as is.
                    encryptedID = uuid == null ? null : uuid.toString();
                }

                if (authLevel == AuthLevel.ADMIN) {
                    EjbSetup.validateAdministrator(encryptedID);
                } else {
                    EjbSetup.validateUser(encryptedID);
                }
            }

            // Licence checks run only after identity checks, and only for basic or advanced
            // levels; basicLicense tells EjbSetup which of the two is required.
            if (taskLicenseLevel != TaskLicenseLevel.NO_TASK_LICENSE_CHECK) {
                boolean basicLicense = taskLicenseLevel == TaskLicenseLevel.BASIC_TASK;
                EjbSetup.validateTaskLicense(basicLicense);
            }

            // The target method runs only if none of the checks above threw.
            return context.proceed();
        } finally {
            SessionCallTracker.downtick();
        }
    }
}
