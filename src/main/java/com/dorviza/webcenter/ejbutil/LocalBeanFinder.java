/*
 * Builds portable global JNDI names for beans in the current application and module and looks them
 * up through JndiObjectFinder.
 */
package com.dorviza.webcenter.ejbutil;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.ejb.JndiObjectFinder;

import java.util.logging.Logger;

public class LocalBeanFinder extends JndiObjectFinder {
	private static final Logger log = LogMgr.getLogger(LocalBeanFinder.class);
	private static String APPNAME;
	private static String MODULENAME;
	{
		APPNAME = JndiObjectFinder.find(String.class, "java:app/AppName");
		MODULENAME = JndiObjectFinder.find(String.class, "java:module/ModuleName");
	}

	final static LocalBeanFinder instance = new LocalBeanFinder();
	
	protected static String getName(Class<?> clazz) {
		if (clazz == null) {
			throw new IllegalArgumentException("clazz can not be null");
		}
		try {
			// With application a, module m, bean B and interface com.x.I this gives
			// java:global/a/m/B!com.x.I; failures while resolving the bean name are rethrown as
			// IllegalArgumentException with the cause kept.
			return "java:global/"+APPNAME+"/"+MODULENAME+"/"+getBeanName(clazz)+"!" + clazz.getName();
		} catch (SecurityException e) {
			throw new IllegalArgumentException("JNDI_NAME field in interfaze is not accessable", e);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("JNDI_NAME field is possibly not static", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("JNDI_NAME field is possibly not accessible", e);
		}
	}

	public static <T> T find(Class<T> remoteInterface) {
		return JndiObjectFinder.find(remoteInterface, getName(remoteInterface));
	}

	public static <T> T find(Class<T> remoteInterface, int maxTries, long retryDelayMS, boolean reInit) {
		return JndiObjectFinder.find(remoteInterface, maxTries, retryDelayMS, reInit, getName(remoteInterface));
	}
}
