/*
 * Declares one remote call that applies the given ConfigData as the system configuration.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.config.ConfigData;

import java.sql.SQLException;

/**
 * Remote view of the system configuration bean.
 */
public interface ConfigMgrTM {

    void setConfiguration(ConfigData config) throws SQLException;
}
