/*
 * Reads home page section setups and simplified-interface flags through the AppContext connection.
 * The three section loaders share one private load that groups rows by their first column, keeping
 * query order; the site default query selects a constant key so that it fits the same grouping.
 * The three flag getters share one lookup in which an empty string stands for "no company" or "no
 * user".
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.AppContext;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

/**
 * The legacy My Work home page setups: the sections of the site default (no company and no user),
 * of each company and of each user, and whether each shows the simplified interface.
 */
public class HomepageSectionSetupMgrDB {

    /**
     * %1$s is replaced three times by the owner column, so one query serves companies and users:
     * rows without an owner are skipped, and rows are ordered by owner, then SECTION_ORDER.
     */
    private static final String SECTIONS = "SELECT %1$s, SECTION_TYPE FROM WEBCENTER.WC_HOMEPAGE_SECTION_SETUP"
            + " WHERE %1$s IS NOT NULL ORDER BY %1$s, SECTION_ORDER";

    /**
     * Adds the sections of the site default to the list, in their order.
     *
     * @return true when there is any
     */
    public boolean loadDefaultHPSetup(AppContext ctx, Vector<HomepageSectionSetup> out) throws SQLException {
        // The constant 'site' key puts every row in one group, so this loop adds at most one list.
        for (Collection<HomepageSectionSetup> sections : load(ctx, "SELECT 'site', SECTION_TYPE FROM WEBCENTER.WC_HOMEPAGE_SECTION_SETUP"
                + " WHERE COMPANY_ID IS NULL AND USER_ID IS NULL ORDER BY SECTION_ORDER", HomepageSectionSetup::new).values()) {
            out.addAll(sections);
        }
        // Tests the whole list, so entries that out already held make this true even when the site
        // has no sections.
        return !out.isEmpty();
    }

    /** @return each company's sections, by company id */
    public Map<String, Collection<CompanyHomepageSectionSetup>> loadAllCompanyHPSetups(AppContext ctx) throws SQLException {
        return load(ctx, String.format(SECTIONS, "COMPANY_ID"), CompanyHomepageSectionSetup::new);
    }

    /** @return each user's sections, by user id */
    public Map<String, Collection<UserHomepageSectionSetup>> loadAllUsersHPSetup(AppContext ctx) throws SQLException {
        return load(ctx, String.format(SECTIONS, "USER_ID"), UserHomepageSectionSetup::new);
    }

    private static <T extends HomepageSectionSetup> Map<String, Collection<T>> load(AppContext ctx, String sql,
            Function<String, T> section) throws SQLException {
        Map<String, Collection<T>> setups = new LinkedHashMap<>();
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement(sql); ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                // An owner's first row creates its list and later rows append to it, so each list
                // stays in SECTION_ORDER and the LinkedHashMap keeps owners in id order.
                setups.computeIfAbsent(rs.getString(1), owner -> new ArrayList<>()).add(section.apply(rs.getString(2)));
            }
        }
        return setups;
    }

    public boolean getSiteDefaultShowSimplifiedGUIFlag(AppContext ctx) throws SQLException {
        return getShowSimplifiedGUIFlag(ctx, "", "");
    }

    public boolean getCompanyDefaultShowSimplifiedGUIFlag(AppContext ctx, String companyID) throws SQLException {
        return getShowSimplifiedGUIFlag(ctx, companyID, "");
    }

    public boolean getShowSimplifiedGUIFlagForUser(AppContext ctx, String userID) throws SQLException {
        return getShowSimplifiedGUIFlag(ctx, "", userID);
    }

    /** @return the flag of the owner; false when it has none */
    private static boolean getShowSimplifiedGUIFlag(AppContext ctx, String companyID, String userID) throws SQLException {
        // COALESCE turns null owner columns into empty strings, so passing "" selects rows where
        // that column is null; e.g. company "c1" with user "" matches only the row of c1 that has
        // no user.
        try (PreparedStatement stmt = ctx.getConnection().prepareStatement("SELECT SHOW_SIMPLIFIED_GUI"
                + " FROM WEBCENTER.WC_HOMEPAGE_SETTINGS WHERE COALESCE(COMPANY_ID, '') = ? AND COALESCE(USER_ID, '') = ?")) {
            stmt.setString(1, companyID);
            stmt.setString(2, userID);
            try (ResultSet rs = stmt.executeQuery()) {
                // No row gives false; when several rows match, only the first one read counts.
                return rs.next() && rs.getBoolean(1);
            }
        }
    }
}
