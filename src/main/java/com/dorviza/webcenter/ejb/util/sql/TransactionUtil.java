/*
 * Wraps a unit of database work in a SubTransaction. withTransaction hands the transaction to a
 * WTCode, commits after the code returns and rolls back when anything throws. try-with-resources
 * closes the transaction either way.
 */
package com.dorviza.webcenter.ejb.util.sql;

import com.dorviza.webcenter.src.util.sql.SubTransaction;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs code in a transaction on a connection.
 */
public final class TransactionUtil {

    private TransactionUtil() {
    }

    /**
     * Opens a (sub)transaction on the connection, runs the code and commits; on any failure it
     * rolls back and rethrows. The code may commit on its own as well.
     */
    public static <T> T withTransaction(Logger log, Connection connection, WTCode<T> code) throws SQLException {
        try (SubTransaction transaction = SubTransaction.getSubTransaction(connection)) {
            try {
                T result = code.exec(transaction);
                // A failure in commit itself is caught below as well, which leads to a rollback.
                transaction.commit();
                return result;
            } catch (Throwable e) {
                log.log(Level.FINE, "Rolling back the transaction", e);
                try {
                    transaction.rollback();
                } catch (SQLException rollbackFailure) {
                    log.log(Level.SEVERE, "The rollback failed", rollbackFailure);
                    // A failed rollback is attached to the first failure as suppressed, so the
                    // caller still sees the original error.
                    e.addSuppressed(rollbackFailure);
                }
                // The original Throwable is rethrown unchanged. Only SQLException needs declaring,
                // because WebCenterRemoteException is unchecked.
                throw e;
            }
        }
    }
}
