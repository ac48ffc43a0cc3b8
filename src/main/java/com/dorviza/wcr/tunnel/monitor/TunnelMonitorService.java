package com.dorviza.wcr.tunnel.monitor;

import com.dorviza.webcenter.smartnames.SmartName;

import java.util.List;

/**
 * The administrator's view of the HTTP tunnels.
 */
public interface TunnelMonitorService {

    /** @return the tunnels of the name, with their bindings and connections */
    List<TunnelInfo> getTunnelInfoByName(String userIdentity, String name);

    /** @return a smart name "tunnel" [tunnel name, binding name] for each binding */
    List<SmartName> getBindingSmartNames(String userIdentity);
}
