/*
 * Holds the seats for each feature name, read by name with 0 for a feature that was not granted.
 * The instance methods answer from that map. The static checks fetch a fresh manager from
 * LicenseFactory, and so ask the licence server, on every call.
 */
package com.dorviza.webcenter.license;

import com.dorviza.webcenter.exceptions.NoLicenseException;
import com.dorviza.webcenter.exceptions.NotLicensedException;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The licences the licence server granted this server: for each licensed feature, its number of
 * seats.
 */
public class LicenseMgr implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Users who may each log in. */
    public static final String NAMED_USERS = "NAMED_USERS";
    /** Users logged in at the same time, counted at login. */
    public static final String CONCURRENT_USERS = "CONCURRENT_USERS";
    public static final String SSO_ADVANCED = "SSO_ADVANCED";
    /** Users with general access. */
    public static final String GA_USERS = "GA_USERS";
    public static final String BASIC_TASKS = "BASIC_TASKS";
    public static final String ADVANCED_TASKS = "ADVANCED_TASKS";

    private final Map<String, Integer> seats;

    LicenseMgr(Map<String, Integer> seats) {
        // The TreeMap copy means later changes to the caller's map do not show here, and toXml
        // lists the features sorted by name.
        this.seats = new TreeMap<>(seats);
    }

    private int seats(String feature) {
        return seats.getOrDefault(feature, 0);
    }

    public static boolean hasSSOAdvancedLicense() {
        return LicenseFactory.createLicenseMgr().seats(SSO_ADVANCED) > 0;
    }

    public static boolean hasCountedLicenses() {
        return LicenseFactory.createLicenseMgr().seats(CONCURRENT_USERS) > 0;
    }

    /** @return the number of users the licences let work */
    public int potentialNumberOfUsers() {
        return seats(NAMED_USERS) + seats(CONCURRENT_USERS);
    }

    public boolean userWithGAPossible() {
        return seats(GA_USERS) > 0;
    }

    public boolean hasTaskLicense(boolean basic) {
        // Advanced task seats cover both kinds of task; basic seats count only when basic is true.
        return seats(ADVANCED_TASKS) > 0 || (basic && seats(BASIC_TASKS) > 0);
    }

    /**
     * Checks that one more user may log in.
     *
     * @param otherUsersLoggedIn the other users who have a session
     * @param amountOfDelegatorUsers the users the user acts for, who each take a counted licence
     * @throws NotLicensedException when the server holds no user licence
     * @throws NoLicenseException when the counted licences are all in use
     */
    public void checkLogin(int otherUsersLoggedIn, int amountOfDelegatorUsers) throws NotLicensedException {
        if (potentialNumberOfUsers() == 0) {
            throw new NotLicensedException("This server holds no user licence");
        }
        // Any named user seat skips the count. Otherwise the user, the others and the delegators
        // must all fit: with 5 concurrent seats and 4 others, a login with no delegator makes 5
        // and passes, while one with 1 delegator makes 6 and is refused.
        if (seats(NAMED_USERS) == 0 && otherUsersLoggedIn + 1 + amountOfDelegatorUsers > seats(CONCURRENT_USERS)) {
            throw new NoLicenseException("All " + seats(CONCURRENT_USERS) + " concurrent user licences are in use");
        }
    }

    /**
     * @param forSDK for the SDK: the licensed features without their seats
     */
    public String toXml(boolean forSDK) {
        // With forSDK false, one granted feature of 3 seats gives <licenses><license
        // feature="GA_USERS" seats="3"/></licenses>. With no seats granted the result is
        // <licenses></licenses>.
        StringBuilder xml = new StringBuilder("<licenses>");
        for (Map.Entry<String, Integer> license : seats.entrySet()) {
            xml.append("<license feature=\"").append(license.getKey()).append('"');
            if (!forSDK) {
                xml.append(" seats=\"").append(license.getValue()).append('"');
            }
            xml.append("/>");
        }
        return xml.append("</licenses>").toString();
    }
}
