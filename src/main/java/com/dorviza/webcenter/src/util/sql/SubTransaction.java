/*
 * Scopes transactional work on one database connection, which may be nested. getSubTransaction
 * registers the first opener as outermost in a static identity map and gives later openers nested
 * objects, each tied to a savepoint. commit acts only for the outermost, while rollback goes to
 * the savepoint for a nested one. Work queued through runAfterTransaction sits on the outermost
 * object and runs when it closes, after auto-commit is restored. Closing never commits or rolls
 * back by itself.
 */
package com.dorviza.webcenter.src.util.sql;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.ContextConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A transaction on a shared connection that may be nested: only the outermost one commits; a
 * nested one rolls back to the savepoint it was opened at. Closing the outermost one restores the
 * connection's auto-commit and then runs the work deferred until its end.
 */
public class SubTransaction implements AutoCloseable {

    private static final Logger log = LogMgr.getLogger(SubTransaction.class);

    /** The outermost open transaction of each connection. */
    private static final Map<Connection, SubTransaction> open = Collections.synchronizedMap(new IdentityHashMap<>());

    private final Connection connection;
    private final boolean outermost;
    private final boolean autoCommit;
    private final Savepoint savepoint;
    private final List<EventActionListener> afterEnd = new ArrayList<>();
    private boolean closed;

    private SubTransaction(Connection connection, boolean outermost) throws SQLException {
        this.connection = connection;
        this.outermost = outermost;
        // Recorded only for the outermost, and only when auto-commit was on, so close restores
        // exactly what the constructor changed.
        this.autoCommit = outermost && connection.getAutoCommit();
        if (autoCommit) {
            connection.setAutoCommit(false);
        }
        // A nested transaction marks the point its rollback returns to. The outermost rolls back
        // the whole transaction instead.
        this.savepoint = outermost ? null : connection.setSavepoint();
    }

    public static SubTransaction getSubTransaction(Connection context) throws SQLException {
        // a call's context connection and the database connection it stands for are one
        Connection connection = ContextConnection.database(context);
        // The check and the put happen under one lock, so two threads on the same connection
        // cannot both become outermost.
        synchronized (open) {
            boolean outermost = !open.containsKey(connection);
            SubTransaction transaction = new SubTransaction(connection, outermost);
            if (outermost) {
                open.put(connection, transaction);
            }
            return transaction;
        }
    }

    /**
     * Queues the action until the outermost transaction open on the connection has ended.
     *
     * @return false when no transaction is open on it, and the action was not queued
     */
    public static boolean runAfterTransaction(Connection connection, EventActionListener action) {
        // Unwraps the connection the same way getSubTransaction does, so a context connection
        // finds the transaction of its database connection. A null connection gives false.
        SubTransaction transaction = connection == null ? null : open.get(ContextConnection.database(connection));
        if (transaction == null) {
            return false;
        }
        // The list lock lets actions be added while close copies the list.
        synchronized (transaction.afterEnd) {
            transaction.afterEnd.add(action);
        }
        return true;
    }

    public void commit() throws SQLException {
        if (outermost) {
            connection.commit();
        }
    }

    public void rollback() throws SQLException {
        if (outermost) {
            connection.rollback();
        } else {
            connection.rollback(savepoint);
        }
    }

    @Override
    public void close() throws SQLException {
        // A nested close does nothing. A second close of the outermost also does nothing, so an
        // explicit close inside try-with-resources runs the actions only once.
        if (!outermost || closed) {
            return;
        }
        closed = true;
        // The entry is removed before the actions run. An action that calls runAfterTransaction
        // therefore gets false, and a new getSubTransaction on the connection starts a fresh
        // outermost transaction.
        open.remove(connection);
        try {
            if (autoCommit) {
                // Under JDBC, turning auto-commit back on commits any work still pending on the
                // connection.
                connection.setAutoCommit(true);
            }
        } finally {
            List<EventActionListener> actions;
            synchronized (afterEnd) {
                // The list is copied under the lock, so the actions run without holding it.
                actions = new ArrayList<>(afterEnd);
            }
            for (EventActionListener action : actions) {
                try {
                    action.executeAction();
                } catch (RuntimeException e) {
                    log.log(Level.SEVERE, "An action deferred until the end of the transaction failed", e);
                }
            }
        }
    }
}
