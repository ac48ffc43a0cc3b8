/*
 * Stateless EJB, reachable locally and remotely, that passes a ConfigData straight to the static
 * ConfigMgrUtil.setConfiguration and lets its SQLException reach the caller unwrapped.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;

import java.sql.SQLException;

import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;

@Stateless(name="ConfigMgrTM")
@LocalBean
@Remote(ConfigMgrTM.class)
public class ConfigMgrTMBean implements ConfigMgrTM {

    @Override public void setConfiguration(ConfigData config) throws SQLException {
        ConfigMgrUtil.setConfiguration(config);
    }

}
