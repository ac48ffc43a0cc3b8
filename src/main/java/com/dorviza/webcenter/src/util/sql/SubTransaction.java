package com.dorviza.webcenter.src.util.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A transaction on a shared connection that may sit inside another: the outermost one commits and
 * rolls back the connection and, when closed, gives it back its auto-commit; an inner one commits
 * into the outer one and rolls back to where it began.
 */
public class SubTransaction implements AutoCloseable {

    private final Connection connection;
    private final Savepoint savepoint;
    private boolean open = true;

    private SubTransaction(Connection connection, Savepoint savepoint) {
        this.connection = connection;
        this.savepoint = savepoint;
    }

    public static SubTransaction getSubTransaction(Connection connection) throws SQLException {
        if (connection.getAutoCommit()) {
            connection.setAutoCommit(false);
            return new SubTransaction(connection, null);
        }
        return new SubTransaction(connection, connection.setSavepoint());
    }

    public void commit() throws SQLException {
        if (savepoint == null) {
            connection.commit();
        } else if (open) {
            connection.releaseSavepoint(savepoint);
        }
        open = false;
    }

    public void rollback() throws SQLException {
        if (savepoint == null) {
            connection.rollback();
        } else if (open) {
            connection.rollback(savepoint);
        }
        open = false;
    }

    /**
     * Rolls back what is not committed yet; the outermost transaction then restores auto-commit.
     */
    @Override
    public void close() throws SQLException {
        if (open) {
            rollback();
        }
        if (savepoint == null) {
            connection.setAutoCommit(true);
        }
    }
}
