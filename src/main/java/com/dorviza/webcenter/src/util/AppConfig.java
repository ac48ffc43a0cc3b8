package com.dorviza.webcenter.src.util;

/**
 * The program's settings.
 */
public final class AppConfig {

    private static final AppConfig instance = new AppConfig();

    /** The data source's JNDI name in standalone.xml is "java:/" followed by this name. */
    private final String datasourceName = "WebCenterDS";

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getDatasourceName() {
        return datasourceName;
    }
}
