/*
 * A stateless bean with bean-managed transactions that reports which temporary link kinds are
 * enabled and records new link tokens. getConfig reads two profile default keys, and any value
 * other than exactly true leaves that kind off. generateTemplinkdataForDocVersion stores a random
 * token with the version, kind, origin and an expiry a week ahead, then returns the same values
 * for building addresses with TempDownloadConstants.
 */
package com.dorviza.webcenter.document;

import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.EjbSetup;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Temporary links to a document version's file and thumbnail, for those who cannot sign in: each
 * is a token that stays valid for a week.
 */
@TransactionManagement(TransactionManagementType.BEAN)
@Stateless(name = "DocumentDownloadLinkBean")
@LocalBean
public class DocumentDownloadLinkBean {

    /** Profile defaults that allow the links ("true"). */
    public static final String DOWNLOAD_LINK_KEY = "WC_TEMP_DOWNLOAD_LINK_ALLOWED";
    public static final String THUMBNAIL_LINK_KEY = "WC_TEMP_THUMBNAIL_LINK_ALLOWED";

    /**
     * Seven days in milliseconds: 604800000.
     */
    private static final long VALIDITY_MS = TimeUnit.DAYS.toMillis(7);

    protected EjbSetup _setupUtil = new EjbSetup();

    /** Which links are allowed. */
    public static class Config {

        private final boolean downloadLinkAllowed;
        private final boolean thumbnailLinkAllowed;

        Config(boolean downloadLinkAllowed, boolean thumbnailLinkAllowed) {
            this.downloadLinkAllowed = downloadLinkAllowed;
            this.thumbnailLinkAllowed = thumbnailLinkAllowed;
        }

        public boolean isDownloadLinkAllowed() {
            return downloadLinkAllowed;
        }

        public boolean isThumbnailLinkAllowed() {
            return thumbnailLinkAllowed;
        }
    }

    public Config getConfig() {
        return _setupUtil.withContext(ctx -> {
            ProfileDefaultDB db = new ProfileDefaultDB();
            // Each flag is on only for the exact, case-sensitive string true.
            return new Config("true".equals(db.loadKey(ctx, DOWNLOAD_LINK_KEY)), "true".equals(db.loadKey(ctx, THUMBNAIL_LINK_KEY)));
        });
    }

    /**
     * Records a new link of the kind ("download", "thumbnail") to the version.
     *
     * @return the link: its expiry time, token, version, kind and origin
     */
    public Tuple5<Long, String, String, String, Object> generateTemplinkdataForDocVersion(DocVersion docVersion, String origin, String kind) {
        // The expiry is computed once, so the stored and returned times agree; a call at t ms
        // expires at t + 604800000.
        long expires = System.currentTimeMillis() + VALIDITY_MS;
        // A fresh random UUID string per call, so each link gets its own token.
        String token = UUID.randomUUID().toString();
        _setupUtil.withContextNoReturn(ctx -> {
            try (PreparedStatement stmt = ctx.getConnection().prepareStatement("INSERT INTO WEBCENTER.WC_TEMP_DOWNLOAD_LINK"
                    + " (TOKEN, DOCVERSION_ID, LINK_KIND, ORIGIN, EXPIRES) VALUES (?, ?, ?, ?, ?)")) {
                stmt.setString(1, token);
                stmt.setString(2, docVersion.getObjectID());
                stmt.setString(3, kind);
                stmt.setString(4, origin);
                stmt.setTimestamp(5, new Timestamp(expires));
                stmt.executeUpdate();
            }
        });
        // The tuple holds expiry, token, version id, kind and origin, in that order.
        return new Tuple5<>(expires, token, docVersion.getObjectID(), kind, origin);
    }
}
