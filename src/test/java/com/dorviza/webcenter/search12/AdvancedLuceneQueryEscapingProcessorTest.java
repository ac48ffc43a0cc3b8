/*
 * Exercises the three static steps that turn typed search text into Lucene query syntax.
 * detectEmptyKeyword marks a standalone EMPTY, applyEscapeMagic trims, lowercases and rewrites
 * AND/OR as && and || outside quotes, escaping exact values when its flag is true, and
 * applyEmptyKeyword replaces the marker with a clause on a has-value field for the field named.
 * They must be applied in that order, as every test does. The last test builds a small real index
 * and checks that each rewritten query finds exactly the documents expected.
 */
package com.dorviza.webcenter.search12;

import static com.dorviza.webcenter.search12.AdvancedLuceneQueryEscapingProcessor.applyEmptyKeyword;
import static com.dorviza.webcenter.search12.AdvancedLuceneQueryEscapingProcessor.applyEscapeMagic;
import static com.dorviza.webcenter.search12.AdvancedLuceneQueryEscapingProcessor.detectEmptyKeyword;
import static org.junit.Assert.assertEquals;

import com.dorviza.webcenter.renderfw.dataplugins.api.IndexDocumentBuilder;
import com.dorviza.webcenter.renderfw.engine.api.SearchEngineIndex;
import com.dorviza.webcenter.renderfw.engine.lucene.SearchEngineLucene;
import com.dorviza.webcenter.src.util.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.TreeSet;

import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.FSDirectory;
import org.junit.Test;

public class AdvancedLuceneQueryEscapingProcessorTest {

    @Test
    public void emptyStandsAloneOutsideQuotesInCapitals() {
        // Only the unquoted, whole, capitalised word is marked; EMPTYX, the quoted "EMPTY" and
        // lowercase empty are left alone, and spaces are added inside the parentheses around the
        // marker.
        String marked = detectEmptyKeyword("(EMPTY) OR EMPTYX OR \"EMPTY\" OR empty");
        assertEquals("( #>>#empty#<<# ) OR EMPTYX OR \"EMPTY\" OR empty", marked);
        // The marker becomes a clause on the given has-field that takes all documents and removes
        // those with the named field; the words left unmarked are only lowercased.
        assertEquals("( $has:(all -db_dueDate) ) || emptyx || \"empty\" || empty",
                applyEmptyKeyword(applyEscapeMagic(marked, false), "db_dueDate", "$has"));
    }

    @Test
    public void operatorsBecomeLuceneOperatorsOutsideQuotesAndAllIsLowercased() {
        // Runs of spaces collapse and the ends are trimmed; NOT stays uppercase as Lucene's own
        // operator while the other words are lowercased.
        assertEquals("foo && (bar || NOT baz)", applyEscapeMagic("  Foo  AND (Bar OR  NOT Baz)", false));
        // Operators are matched only as whole words, so Knot and Nothing are just lowercased.
        assertEquals("NOT knot && nothing", applyEscapeMagic("NOT Knot AND Nothing", false));
        // Inside quotes AND stays a lowercased word rather than becoming &&.
        assertEquals("\"exact and phrase\" || x", applyEscapeMagic("\"Exact AND Phrase\" OR X", false));
        // an unterminated quote runs to the end
        assertEquals("x || \"open and y", applyEscapeMagic("X OR \"Open AND Y", false));
    }

    @Test
    public void exactValuesEscapeSpacesAndSpecialCharacters() {
        // In exact mode the words between operators are joined with escaped spaces and the colon
        // and hyphen are escaped, while the parentheses and the operators keep their meaning.
        assertEquals("brochure\\ proof\\:\\ a\\-1 && (b || c)", applyEscapeMagic("Brochure Proof: A-1 AND (B OR C)", true));
        // a text without an unescaped space is only lowercased
        assertEquals("brochure\\ proof:a-1", applyEscapeMagic("Brochure\\ Proof:A-1", true));
        // A lone space is escaped rather than dropped, so the result is never empty for this
        // input.
        assertEquals("\\ ", applyEscapeMagic(" ", true));
    }

    /** The text typed for a field, rewritten as the search does, finds what it names in an index the crawl builds. */
    @Test
    public void rewrittenQueriesFindTheirDocumentsInTheIndex() throws Exception {
        // Points the data root at a new temporary directory under target, so each run starts from
        // an empty index.
        System.setProperty(AppConfig.DATA_ROOT_PROPERTY, Files.createTempDirectory(Paths.get("target"), "alq").toString());
        SearchEngineIndex index = SearchEngineLucene.getInstance().getSearchEngineIndex("alq");
        // The index is recreated and opened before the updates, and closed after them, so the
        // reader opened below sees all three documents.
        index.recreate();
        index.open();
        // Only approval 1 has a completed date, so EMPTY on that field can only match approvals 2
        // and 3.
        String[][] approvals = { { "1", "Brochure Proof: A-1", "2026-01-05 10:00:00" }, { "2", "Leaflet", null }, { "3", "Poster", null } };
        for (String[] approval : approvals) {
            IndexDocumentBuilder doc = new IndexDocumentBuilder(true);
            doc.setID("STAGEAPPROVER:" + approval[0]);
            // The name is stored non-tokenized and the parser below uses KeywordAnalyzer, so a
            // name is matched as one term.
            doc.putSearchingInformationNonTokenized("db_name", approval[1]);
            if (approval[2] != null) {
                doc.putSearchInformationNumericLong("db_completedDate", Timestamp.valueOf(approval[2]).getTime());
            }
            index.update("STAGEAPPROVER:" + approval[0], doc.generateLuceneDocument());
        }
        index.close();
        try (DirectoryReader reader = DirectoryReader.open(FSDirectory.open(new File(AppConfig.getInstance().getSearchIndexDir(), "alq").toPath()))) {
            IndexSearcher searcher = new IndexSearcher(reader);
            QueryParser parser = new QueryParser("db_name", new KeywordAnalyzer());
            // Each pair is typed text and the sorted ids it must find: "EMPTY AND NOT Leaflet"
            // keeps 2 and 3 for having no completed date, then drops 2, leaving 3; "(Leaflet OR
            // Poster) AND NOT EMPTY" finds nothing because both lack a completed date.
            String[][] queries = { { "Brochure Proof: A-1", "[STAGEAPPROVER:1]" }, { "EMPTY AND NOT Leaflet", "[STAGEAPPROVER:3]" },
                    { "(Leaflet OR Poster) AND NOT EMPTY", "[]" }, { "Leaflet OR \"Brochure Proof: A-1\"", "[STAGEAPPROVER:1, STAGEAPPROVER:2]" } };
            for (String[] query : queries) {
                // The same pipeline the search applies, in exact mode and with the has-value field
                // the documents were built with.
                String rewritten = applyEmptyKeyword(applyEscapeMagic(detectEmptyKeyword(query[0]), true), "db_completedDate",
                        IndexDocumentBuilder.HAS_VALUE_FIELD);
                TreeSet<String> found = new TreeSet<>();
                // Wrapping the rewritten text in db_name:( ) sends its bare terms to the name
                // field; ten hits is more than three documents can give.
                for (ScoreDoc hit : searcher.search(parser.parse("db_name:(" + rewritten + ")"), 10).scoreDocs) {
                    // A TreeSet sorts the ids, so its toString can be compared with the expected
                    // string.
                    found.add(searcher.storedFields().document(hit.doc).get(SearchEngineLucene.ID_FIELD));
                }
                // The message carries the rewritten text, so a failure shows what the query
                // became.
                assertEquals(query[0] + " as " + rewritten, query[1], found.toString());
            }
        }
    }
}
