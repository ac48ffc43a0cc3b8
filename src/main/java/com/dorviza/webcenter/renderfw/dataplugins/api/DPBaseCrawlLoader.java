/*
 * Gives crawl loaders no-op batch hooks and helpers that write common values into an
 * IndexDocumentBuilder, each putting one value under several kinds of the same field name so it
 * can be searched, sorted or faceted. endBatch always runs clearCaches, so a subclass that caches
 * per batch only needs to override clearCaches.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * What the crawl loaders share: the batch, and how common information goes into a document.
 */
public abstract class DPBaseCrawlLoader implements DPCrawlLoader {

    protected static final Logger log = LogMgr.getLogger(DPBaseCrawlLoader.class);

    @Override
    public void startBatch(Collection<String> ids) {
    }

    @Override
    public void endBatch() {
        clearCaches();
    }

    /** Drops what the batch loaded. */
    protected void clearCaches() {
    }

    /** Puts the facet "company id,location id" (noloc without a location) of a user with a company. */
    protected void putUserLocation(IndexDocumentBuilder doc, String field, Company company, Location location) {
        // Nothing is put without a company; company C gives "C,noloc" without a location and "C,L"
        // with location L.
        if (company != null) {
            doc.putFacetInformationString(field, company.getObjectID() + "," + (location == null ? "noloc" : location.getObjectID()));
        }
    }

    /** Puts each "reason @ note" line as words and as a facet. */
    protected void storeReasonsForRejection(IndexDocumentBuilder doc, String reasons, String field) {
        if (StringUtils.checkForValue(reasons)) {
            // Each line is its own value, so two lines give two word entries and two facet values.
            for (String reason : reasons.split("\n")) {
                doc.putSearchingInformationTokenized(field, reason);
                doc.putFacetInformationString(field, reason);
            }
        }
    }

    /**
     * One status becomes an exact value, a sort value and a facet value under the same field.
     */
    protected void putDocApprovalStatus(IndexDocumentBuilder doc, String status, String field) {
        doc.putSearchingInformationNonTokenized(field, status);
        doc.putSortingInformationString(field, status);
        doc.putFacetInformationString(field, status);
    }

    protected void storeStartDate(String prefix, IndexDocumentBuilder doc, Timestamp date) {
        storeDate(doc, prefix + "db_startDate", date);
    }

    protected void storeDueDate(String prefix, IndexDocumentBuilder doc, Timestamp date) {
        storeDate(doc, prefix + "db_dueDate", date);
    }

    /** Puts the start date and the milliseconds the object took, under the duration's kind. */
    protected void storeObjectDuration(String prefix, IndexDocumentBuilder doc, Optional<Duration> duration) {
        // Prefix p and a kind K give the number field pK$num beside pdb_startDate.
        duration.ifPresent(d -> {
            storeStartDate(prefix, doc, d.getStart());
            doc.putSearchInformationNumericLong(prefix + d.getKind(), d.getMillis());
        });
    }

    /** Puts the due date and, once it is past, the milliseconds past it. */
    protected void storeObjectDurationOverdue(String prefix, IndexDocumentBuilder doc, Optional<Duration> duration) {
        duration.ifPresent(d -> {
            storeDueDate(prefix, doc, d.getStart());
            // Zero or negative milliseconds put only the due date, which is the duration's start.
            if (d.getMillis() > 0) {
                doc.putSearchInformationNumericLong(prefix + d.getKind(), d.getMillis());
            }
        });
    }

    private static void storeDate(IndexDocumentBuilder doc, String field, Timestamp date) {
        // A null date puts nothing; otherwise its epoch milliseconds go in as a number to search
        // and as a date to sort by.
        if (date != null) {
            doc.putSearchInformationNumericLong(field, date.getTime());
            doc.putSortingInformationDateTimeLong(field, date.getTime());
        }
    }

    /** Puts the attribute's values, under db_attr_ and the attribute's id, as a value and as words. */
    protected void storeAttributes(IndexDocumentBuilder doc, DocVerAttrValue value, AppContext ctx) throws Exception {
        if (!value.isEmptyValue(true)) {
            String field = "db_attr_" + value.getAttributeID();
            // The exact and sort forms join several values with " | ", the words form with a
            // space: values a and b give "a | b" and "a b".
            doc.putSearchingInformationNonTokenized(field, value.getValueAsString(true, " | "));
            doc.putSearchingInformationTokenized(field, value.getValueAsString(true, " "));
            doc.putSortingInformationString(field, value.getValueAsString(true, " | "));
        }
    }
}
