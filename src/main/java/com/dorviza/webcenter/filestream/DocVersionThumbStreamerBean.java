/*
 * A stateless bean serving document-version perspective files, looked up by id and a required type
 * through PerspectiveHelper. Reading, authentication and the size cap come from the base class.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.src.root.PerspectiveHelper;
import com.dorviza.webcenter.src.util.AppContext;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.SQLException;

import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Stateless bean implementing @link{ThumbStreamer} allowing for Documents to be streamed
 */
@Stateless(name = "DocVersionThumbStreamerStub")
@LocalBean
@Remote(DocVersionThumbStreamerStub.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocVersionThumbStreamerBean
        extends AbstractThumbStreamerBean
        implements DocVersionThumbStreamerStub
{

    @Override
    public File getThumbnailFile(AppContext ctx, String id, String type) throws SQLException, Exception {
        // The base class's two-argument getData and getDataLocal always pass a null type, so calls
        // through them end here with an invalid-parameter error.
        if (type == null)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "DocVersionThumbStreamer cannot be called without a type parameter");
        PerspectiveHelper helper = new PerspectiveHelper();
        try{
            return helper.getPerspectiveFile(ctx, null, id, type);
        }
        finally{
            // Runs even after a successful lookup. A file marked for deletion after close is
            // refused, because the base class reads it but never deletes it. An exception thrown
            // here also replaces any exception raised by the lookup.
            if(helper.isDeleteFileAfterClose()){
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Volatile perspective should not be streamed using this bean; there is no cleanup");
            }
        }
    }
}
