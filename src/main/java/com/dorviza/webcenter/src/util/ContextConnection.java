package com.dorviza.webcenter.src.util;

import java.lang.reflect.InvocationHandler;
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

    /** @return the connection, seen as a context connection */
    static ContextConnection wrap(Connection connection) {
        return (ContextConnection) Proxy.newProxyInstance(ContextConnection.class.getClassLoader(),
                new Class<?>[] { ContextConnection.class }, (proxy, method, args) -> {
                    Object result = invoke(connection, method, args);
                    if (method.getName().equals("createStatement") && args == null) {
                        java.sql.Statement statement = (java.sql.Statement) result;
                        return Proxy.newProxyInstance(ContextConnection.class.getClassLoader(),
                                new Class<?>[] { Statement.class }, (InvocationHandler) (p, m, a) -> invoke(statement, m, a));
                    }
                    return result;
                });
    }

    private static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            if (!method.getDeclaringClass().isInstance(target)) {
                // a method this interface declares again: the connection's own
                method = Connection.class.getMethod(method.getName(), method.getParameterTypes());
            }
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
