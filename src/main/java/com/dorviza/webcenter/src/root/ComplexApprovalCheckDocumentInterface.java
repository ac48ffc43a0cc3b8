/*
 * A per-version gate: ComplexApprovalTMBean.startApprovalCycle asks it once for each version id
 * and quietly skips each version it refuses.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.notification.Operator;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

/**
 * Decides whether an approval cycle may start on a document version.
 */
public interface ComplexApprovalCheckDocumentInterface {

    boolean canStartApprovalCycle(Operator approvalStarter, String docVersionID) throws WebCenterRemoteException, SQLException, Exception;
}
