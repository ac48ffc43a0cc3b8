/*
 * A stateless bean serving folder thumbnails. It loads the folder record by id and resolves its
 * encoded thumbnail URL under the shared thumbnail directory, leaving authentication, the 1 MB
 * size cap and the reading itself to the base class.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Stateless bean implementing @link{ThumbStreamer} allowing for Folders to be streamed
 */
@Stateless(name = "FolderThumbStreamerStub")
@LocalBean
@Remote(FolderThumbStreamerStub.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FolderThumbStreamerBean
        extends AbstractThumbStreamerBean
        implements FolderThumbStreamerStub {
    /**
     * One loader per bean instance, created in the constructor and reused for every call.
     */
    final FolderDB folderDB;

    public FolderThumbStreamerBean() {
        folderDB = new FolderDB();
    }

    @Override
    protected File getThumbnailFile(AppContext ctx, String id, String type) throws IOException, SQLException {
        // The type argument is not used, so the same id always resolves to the same file.
        Folder folder = new Folder();
        folderDB.load(ctx, id, folder);
        return new File(ctx.getThumbnailDir(), folder.getEncodedThumbnailUrl());
    }
}
