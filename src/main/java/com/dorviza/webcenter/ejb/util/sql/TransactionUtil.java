package com.dorviza.webcenter.ejb.util.sql;

import com.dorviza.webcenter.src.util.sql.SubTransaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs work in a transaction on a connection.
 */
public final class TransactionUtil {

    private TransactionUtil() {
    }

    /**
     * Commits when the work returns; rolls back and rethrows when it throws. The work may commit
     * itself first.
     */
    public static <T> T withTransaction(Logger log, Connection connection, WTCode<T> code) throws SQLException {
        try (SubTransaction t = SubTransaction.getSubTransaction(connection)) {
            try {
                T result = code.exec(t);
                t.commit();
                return result;
            } catch (Throwable e) {
                log.log(Level.FINE, "transaction rolled back", e);
                t.rollback();
                throw e;
            }
        }
    }
}
