/*
 * Decides whether the viewer must run as a separate process: never when a viewer jar sits in the
 * default deployments folder, otherwise according to the manual-viewer property.
 */
package com.dorviza.webcenter.external;

import java.io.File;

public class ExternalAppUtils {

	public static boolean isExternallyDeployedViewServer() {
		//Production case: the viewer is deployed inside this jboss
		if (
				new File(new File(new File(new File(new File(ExternalApp.JBOSS_HOME),"server"),"default"),"deployments"),"ViewServer.jar").exists()
		)
			return false;
		//Dev case:
		if (
				new File(new File(new File(new File(new File(ExternalApp.JBOSS_HOME),"server"),"default"),"deployments"),"wcr-viewserver.jar").exists()
		)
			return false;
		// Unset means true. If the property is set, Boolean.getBoolean gives true only for the
		// text "true", ignoring case.
		return
				System.getProperty(ExternalApp.MANUAL_VIEWER) == null ? true :
						Boolean.getBoolean(ExternalApp.MANUAL_VIEWER);
	}

}
