package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlMgrTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.eskographics.wc.ejb.GeneralErrorTags;
import com.eskographics.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;

/**
 * Abstract implementation of ThumbStreamer logic.
 * This implements all ThumbStreamer methods, but contains
 * abstract methods that return the thumbnail location,
 * which will be implemented by a concrete class.
 */
public abstract class AbstractThumbStreamerBean implements ThumbStreamer {

    /**
     * 1 << 20 = 1,048,576 bytes; longer thumbnail files are truncated to this size.
     */
    public static final int MAX_THUMB_SIZE = 1 << 20;

    private static final Logger log = LogMgr.getLogger(DocThumbStreamerBean.class);
    protected EjbSetup _setupUtil = new EjbSetup();

    @EJB
    private AccessControlMgrTMBean acoBean;

    /**
     * Sets up the bean environment after construction.
     */
    @PostConstruct
    public void ejbCreate() {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {

            // Setup failure is rethrown so the container does not put a half-initialized bean into
            // service.
            System.out.println("While creating Bean" + ex.getMessage());
            throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex);

        }
    }

    @Override
    public byte[] getData(String userIdentity, String id, String type)
            throws WebCenterRemoteException {
        // Authentication happens before any file access; getDataLocal below skips it.
        acoBean.nullSafeAuthenticateWithException(userIdentity);
        return getDataImpl(id, type);
    }

    @Override
    public byte[] getData(String userIdentity, String id)
            throws WebCenterRemoteException {
        acoBean.nullSafeAuthenticateWithException(userIdentity);
        return getDataImpl(id, null);
    }

    @Override
    public byte[] getDataLocal(String id) throws WebCenterRemoteException {
        return getDataImpl(id, null);
    }

    private byte[] getDataImpl(String docID, String type)
            throws WebCenterRemoteException {
        try {
            // Context is set up per call; the finally releases connections even when lookup or
            // reading fails.
            _setupUtil.setupWebCenterContext();

            File f = getThumbnailFile(_setupUtil.getWebCenterContext(), docID, type);
            // A missing file has length 0, then FileInputStream throws and the caller gets
            // UNKNOWNIOEXCEPTION_TAG. Example: a 3,000,000-byte file yields its first 1,048,576
            // bytes.
            int l = (int) Math.min(f.length(), MAX_THUMB_SIZE);
            byte[] out = new byte[l];
            FileInputStream fin = new FileInputStream(f);
            try {
                // read may return fewer bytes than asked, so loop until l. If the file shrinks,
                // the rest of out stays zero and its length is still l.
                for (int read = 0; read < l; ) {
                    int localRead = fin.read(out, read, l - read);
                    if (localRead < 0) {
                        log.logp(Level.SEVERE, null, "getData(String userIdentity, String docID)", "File ended unexpectely", new IOException("File ended unexpectely"));
                        break;
                    }
                    read += localRead;
                }
                return out;
            } finally {
                fin.close();
            }
        } catch (SQLException x) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "SQLException for docID-" + docID, x);
        } catch (IOException x) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "IOError for docID-" + docID, x);
        } catch (WebCenterRemoteException x) {
            throw x;
        } catch (Exception x) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Exception for docID-" + docID, x);
        } finally {
            _setupUtil.releaseConnections();
        }
    }

    /**
     * This method determines where the location a specific thumbnail can be found
     * Implementing classes can implement this method to return the correct thumbnail
     *
     * @param ctx  AppContext
     * @param id   ID of thumbnail to be found
     * @param type thumbnail type, may be null
     * @return File resource pointing to thumbnail
     * @throws IOException
     * @throws SQLException
     * @throws Exception
     */
    protected abstract File getThumbnailFile(AppContext ctx, String id, String type) throws IOException, SQLException, Exception;
}
