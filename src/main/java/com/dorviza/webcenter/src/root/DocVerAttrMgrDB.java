/*
 * Loads and replaces the attribute values of document versions. Loading delegates to
 * AttributeDB.loadValues on WC_DOCVER_ATTR_VALUE, with DocVerAttrValue::new building each result.
 * The per-ID loader first loads each version to learn its own category. replaceValues deletes a
 * version's values of one attribute from both the value table and the reference property table,
 * then inserts the new list. The deletes and inserts run as separate statements on the context's
 * connection with no commit or rollback here, so whether they land together depends on that
 * connection's transaction setup.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;

import java.sql.PreparedStatement;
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
        // Delegates to loadAttributes, which selects by version and category alone.
        return loadAttributes(ctx, docVersionID, categoryID);
    }

    /**
     * Puts, for each version of the ids that exists, its values of the attributes of its own
     * category under its id.
     */
    public void loadDocVersionAttributesByCategoryAndIds(AppContext ctx, List<String> docVersionIDs,
            Hashtable<String, Vector<DocVerAttrValue>> out) throws SQLException {
        // One DocVersionDB serves the whole loop. Each ID still costs a version load plus an
        // attribute query.
        DocVersionDB docVersionDB = new DocVersionDB();
        for (String id : docVersionIDs) {
            DocVersion docVersion = new DocVersion();
            // IDs whose version fails to load get no entry in the table. A repeated ID is loaded
            // again and its entry overwritten with the same result.
            if (docVersionDB.load(ctx, id, docVersion)) {
                // The category comes from the loaded version, so each version gets the attributes
                // of its own category, not one shared category.
                out.put(id, loadAttributes(ctx, id, docVersion.getAttributeCategoryID()));
            }
        }
    }

    /**
     * Replaces the version's values of the attribute by the values, in their order, each a
     * referenced version with where its element stands (for a reference attribute) or a plain value.
     */
    public void replaceValues(AppContext ctx, String docVersionID, String attributeID, List<?> values) throws SQLException {
        // Old rows go from both tables before inserting. Otherwise reference properties of earlier
        // values would remain beside the new ones, or clash on their order numbers.
        for (String table : new String[] { "WC_DOCVER_ATTR_VALUE", "WC_DOCVER_REF_PROPERTY" }) {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                    "DELETE FROM WEBCENTER." + table + " WHERE OWNER_ID = ? AND ATTRIBUTE_ID = ?")) {
                stmt.setString(1, docVersionID);
                stmt.setString(2, attributeID);
                stmt.executeUpdate();
            }
        }
        // Both insert statements are prepared once and reused for every value. Only the parameters
        // change per row.
        try (PreparedStatement value = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_DOCVER_ATTR_VALUE"
                + " (OWNER_ID, ATTRIBUTE_ID, VALUE_ORDER, ATTR_VALUE) VALUES (?, ?, ?, ?)");
                PreparedStatement property = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_DOCVER_REF_PROPERTY"
                        + " (OWNER_ID, ATTRIBUTE_ID, VALUE_ORDER, INSTANCE_SEQUENCE, LOCATIONS, OCCURRENCES, CHILI_VARIABLE)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            for (int i = 0; i < values.size(); i++) {
                Object item = values.get(i);
                // A plain value must be a String. Any other non-reference type fails the cast in
                // the value step with ClassCastException.
                DynElemRefAttribute ref = item instanceof DynElemRefAttribute ? (DynElemRefAttribute) item : null;
                value.setString(1, docVersionID);
                value.setString(2, attributeID);
                // VALUE_ORDER is 1-based and follows the list order. For [a, ref b], a gets order
                // 1, and b gets order 2 in both the value row and its property row, which links
                // the two rows.
                value.setInt(3, i + 1);
                // For a reference, the stored value is the ID of the referenced version, and its
                // placement goes to the property row below.
                value.setString(4, ref != null ? ref.getDocVersionID() : (String) item);
                value.executeUpdate();
                if (ref != null) {
                    property.setString(1, docVersionID);
                    property.setString(2, attributeID);
                    property.setInt(3, i + 1);
                    // setObject is used so the instance sequence can be any object the driver
                    // maps, including null.
                    property.setObject(4, ref.getInstanceSequence());
                    property.setString(5, ref.getLocationListJSON());
                    property.setInt(6, ref.getExpectedNumberOfOccurrences());
                    property.setString(7, ref.getChiliVariableName());
                    property.executeUpdate();
                }
            }
        }
    }
}
