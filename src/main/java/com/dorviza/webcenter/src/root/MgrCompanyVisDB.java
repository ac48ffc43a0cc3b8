/*
 * Reads a user's visibility links from WC_MGR_COMPANY_VIS into MgrCompanyVis objects.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The companies and locations visible to each user.
 */
public class MgrCompanyVisDB {

    /**
     * Adds the user's links, only those to the company when one is given.
     */
    public void loadByUserID(AppContext ctx, String userID, Vector<MgrCompanyVis> out, String companyID) throws SQLException {
        // The company is bound twice. When it is null the first test is true and every link of the
        // user matches; otherwise only rows of that company match. The CAST gives the null
        // parameter a type the database can check.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT LOCATION_ID FROM"
                + " WEBCENTER.WC_MGR_COMPANY_VIS WHERE USER_ID = ? AND (CAST(? AS VARCHAR) IS NULL OR COMPANY_ID = ?)")) {
            stmt.setString(1, userID);
            stmt.setString(2, companyID);
            stmt.setString(3, companyID);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    out.add(new MgrCompanyVis(rs.getString(1)));
                }
            }
        }
    }
}
