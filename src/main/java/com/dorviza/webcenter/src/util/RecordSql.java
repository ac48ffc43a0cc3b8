/*
 * Lets records draw ids and be written and read back through the id generator, site id and
 * connection of one AppContext. Each Record does its own SQL; RecordSql only passes it the
 * context's parts.
 */
package com.dorviza.webcenter.src.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stores records, each a row of its own table, on the connection of a call.
 */
public class RecordSql {

    /** A record that knows its table: it draws its id, stores its row and reads it back. */
    public interface Record {
        String getId();

        void setId(String id);

        /** @return a new id of the record's type */
        String nextId(IdGenerator ids, String siteID) throws SQLException;

        /** Inserts the row of the record's id, or updates it when it is there. */
        void store(Connection con) throws SQLException;

        /** @return the record as its row now holds it */
        Record fetch(Connection con) throws SQLException;
    }

    private final AppContext ctx;

    /**
     * Package-private, so only code in this package can create one with its context.
     */
    RecordSql(AppContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Gives the record a new id when it has none.
     */
    public void ensureID(Record record) throws SQLException {
        // Only a null id counts as missing. An id that is already set is kept, so a second call
        // draws no new id.
        if (record.getId() == null) {
            record.setId(record.nextId(ctx.getIdGenerator(), ctx.getSiteID()));
        }
    }

    /**
     * @return the record as stored
     */
    public Record storeAndFetch(Record record) throws SQLException {
        record.store(ctx.getConnection());
        // The record returned is whatever fetch returns, which need not be the object passed in.
        // The context is asked for the connection separately for each step.
        return record.fetch(ctx.getConnection());
    }
}
