package com.dorviza.webcenter.src.util;

import java.sql.Connection;

/**
 * The context of one bean call: its database connection and what draws on it.
 */
public class AppContext {

    /** The site that this server's ids belong to. */
    public static final String SITE_ID = "00001";

    private final Connection connection;
    private final IdGenerator idGenerator;

    public AppContext(Connection connection) {
        this.connection = connection;
        this.idGenerator = new IdGenerator(connection);
    }

    public Connection getConnection() {
        return connection;
    }

    public IdGenerator getIdGenerator() {
        return idGenerator;
    }

    public String getSiteID() {
        return SITE_ID;
    }

    /**
     * @return the access to the records stored on this call's connection
     */
    public RecordSql sql() {
        return new RecordSql(this);
    }
}
