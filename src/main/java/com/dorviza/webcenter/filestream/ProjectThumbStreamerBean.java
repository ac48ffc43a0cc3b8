/*
 * A stateless bean serving project thumbnails. It loads the project record by id and resolves its
 * encoded thumbnail URL under the shared thumbnail directory, leaving authentication, the 1 MB
 * size cap and the reading itself to the base class.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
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
 * Stateless bean implementing @link{ThumbStreamer} allowing for Projects to be streamed
 */
@Stateless(name = "ProjectThumbStreamerStub")
@LocalBean
@Remote(ProjectThumbStreamerStub.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ProjectThumbStreamerBean
        extends AbstractThumbStreamerBean
        implements ProjectThumbStreamerStub {
    /**
     * One loader per bean instance, created in the constructor and reused for every call.
     */
    final ProjectDB projDB;

    public ProjectThumbStreamerBean() {
        projDB = new ProjectDB();
    }

    @Override
    protected File getThumbnailFile(AppContext ctx, String id, String type) throws IOException, SQLException {
        // The type argument is not used, so the same id always resolves to the same file.
        Project proj = new Project();
        projDB.load(ctx, id, proj);
        return new File(ctx.getThumbnailDir(), proj.getEncodedThumbnailUrl());
    }
}
