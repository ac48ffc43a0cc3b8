/*
 * Lets a plain JDBC connection pose as a ContextConnection through a dynamic proxy. wrap forwards
 * every call to the real connection and answers database() with it. It also wraps the statement
 * returned by the no-argument createStatement in a proxy of the package's Statement type.
 * database(Connection) goes the other way: it unwraps a context connection and passes any other
 * connection through.
 */
package com.dorviza.webcenter.src.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The connection of a call's context: the database connection, whose plain statements are
 * {@link Statement}s.
 */
public interface ContextConnection extends Connection {

    @Override
    Statement createStatement() throws SQLException;

    /** @return the database connection this one stands for */
    Connection database();

    /** @return the database connection itself, the one a context connection stands for */
    static Connection database(Connection connection) {
        return connection instanceof ContextConnection ? ((ContextConnection) connection).database() : connection;
    }

    /** @return the connection, seen as a context connection */
    static ContextConnection wrap(Connection connection) {
        // An already wrapped connection is returned as it is, so wrapping twice never stacks
        // proxies.
        if (connection instanceof ContextConnection) {
            return (ContextConnection) connection;
        }
        return (ContextConnection) Proxy.newProxyInstance(ContextConnection.class.getClassLoader(),
                new Class<?>[] { ContextConnection.class }, (proxy, method, args) -> {
                    if (method.getName().equals("database")) {
                        return connection;
                    }
                    Object result = invoke(connection, method, args);
                    // Only the no-argument form is wrapped, matching the one form this interface
                    // redeclares. The overloads with result set arguments return the driver's
                    // statement as it is.
                    if (method.getName().equals("createStatement") && args == null) {
                        java.sql.Statement statement = (java.sql.Statement) result;
                        return Proxy.newProxyInstance(ContextConnection.class.getClassLoader(),
                                new Class<?>[] { Statement.class }, (p, m, a) -> invoke(statement, m, a));
                    }
                    return result;
                });
    }

    /**
     * A method that ContextConnection redeclares is declared by the interface itself, which the
     * driver's connection does not implement. Invoking it directly would throw
     * IllegalArgumentException, so the same signature is looked up on Connection instead.
     */
    private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            if (!method.getDeclaringClass().isInstance(target)) {
                // a method this interface declares again: the connection's own
                method = Connection.class.getMethod(method.getName(), method.getParameterTypes());
            }
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper, so callers see the driver's own SQLException rather
            // than an UndeclaredThrowableException from the proxy.
            throw e.getCause();
        }
    }
}
