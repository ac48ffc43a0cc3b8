package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The document versions' attribute values.
 */
public class DocVerAttrMgrDB {

    /**
     * @return the version's values of each attribute of the category
     */
    public Vector<DocVerAttrValue> loadAttributes(AppContext ctx, String docVersionID, String categoryID) throws SQLException {
        return new AttributeDB().loadValues(ctx, "WC_DOCVER_ATTR_VALUE", docVersionID, categoryID, DocVerAttrValue::new);
    }

    /**
     * @return the version's values of each attribute of the category
     */
    public Vector<DocVerAttrValue> loadAttributesByCategory(AppContext ctx, String documentID, String docVersionID,
            String categoryID) throws SQLException {
        return loadAttributes(ctx, docVersionID, categoryID);
    }

    /**
     * Puts, for each version of the ids that exists, its values of the attributes of its own
     * category under its id.
     */
    public void loadDocVersionAttributesByCategoryAndIds(AppContext ctx, List<String> docVersionIDs,
            Hashtable<String, Vector<DocVerAttrValue>> out) throws SQLException {
        DocVersionDB docVersionDB = new DocVersionDB();
        for (String id : docVersionIDs) {
            DocVersion docVersion = new DocVersion();
            if (docVersionDB.loadIfExists(ctx, id, docVersion)) {
                out.put(id, loadAttributes(ctx, id, docVersion.getAttributeCategoryID()));
            }
        }
    }
}
