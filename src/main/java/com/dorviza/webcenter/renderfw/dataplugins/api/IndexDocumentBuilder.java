/*
 * Collects Lucene fields into one Document for an item: crawl loaders call the put methods in any
 * order, add the id with setID, then hand the result to the index with generateLuceneDocument. The
 * suffixes keep each Lucene field type under its own name, so one field can be searched, sorted,
 * faceted and shown; DPIndexDocumentResults reads back the stored copies.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.renderfw.engine.lucene.SearchEngineLucene;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.util.BytesRef;

/**
 * Builds an item's index document. Each kind of field has its own name in the index, after the
 * field's: exact values (indexed lowercased, stored as given) under the name, words under name$t,
 * sort values under name$sort, numbers under name$num, dates to sort by under name$date and facet
 * values under name$facet. Every value is also stored, and the field HAS_VALUE_FIELD holds "all"
 * and the name of every field given a value.
 */
public class IndexDocumentBuilder {

    public static final String HAS_VALUE_FIELD = "$has";

    private final Document document = new Document();
    /**
     * Remembers which names are already marked, so each is written to HAS_VALUE_FIELD once however
     * many values it gets.
     */
    private final Set<String> hasValue = new HashSet<>();
    private final boolean markValues;

    /**
     * @param markValues whether HAS_VALUE_FIELD is written
     */
    public IndexDocumentBuilder(boolean markValues) {
        this.markValues = markValues;
        mark("all");
    }

    private void mark(String field) {
        // Sort, date and facet puts never call this, so a field given only those has no mark.
        if (markValues && hasValue.add(field)) {
            document.add(new StringField(HAS_VALUE_FIELD, field, Store.NO));
        }
    }

    public void setID(String typedId) {
        document.add(new StringField(SearchEngineLucene.ID_FIELD, typedId, Store.YES));
    }

    public void putSearchingInformationNonTokenized(String field, String value) {
        if (value != null) {
            // Matching ignores case while display keeps it: "Alpha" is indexed as "alpha" and
            // stored as "Alpha" under the same name.
            document.add(new StringField(field, value.toLowerCase(Locale.ROOT), Store.NO));
            document.add(new StoredField(field, value));
            mark(field);
        }
    }

    public void putSearchingInformationTokenized(String field, String value) {
        if (value != null) {
            document.add(new TextField(field + "$t", value, Store.YES));
            mark(field);
        }
    }

    public void putSortingInformationString(String field, String value) {
        if (value != null) {
            // Lowercased so sorting ignores case; it is doc values only, so it is neither searched
            // nor shown.
            document.add(new SortedSetDocValuesField(field + "$sort", new BytesRef(value.toLowerCase(Locale.ROOT))));
        }
    }

    public void putSortingInformationDateTimeLong(String field, long value) {
        document.add(new SortedNumericDocValuesField(field + "$date", value));
    }

    public void putSearchInformationNumericLong(String field, long value) {
        // LongPoint serves range queries but is not stored, so a StoredField under the same name
        // carries the value back for display.
        document.add(new LongPoint(field + "$num", value));
        document.add(new StoredField(field + "$num", value));
        mark(field);
    }

    public void putFacetInformationString(String field, String value) {
        if (value != null) {
            // Kept in its given case, unlike the indexed exact form and the sort form.
            document.add(new SortedSetDocValuesField(field + "$facet", new BytesRef(value)));
            document.add(new StoredField(field + "$facet", value));
        }
    }

    /** A facet value kept in its own case, such as a status. */
    public void putFacetInformationStringPartiallyCaseSensitive(String field, String value) {
        putFacetInformationString(field, value);
    }

    public void putFacetInformationUserOrGroup_User(String field, String userId) {
        // The user_ and group_ prefixes keep a user and a group with the same id apart in one
        // facet field.
        putFacetInformationString(field, "user_" + userId);
    }

    public void putFacetInformationUserOrGroup_Group(String field, String groupId) {
        putFacetInformationString(field, "group_" + groupId);
    }

    /** @return the document; what is put into the builder later still goes into it */
    public IndexableItem generateLuceneDocument() {
        return new IndexableItem(document);
    }
}
