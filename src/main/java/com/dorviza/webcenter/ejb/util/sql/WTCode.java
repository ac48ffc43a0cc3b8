/*
 * The callback that withTransaction runs. exec receives the open SubTransaction, and
 * withTransaction returns its result after committing.
 */
package com.dorviza.webcenter.ejb.util.sql;

import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

/**
 * Code run within a transaction by {@link TransactionUtil#withTransaction}.
 */
@FunctionalInterface
public interface WTCode<T> {
    T exec(SubTransaction t) throws SQLException, WebCenterRemoteException;
}
