package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.function.Supplier;

/**
 * The attributes of the categories, and the values that projects and document versions hold for
 * them.
 */
public class AttributeDB {

    /**
     * @return the attributes of the category, in the category's order; none for a null category
     */
    public Vector<Attribute> loadAttributeList(AppContext ctx, String categoryID) throws SQLException {
        Vector<Attribute> out = new Vector<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT a.OBJECT_ID, a.NAME, a.UNIT_TYPE_ID, a.REFERENCE_CATEGORY_ID FROM WEBCENTER.WC_CATEGORY_ATTRIBUTE ca"
                        + " JOIN WEBCENTER.WC_ATTRIBUTE a ON a.OBJECT_ID = ca.ATTRIBUTE_ID WHERE ca.CATEGORY_ID = ?"
                        + " ORDER BY ca.ATTR_ORDER, a.OBJECT_ID")) {
            stmt.setString(1, categoryID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    out.add(new Attribute(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
                }
            }
        }
        return out;
    }

    /** @return the attribute of the id, or else of the name; null when there is none */
    public Attribute findByIdOrName(AppContext ctx, String idOrName) throws SQLException {
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT OBJECT_ID, NAME, UNIT_TYPE_ID, REFERENCE_CATEGORY_ID"
                + " FROM WEBCENTER.WC_ATTRIBUTE WHERE OBJECT_ID = ? OR NAME = ? ORDER BY CASE WHEN OBJECT_ID = ? THEN 0 ELSE 1 END")) {
            stmt.setString(1, idOrName);
            stmt.setString(2, idOrName);
            stmt.setString(3, idOrName);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() ? new Attribute(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)) : null;
            }
        }
    }

    /**
     * Loads one entry per attribute of the category, in the category's order, with the values
     * that the owner holds in the value table (none when it holds none). A document reference
     * value counts only while the referenced version and its document are not deleted.
     *
     * @param valueTable the owner type's value table, WC_PROJECT_ATTR_VALUE or WC_DOCVER_ATTR_VALUE
     */
    <T extends AttributeValueView> Vector<T> loadValues(AppContext ctx, String valueTable, String ownerID, String categoryID,
            Supplier<T> factory) throws SQLException {
        Vector<T> out = new Vector<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(
                "SELECT a.OBJECT_ID, a.NAME, a.UNIT_TYPE_ID, a.REFERENCE_CATEGORY_ID, v.VALUE_ORDER, v.ATTR_VALUE,"
                        + " d.OBJECT_ID, d.NAME FROM WEBCENTER.WC_CATEGORY_ATTRIBUTE ca"
                        + " JOIN WEBCENTER.WC_ATTRIBUTE a ON a.OBJECT_ID = ca.ATTRIBUTE_ID"
                        + " LEFT JOIN WEBCENTER." + valueTable + " v ON v.ATTRIBUTE_ID = a.OBJECT_ID AND v.OWNER_ID = ?"
                        + " LEFT JOIN WEBCENTER.WC_DOC_VERSION rv ON rv.OBJECT_ID = v.ATTR_VALUE AND rv.DELETED = FALSE"
                        + " LEFT JOIN WEBCENTER.WC_DOCUMENT d ON d.OBJECT_ID = rv.DOCUMENT_ID AND d.DELETED = FALSE"
                        + " WHERE ca.CATEGORY_ID = ? ORDER BY ca.ATTR_ORDER, a.OBJECT_ID, v.VALUE_ORDER")) {
            stmt.setString(1, ownerID);
            stmt.setString(2, categoryID);
            try (ResultSet rs = stmt.executeQuery()) {
                T current = null;
                while (rs.next()) {
                    if (current == null || !current.getAttributeID().equals(rs.getString(1))) {
                        current = factory.get();
                        current.setAttribute(new Attribute(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
                        out.add(current);
                    }
                    String value = rs.getString(6);
                    if (rs.getString(5) == null) {
                        continue;
                    }
                    if (!current.isDocRefValueType()) {
                        current.addValue(value);
                    } else if (rs.getString(7) != null) {
                        current.addValue(value);
                        current.addDocReference(new DocumentReferenceAttributeView(rs.getInt(5), value, rs.getString(7), rs.getString(8)));
                    }
                }
            }
        }
        return out;
    }
}
