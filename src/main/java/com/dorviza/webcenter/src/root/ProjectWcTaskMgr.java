package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;

import javax.ejb.Local;

/**
 * The local view of the project task manager that the event listeners call.
 */
@Local
public interface ProjectWcTaskMgr {

    /**
     * Starts the tasks of the project that wait on a document of the doc type, with the version as
     * their document.
     */
    void startTaskOnDocumentUpload(AppContext ctx, String docVersionID, String docTypeID, String projectID, Operator operator, boolean isNewDocument)
            throws SQLException;
}
