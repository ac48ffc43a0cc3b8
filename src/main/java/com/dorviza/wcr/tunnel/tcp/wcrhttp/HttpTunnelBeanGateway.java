/*
 * Stateless gateway that exposes the HttpTunnel protocol and ResolverHack.Resolver by forwarding
 * every call, arguments unchanged, to the injected HttpTunnelBean. The gateway holds no state of
 * its own. Connection state, the meaning of ids and any required order of hello, auth, init, data
 * and close calls are therefore whatever HttpTunnelBean keeps.
 */
package com.dorviza.wcr.tunnel.tcp.wcrhttp;

import com.dorviza.util.actors.ID;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.hacks.ResolverHack;

import java.security.Key;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name = "HttpTunnel")
@LocalBean
@Remote(value = { HttpTunnel.class })
@TransactionManagement(TransactionManagementType.BEAN)
public class HttpTunnelBeanGateway implements HttpTunnel, ResolverHack.Resolver {

	@EJB
	private HttpTunnelBean singleton;

	@Override
	public HttpProtocol.Challenge hello(String username,
			long httpVersion,
			long minHttpVersion,
			long tunnelVersion,
			long minTunnelVersion,
			int maxContentLength,
			int maxSendWindow) {
		return singleton.hello(username,
				httpVersion,
				minHttpVersion,
				tunnelVersion,
				minTunnelVersion,
				maxContentLength,
				maxSendWindow);
	}

	@Override
	public Key auth(ID id, byte[] answer) {
		return singleton.auth(id, answer);
	}

	@Override
	public boolean init(ID id) {
		return singleton.init(id);
	}

	@Override
	public void close(ID id) {
		singleton.close(id);
	}

	@Override
	public HttpProtocol.Data data(final ID connectionId, final HttpProtocol.Data upStream) {
		return singleton.data(connectionId, upStream);
	}

	@Override
	public String resolve(String in) {
		return singleton.resolve(in);
	}

	@Deprecated
	public static ResolverHack.Resolver fetch() {
		return LocalBeanFinder.find(HttpTunnelBeanGateway.class);
	}
}
