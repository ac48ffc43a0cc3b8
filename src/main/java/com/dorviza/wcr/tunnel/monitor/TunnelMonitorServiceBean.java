/*
 * Read-only monitoring bean that gives administrators snapshots of the tunnels held by the
 * injected HttpTunnelBean. getTunnelInfoByName keeps the tunnels whose name matches exactly. It
 * copies each one, its bindings and their connections into a tree of TunnelInfo, BindingInfo and
 * ConnectionInfo values, turning ids and statuses into strings. getBindingSmartNames produces one
 * smart name per binding across all tunnels. Both methods check for an administrator before
 * reading any tunnel.
 */
package com.dorviza.wcr.tunnel.monitor;

import com.dorviza.wcr.tunnel.tcp.api.Binding;
import com.dorviza.wcr.tunnel.tcp.api.Connection;
import com.dorviza.wcr.tunnel.tcp.api.Tunnel;
import com.dorviza.wcr.tunnel.tcp.wcrhttp.HttpTunnelBean;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name = "TunnelMonitorService")
@LocalBean
@Remote(value = { TunnelMonitorService.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class TunnelMonitorServiceBean implements TunnelMonitorService {
	protected EjbSetup _setupUtil = new EjbSetup();
	@EJB
	private HttpTunnelBean httpTunnelBean = null;

	// Several tunnels may share a name, so the result can hold more than one entry; a null name
	// matches nothing because equals(null) is false, giving an empty list.
	public List<TunnelInfo> getTunnelInfoByName(final String userIdentity, final String name) {

		EjbSetup.validateAdministrator(userIdentity);

		List<Tunnel> tunnels = new ArrayList<Tunnel>();

		for (Tunnel tunnel : httpTunnelBean.getTunnels()) {
			if (tunnel.name().equals(name)) {
				tunnels.add(tunnel);
			}
		}

		List<TunnelInfo> tunnelsInfo = new ArrayList<TunnelInfo>();

		// The snapshot is built from a separate filtered list, so all matching tunnels are
		// collected before any per-tunnel data is read.
		for (Tunnel tunnel : tunnels) {
			String tunnelId = tunnel.id().toString();
			String tunnelName = tunnel.name();
			// Status enums are kept here and converted with toString only when the info objects
			// are built.
			Tunnel.TunnelStatus tunnelStatus = tunnel.status();
			String tunnelErrorMsg = tunnel.errorMessage();

			List<BindingInfo> bindingsInfo = new ArrayList<BindingInfo>();
			for (Binding binding : tunnel.bindings()) {
				String bindingId = binding.id().toString();
				String bindingName = binding.name();
				String remoteAddressBinding = binding.remoteAddressString();
				String localAddressBinding = binding.localAddressString();
				boolean isUpStreamBinding = binding.isUpstream();
				Binding.BindingStatus bindingStatus = binding.status();

				List<ConnectionInfo> connectionInfo = new ArrayList<ConnectionInfo>();
				for (Connection connection : binding.connections()) {
					String connectionId = connection.id().toString();
					long connectionBwUp = connection.getBandWidthUp();
					long connectionPacketsUp = connection.getPacketsUp();
					long connectionBwDown = connection.getBandWidthDown();
					long connectionPacketsDown = connection.getPacketsDown();
					// Argument order differs from the read order: bandwidth up, bandwidth down,
					// packets up, packets down.
					connectionInfo.add(new ConnectionInfo(connectionId,
							connectionBwUp,
							connectionBwDown,
							connectionPacketsUp,
							connectionPacketsDown));
				}
				bindingsInfo.add(new BindingInfo(bindingId,
						bindingName,
						bindingStatus.toString(),
						remoteAddressBinding,
						localAddressBinding,
						isUpStreamBinding,
						connectionInfo));
			}
			tunnelsInfo.add(new TunnelInfo(tunnelId,
					tunnelName,
					tunnelStatus.toString(),
					tunnelErrorMsg,
					bindingsInfo));
		}

		return tunnelsInfo;

	}

	public List<SmartName> getBindingSmartNames(String userIdentity) {
		EjbSetup.validateAdministrator(userIdentity);
		List<SmartName> tunnelBindingsSmartNames = new ArrayList<SmartName>();
		for (Tunnel tunnel : httpTunnelBean.getTunnels()) {
			for (Binding binding : tunnel.bindings()) {
				// Every name has the type "tunnel" and the path [tunnel name, binding name]; for
				// example, tunnel "t1" with bindings "a" and "b" yields two entries, ["t1","a"]
				// and ["t1","b"].
				tunnelBindingsSmartNames.add(new BindingSmartName("tunnel", new String[] { tunnel.name(),
						binding.name() }));
			}
		}
		return tunnelBindingsSmartNames;
	}
}
