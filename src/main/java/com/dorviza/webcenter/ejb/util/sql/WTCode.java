package com.dorviza.webcenter.ejb.util.sql;

import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

/**
 * The work TransactionUtil runs in a transaction.
 */
public interface WTCode<T> {
    T exec(SubTransaction t) throws SQLException, WebCenterRemoteException;
}
