/*
 * A stateless bean serving document thumbnails. The base class handles authentication, the size
 * cap and reading. This class only maps an id to a file, by loading the document record and
 * resolving its encoded thumbnail URL under the document's own thumbnail directory.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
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
 * Stateless bean implementing @link{ThumbStreamer} allowing for Documents to be streamed
 */
@Stateless(name = "DocThumbStreamerStub")
@LocalBean
@Remote(DocThumbStreamerStub.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DocThumbStreamerBean
        extends AbstractThumbStreamerBean
        implements DocThumbStreamerStub
{
    /**
     * Created once per bean instance in the constructor and reused for every call.
     */
    final DocumentDB docDB;

    public DocThumbStreamerBean() {
        docDB = new DocumentDB();
    }

    @Override
    protected File getThumbnailFile(AppContext ctx, String id, String type) throws IOException, SQLException {
        // The type argument is ignored; only the id selects the file.
        Document doc = new Document();
        docDB.load(ctx, id, doc);
        return new File(ctx.getDocumentThumbnailsDir(doc.getObjectID()), doc.getEncodedThumbnailUrl());
    }
}
