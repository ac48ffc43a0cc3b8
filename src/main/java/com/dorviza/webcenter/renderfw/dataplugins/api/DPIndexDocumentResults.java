/*
 * Serves search results from freshly built index documents: load runs the crawl loader over the
 * result ids and keeps each Document in a Loaded object, which callers pass back as bulkData to
 * the permission, row and XML methods. Those methods only read that map, so load must have run for
 * the same ids first, and an id with no document is never shown.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.webcenter.renderfw.displaydata.general.GlobalSystemListDbData;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.renderfw.engine.lucene.SearchEngineLucene;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.lucene.document.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Shows results from the documents that the plugin's crawl loader builds for them, as the index
 * holds them: a cell holds the stored values of its field (words, else facet values, else exact
 * values, else numbers), and the view fields (db_viewable_*) decide who may see the item.
 */
class DPIndexDocumentResults implements DPResultLoader, DPResultFormatter, DPXmlDumpFormatter, DPXmlDumpFormatterExtended {

    /**
     * Suffixes tried in order for a cell, matching IndexDocumentBuilder's names: words, facet,
     * exact value with no suffix, then number.
     */
    private static final String[] CELL_KINDS = { "$t", "$facet", "", "$num" };

    private final DPCrawlLoader crawlLoader;

    DPIndexDocumentResults(DPCrawlLoader crawlLoader) {
        this.crawlLoader = crawlLoader;
    }

    /** The loaded documents of one kind (absent: not to be shown), with who searched and the fields shown. */
    private static final class Loaded {
        /**
         * Keyed by result id; ids whose item loaded as null are absent.
         */
        final Map<String, Document> documents = new HashMap<>();
        final SearchUser user;
        final List<SearchField> fields;

        Loaded(SearchUser user, List<SearchField> fields) {
            this.user = user;
            this.fields = fields;
        }
    }

    @Override
    public Object load(AppContext ctx, String userSessionId, String userID, SearchUser searchuser, List<SearchField> fields, Set<String> ids,
            GlobalSystemListDbData globallistdata, CrawlInformationTypeEnum type, boolean doFullXmlDump, boolean extended,
            SearchTimingInfo timings, Map<String, String> context) throws IOException, SQLException {
        timings.startTimer("load " + type);
        Loaded loaded = new Loaded(searchuser, fields);
        // startBatch comes before any load and endBatch runs in finally, so the loader's batch
        // caches are cleared even if a load throws.
        crawlLoader.startBatch(ids);
        try {
            for (String id : ids) {
                IndexableItem item = crawlLoader.loadDocumentData(type, ctx, id);
                // A null item means the crawl loader would not index it, so it is left out and
                // later counts as not viewable.
                if (item != null) {
                    loaded.documents.put(id, item.getDocument());
                }
            }
        } catch (IOException | SQLException | RuntimeException e) {
            // The declared exceptions and unchecked ones pass through unchanged; any other checked
            // exception from the loader is wrapped in an IOException to fit the signature.
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot load the " + type + " results", e);
        } finally {
            crawlLoader.endBatch();
        }
        timings.stopTimer("load " + type);
        return loaded;
    }

    @Override
    public List<Pair<CrawlInformationTypeEnum, String>> getExtendedIds(String id, Object bulkData, CrawlInformationTypeEnum type) {
        return null;
    }

    /**
     * The administrator may see everything; a user named restricted nothing; else a user named, or a
     * member of a group named (also as project manager group), may.
     */
    @Override
    public boolean hasViewPermission(String id, Object bulkData, CrawlInformationTypeEnum type, CrawlInformationTypeEnum mainType,
            boolean extendedGranted) {
        Loaded loaded = (Loaded) bulkData;
        Document doc = loaded.documents.get(id);
        // An id not loaded, or loaded as null, is never visible, even to the administrator.
        if (doc == null) {
            return false;
        }
        SearchUser user = loaded.user;
        String userId = user.getUserId();
        // Checked first, so the administrator and extended access skip the restricted list.
        if (user.isAdmin() || extendedGranted) {
            return true;
        }
        // Restriction beats every grant: a user who is both restricted and named as a viewer is
        // refused.
        if (Arrays.asList(doc.getValues("db_viewable_restricted")).contains(userId)) {
            return false;
        }
        if (Arrays.asList(doc.getValues("db_viewable_user")).contains(userId)) {
            return true;
        }
        // Plain and project manager groups are pooled; any group of the user found among them
        // grants the view.
        List<String> groups = new ArrayList<>(Arrays.asList(doc.getValues("db_viewable_group")));
        groups.addAll(Arrays.asList(doc.getValues("db_viewable_pmgroup")));
        for (Group group : user.getGroups()) {
            if (groups.contains(group.getObjectID())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean fillRowCells(String id, ValueData row, Object bulkData, CrawlInformationTypeEnum type, CrawlInformationTypeEnum mainType,
            int indexInRow) {
        Loaded loaded = (Loaded) bulkData;
        Document doc = loaded.documents.get(id);
        if (doc == null) {
            return false;
        }
        for (SearchField field : loaded.fields) {
            String value = cell(doc, field.getFieldId());
            if (value != null) {
                row.setValue(field.getFieldId(), value);
            }
        }
        return true;
    }

    /** @return the stored values of the field's first kind that has any, joined by ", "; null when none has */
    private static String cell(Document doc, String fieldId) {
        for (String kind : CELL_KINDS) {
            // Only stored fields count: the lowercased exact copy and the LongPoint are not
            // stored, so an exact value shows as given and a number via its StoredField's value.
            List<String> values = Arrays.stream(doc.getFields(fieldId + kind)).filter(v -> v.fieldType().stored())
                    .map(v -> v.numericValue() != null ? v.numericValue().toString() : v.stringValue()).collect(Collectors.toList());
            if (!values.isEmpty()) {
                // For a field with words "Alpha" and exact value "Alpha" the words kind wins; two
                // stored values "a" and "b" give "a, b".
                return String.join(", ", values);
            }
        }
        return null;
    }

    /**
     * @return the results that are loaded and that the user may see, in the given order, as XML (an "item" per result, with
     *         its id and its shown fields), and the pairs of id and typed id
     */
    @Override
    public Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> formatSDKSearchResults(List<String> ids, Object bulkData,
            DPXmlDumpFormatterExtended extendedFormatter, Object extendedBulkData) {
        Loaded loaded = (Loaded) bulkData;
        Element results = new Element("searchresults");
        List<Pair<String, String>> items = new ArrayList<>();
        for (String id : ids) {
            Document doc = loaded.documents.get(id);
            // The permission check also guards the use of doc below, since it returns false for an
            // id with no document.
            if (hasViewPermission(id, loaded, null, null, false)) {
                Element item = new Element("item").setAttribute("id", id);
                for (SearchField field : loaded.fields) {
                    String value = cell(doc, field.getFieldId());
                    if (value != null) {
                        item.addContent(new Element("field").setAttribute("name", field.getFieldId()).setText(value));
                    }
                }
                results.addContent(item);
                // The second value is the stored typed id that setID wrote, paired with the plain
                // result id.
                items.add(new Pair<>(id, doc.get(SearchEngineLucene.ID_FIELD)));
            }
        }
        // Ids the user may not see are dropped, so the XML and the pair list can be shorter than
        // ids but keep its order.
        return new Triplet<>(SearchResultsData.SDKReturnType.XML, new XMLOutputter().outputString(results), items);
    }
}
