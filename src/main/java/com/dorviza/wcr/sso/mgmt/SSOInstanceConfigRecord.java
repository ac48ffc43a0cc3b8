/*
 * Maps one row of WEBCENTER.WC_SSO_INSTANCE to fields and back. loadEnabled and fetch read rows
 * through one shared column list, store writes the row by ID, and StubHub uses the loaded records
 * to build and filter instances. Column positions in COLUMNS, read and store must stay in the same
 * order.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.RecordSql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A configured sign-on instance: its plug-in class, its place in the order, whether users may use
 * it unless they have their own row, the local addresses it serves and its settings (a properties
 * text, UTF-8).
 */
public class SSOInstanceConfigRecord implements RecordSql.Record {

    /**
     * Shared by both queries; read depends on this exact column order.
     */
    private static final String COLUMNS = "SELECT ID, TYPE_CLASS, NAME, PRIORITY, ENABLED, LISTED, BYPASS, ALLOW,"
            + " ADDRESSES, CONFIG FROM WEBCENTER.WC_SSO_INSTANCE";

    private String id;
    private String typeClass;
    private String name;
    private int priority;
    private boolean enabled;
    private boolean listed;
    private boolean bypass;
    private boolean allow;
    private String addresses;
    /**
     * Raw properties text; StubHub decodes it as UTF-8 when it builds the instance.
     */
    private byte[] config;

    /**
     * @return the enabled instances, by ascending priority
     */
    static List<SSOInstanceConfigRecord> loadEnabled(Connection con) throws SQLException {
        List<SSOInstanceConfigRecord> out = new ArrayList<>();
        // Ties in priority are ordered by ID, so the order is the same on every load.
        try (PreparedStatement stmt = con.prepareStatement(COLUMNS + " WHERE ENABLED = TRUE ORDER BY PRIORITY, ID");
                ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                out.add(read(rs));
            }
        }
        return out;
    }

    /**
     * Reads the current row by column position, matching COLUMNS from 1 to 10.
     */
    private static SSOInstanceConfigRecord read(ResultSet rs) throws SQLException {
        SSOInstanceConfigRecord out = new SSOInstanceConfigRecord();
        out.id = rs.getString(1);
        out.typeClass = rs.getString(2);
        out.name = rs.getString(3);
        out.priority = rs.getInt(4);
        out.enabled = rs.getBoolean(5);
        out.listed = rs.getBoolean(6);
        out.bypass = rs.getBoolean(7);
        out.allow = rs.getBoolean(8);
        out.addresses = rs.getString(9);
        out.config = rs.getBytes(10);
        return out;
    }

    @Override
    public String nextId(IdGenerator ids, String siteID) throws SQLException {
        return ids.getNextSSOInstanceId(siteID);
    }

    @Override
    public void store(Connection con) throws SQLException {
        // MERGE with KEY (ID) updates the row with this ID, or inserts it when there is none, so a
        // record is saved the same way whether it is new or changed.
        try (PreparedStatement stmt = con.prepareStatement("MERGE INTO WEBCENTER.WC_SSO_INSTANCE (ID, TYPE_CLASS, NAME,"
                + " PRIORITY, ENABLED, LISTED, BYPASS, ALLOW, ADDRESSES, CONFIG) KEY (ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            stmt.setString(1, id);
            stmt.setString(2, typeClass);
            stmt.setString(3, name);
            stmt.setInt(4, priority);
            stmt.setBoolean(5, enabled);
            stmt.setBoolean(6, listed);
            stmt.setBoolean(7, bypass);
            stmt.setBoolean(8, allow);
            stmt.setString(9, addresses);
            stmt.setBytes(10, config);
            stmt.executeUpdate();
        }
    }

    @Override
    public RecordSql.Record fetch(Connection con) throws SQLException {
        try (PreparedStatement stmt = con.prepareStatement(COLUMNS + " WHERE ID = ?")) {
            stmt.setString(1, id);
            try (ResultSet rs = stmt.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("No single sign-on instance " + id);
                }
                return read(rs);
            }
        }
    }

    /**
     * @return whether the instance serves requests that came in on the local address
     */
    boolean allowsAddress(String localAddress) {
        // A null or blank list serves every address. Otherwise the list is split on commas with
        // any spaces around them and matched exactly, so " a1 , a2" accepts "a2" but not "a" or
        // "A2".
        return addresses == null || addresses.trim().isEmpty()
                || Arrays.asList(addresses.trim().split("\\s*,\\s*")).contains(localAddress);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getTypeClass() {
        return typeClass;
    }

    public void setTypeClass(String typeClass) {
        this.typeClass = typeClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** @param listed whether the login page offers the instance */
    public void setListed(boolean listed) {
        this.listed = listed;
    }

    /** @return whether a login round goes on to the next instance after this one */
    public boolean isBypass() {
        return bypass;
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public byte[] getConfig() {
        // Copies on the way out and, in setConfig, on the way in, so changing a caller's array
        // never changes the stored settings.
        return config == null ? null : config.clone();
    }

    public void setConfig(byte[] config) {
        this.config = config == null ? null : config.clone();
    }
}
