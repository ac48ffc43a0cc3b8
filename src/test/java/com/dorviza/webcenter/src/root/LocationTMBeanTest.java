/*
 * Tests LocationTM with locations saved under one fixed company ID. It covers the save, find and
 * delete cycle with its session and permission checks, and reindexing of projects in the search
 * crawl when a location changes. It also covers listing locations changed since a time according
 * to each user's visibility, listing the users of a location, and merging locations into a target.
 * Users, projects and visibility rows are inserted straight through SQL. The admin and user
 * sessions are opened once in boot, and the reindex test polls the crawl through
 * CrawlSingletonTest.await instead of reading the index at once.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.TestServer;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.search12.CrawlSingletonTest;
import com.dorviza.webcenter.src.search.CrawlSingletonTM;
import com.dorviza.webcenter.src.root.view.LocationView;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.dorviza.webcenter.TestServer.assertRefused;
import static com.dorviza.webcenter.TestServer.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LocationTMBeanTest {

    /**
     * Company of every location saved here; name lookups and visibility rows refer to it.
     */
    private static final String COMPANY = "00001_0000000041";

    private static TestServer server;
    private static LocationTM bean;
    private static String admin;
    private static String user;

    @BeforeClass
    public static void boot() throws Exception {
        server = TestServer.start();
        bean = server.bean("LocationTM", LocationTM.class);
        admin = TestServer.session(TestServer.ADMIN);
        user = TestServer.session(TestServer.USER);
    }

    @AfterClass
    public static void stop() {
        server.close();
    }

    /**
     * Saves a new location as admin and keeps only its generated ID for later lookups.
     */
    private static String save(String name) {
        Location location = new Location();
        location.setName(name);
        location.setCompanyID(COMPANY);
        return bean.save(admin, location).getObjectID();
    }

    /**
     * Collects one chosen value per item into a set, so comparisons ignore order and duplicates.
     */
    private static <T> Set<String> ids(List<T> list, Function<T, String> id) {
        return list.stream().map(id).collect(Collectors.toSet());
    }

    @Test
    public void savesFindsUpdatesAndDeletes() {
        String plant = save("Plant");
        String office = save("Office");
        Location found = bean.findById(admin, plant);
        assertEquals("Plant", found.getName());
        // findByIdLocal takes no session, unlike the other lookups.
        assertEquals(office, bean.findByIdLocal(office).getObjectID());
        assertEquals(office, bean.findByNameAndCompany(admin, "Office", COMPANY).getObjectID());
        LocationView view = bean.loadLocationView(admin, plant);
        assertEquals(COMPANY, view.getCompanyID());

        found.setName("Main plant");
        bean.save(admin, found);
        assertEquals("Main plant", bean.findById(admin, plant).getName());
        // After the rename the old name no longer finds the location.
        assertNull(bean.findByNameAndCompany(admin, "Plant", COMPANY));

        bean.markAsDeleted(admin, office);
        assertNull(bean.findById(admin, office));
        // A deleted location also gives null from loadLocationView and from the name lookup.
        assertNull(bean.loadLocationView(admin, office));
        assertNull(bean.findByNameAndCompany(admin, "Office", COMPANY));

        Location fresh = new Location();
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.save("", fresh));
        assertRefused("PERMISSION_DENIED", () -> bean.save(user, fresh));
        // A plain user may save neither a new nor an existing location, yet can still read one, as
        // the last check shows.
        assertRefused("PERMISSION_DENIED", () -> bean.save(user, found));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.markAsDeleted("", plant));
        assertRefused("PERMISSION_DENIED", () -> bean.markAsDeleted(user, plant));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.findById("", plant));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.loadLocationView("unknown-session", plant));
        assertEquals("Main plant", bean.findById(user, plant).getName());
    }

    @Test
    public void reindexesTheProjectsOfAnUpdatedOrDeletedLocation() throws Exception {
        Location updated = bean.findById(admin, save("Dock"));
        String deleted = save("Yard");
        // Links project 81 to the location that will be updated and project 82 to the one that
        // will be deleted.
        sql("INSERT INTO WEBCENTER.WC_PROJECT (OBJECT_ID, NAME, LOCATION_ID) VALUES"
                + " ('00001_0000000081', 'Crate', ?), ('00001_0000000082', 'Pallet', ?)", updated.getObjectID(), deleted);
        // A forced recrawl first fills the index with the current project names.
        server.bean("CrawlSingletonTM", CrawlSingletonTM.class).forceRecrawl(admin, EnumSet.of(CrawlInformationTypeEnum.PROJECTS));
        awaitProjectNames("Crate", "Pallet");
        // Renames every project in the database only; the index keeps the old names until a
        // location change reindexes them.
        sql("UPDATE WEBCENTER.WC_PROJECT SET NAME = CONCAT(NAME, ' 2')");
        bean.save(admin, updated);
        // Saving the first location reindexes only Crate, so Pallet keeps its indexed old name
        // although its row already reads Pallet 2.
        awaitProjectNames("Crate 2", "Pallet");
        bean.markAsDeleted(admin, deleted);
        // Deleting the second location then reindexes Pallet as well.
        awaitProjectNames("Crate 2", "Pallet 2");
    }

    private static void awaitProjectNames(String crate, String pallet) throws Exception {
        // Waits until both project documents, keyed by crawl type and project ID, carry the
        // expected db_name values.
        CrawlSingletonTest.await("projects", docs -> docs.containsKey("PROJECTS:00001_0000000081") && docs.containsKey("PROJECTS:00001_0000000082")
                && crate.equals(docs.get("PROJECTS:00001_0000000081").get("db_name"))
                && pallet.equals(docs.get("PROJECTS:00001_0000000082").get("db_name")));
    }

    @Test
    public void listsChangedLocationsByVisibility() throws Exception {
        long since = System.currentTimeMillis();
        // Sleeps briefly so that the saves below get a later modification time than since, even on
        // a coarse clock.
        Thread.sleep(5);
        String linked = save("Linked");
        String other = save("Other");
        // Three users: one with no rights who is linked to one location through a visibility row,
        // one manager and one project creator.
        sql("INSERT INTO WEBCENTER.WC_USER (OBJECT_ID, USER_NAME, IS_MGR, IS_PROJECT_CREATOR) VALUES"
                + " ('00001_0000000051', 'linked', FALSE, FALSE), ('00001_0000000052', 'mgr', TRUE, FALSE), ('00001_0000000053', 'creator', FALSE, TRUE)");
        sql("INSERT INTO WEBCENTER.WC_MGR_COMPANY_VIS (USER_ID, COMPANY_ID, LOCATION_ID) VALUES ('00001_0000000051', ?, ?)", COMPANY, linked);
        Set<String> both = new HashSet<>(Arrays.asList(linked, other));
        assertEquals(both, ids(bean.getLocationListModifiedSince(admin, since), Location::getObjectID));
        // The linked user sees only the location tied to them in WC_MGR_COMPANY_VIS, while the
        // manager and the creator see both.
        assertEquals(Set.of(linked), ids(bean.getLocationListModifiedSince(TestServer.session("00001_0000000051"), since), Location::getObjectID));
        assertEquals(both, ids(bean.getLocationListModifiedSince(TestServer.session("00001_0000000052"), since), Location::getObjectID));
        assertEquals(both, ids(bean.getLocationListModifiedSince(TestServer.session("00001_0000000053"), since), Location::getObjectID));
        // The plain user sees none and gets an empty list, whereas a time in the future gives null
        // for the admin.
        assertEquals(0, bean.getLocationListModifiedSince(user, since).size());
        assertNull(bean.getLocationListModifiedSince(admin, System.currentTimeMillis() + 60000));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.getLocationListModifiedSince("unknown-session", since));
    }

    @Test
    public void listsTheUsersOfALocation() throws Exception {
        String location = save("Warehouse");
        // bob is inactive but a project creator, and ann is active; both belong to the location.
        sql("INSERT INTO WEBCENTER.WC_USER (OBJECT_ID, USER_NAME, ACTIVE, IS_PROJECT_CREATOR, LOCATION_ID) VALUES"
                + " ('00001_0000000061', 'bob', FALSE, TRUE, ?), ('00001_0000000062', 'ann', TRUE, FALSE, ?)", location, location);
        assertEquals(Set.of("ann", "bob"), ids(bean.getAssociatedUsersList(admin, location, null, false), User::getName));
        // Called with bob's session and the last argument true, only the active ann is listed.
        assertEquals(Set.of("ann"), ids(bean.getAssociatedUsersList(TestServer.session("00001_0000000061"), location, null, true),
                User::getName));
        // A location with no users gives null, not an empty list.
        assertNull(bean.getAssociatedUsersList(admin, save("Empty"), null, false));
        assertRefused("PERMISSION_DENIED", () -> bean.getAssociatedUsersList(user, location, null, false));
        assertRefused("INVALIDPARAMETER_TAG", () -> bean.getAssociatedUsersList("", location, null, false));
    }

    @Test
    public void mergesLocationsIntoTheTarget() throws Exception {
        String target = save("Target");
        String first = save("First");
        String second = save("Second");
        sql("INSERT INTO WEBCENTER.WC_USER (OBJECT_ID, USER_NAME, LOCATION_ID) VALUES ('00001_0000000071', 'carl', ?)", first);
        sql("INSERT INTO WEBCENTER.WC_PROJECT (OBJECT_ID, NAME, LOCATION_ID) VALUES ('00001_0000000072', 'Label', ?)", second);
        // carl belongs to the first location, Label to the second, and carl's visibility row
        // points at the first.
        sql("INSERT INTO WEBCENTER.WC_MGR_COMPANY_VIS (USER_ID, COMPANY_ID, LOCATION_ID) VALUES ('00001_0000000071', ?, ?)", COMPANY, first);
        assertRefused("PERMISSION_DENIED", () -> bean.mergeLocations(user, target, List.of(first)));

        // The list includes the target itself and a malformed ID, and the merge still completes
        // without failing.
        bean.mergeLocations(admin, target, Arrays.asList(first, target, "not-an-id", second));
        assertNull(bean.findById(admin, first));
        assertNull(bean.findById(admin, second));
        assertEquals("Target", bean.findById(admin, target).getName());
        // Users, projects and visibility rows that pointed at the merged locations now point at
        // the target.
        assertEquals(target, TestServer.query("SELECT LOCATION_ID FROM WEBCENTER.WC_USER WHERE OBJECT_ID = '00001_0000000071'"));
        assertEquals(target, TestServer.query("SELECT LOCATION_ID FROM WEBCENTER.WC_PROJECT WHERE OBJECT_ID = '00001_0000000072'"));
        assertEquals(target, TestServer.query("SELECT LOCATION_ID FROM WEBCENTER.WC_MGR_COMPANY_VIS WHERE USER_ID = '00001_0000000071'"));
    }
}
