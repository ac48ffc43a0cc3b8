/*
 * Passes the type and path to SmartName unchanged and adds no state of its own.
 */
package com.dorviza.wcr.tunnel.monitor;

import com.dorviza.webcenter.smartnames.SmartName;

/**
 * The smart name of a tunnel's binding.
 */
public class BindingSmartName extends SmartName {

    private static final long serialVersionUID = 1L;

    public BindingSmartName(String type, String[] path) {
        super(type, path);
    }
}
