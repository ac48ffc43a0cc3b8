/*
 * Loads a chosen set of live companies into a vector that the caller supplies, then, when asked,
 * loads their live locations into each company's list.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Lists of companies.
 */
public class CompanyMgrDB {

    /**
     * Adds the companies of the ids that are not deleted, by name, with their locations when asked.
     *
     * @return true once they are loaded
     */
    public boolean loadSpecifiedCompanyList(AppContext ctx, Vector<String> ids, Vector<Company> out, boolean withLocations) throws SQLException {
        // One SQL array of the ids serves both queries. A null ids vector throws before any query
        // runs.
        Object idArray = ctx.getConnection().createArrayOf("VARCHAR", ids.toArray());
        // Results come sorted by name rather than in the order of ids, and an id listed twice
        // still yields its company only once.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT OBJECT_ID, NAME FROM WEBCENTER.WC_COMPANY"
                + " WHERE DELETED = FALSE AND OBJECT_ID = ANY(?) ORDER BY NAME")) {
            stmt.setObject(1, idArray);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    Company company = new Company();
                    company.setObjectID(rs.getString(1));
                    company.setName(rs.getString(2));
                    out.add(company);
                }
            }
        }
        if (withLocations) {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT OBJECT_ID, NAME, COMPANY_ID FROM WEBCENTER.WC_LOCATION"
                    + " WHERE DELETED = FALSE AND COMPANY_ID = ANY(?) ORDER BY NAME")) {
                stmt.setObject(1, idArray);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        // Each location is attached through a linear search of out for its
                        // COMPANY_ID, so it joins the company that the first query added.
                        Location location = new Location();
                        location.setObjectID(rs.getString(1));
                        location.setName(rs.getString(2));
                        ((Company) BaseObject.getObjectByID(out, rs.getString(3))).getLocationList().add(location);
                    }
                }
            }
        }
        // Always returns true; failures arrive as SQLException instead.
        return true;
    }
}
