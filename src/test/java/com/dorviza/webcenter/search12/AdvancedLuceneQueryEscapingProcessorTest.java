package com.dorviza.webcenter.search12;

import static com.dorviza.webcenter.search12.AdvancedLuceneQueryEscapingProcessor.applyEmptyKeyword;
import static com.dorviza.webcenter.search12.AdvancedLuceneQueryEscapingProcessor.applyEscapeMagic;
import static com.dorviza.webcenter.search12.AdvancedLuceneQueryEscapingProcessor.detectEmptyKeyword;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdvancedLuceneQueryEscapingProcessorTest {

    @Test
    public void emptyStandsAloneOutsideQuotesInCapitals() {
        String marked = detectEmptyKeyword("(EMPTY) OR EMPTYX OR \"EMPTY\" OR empty");
        assertEquals("( #>>#empty#<<# ) OR EMPTYX OR \"EMPTY\" OR empty", marked);
        assertEquals("( $has:(all -db_dueDate) ) || emptyx || \"empty\" || empty",
                applyEmptyKeyword(applyEscapeMagic(marked, false), "db_dueDate", "$has"));
    }

    @Test
    public void operatorsBecomeLuceneOperatorsOutsideQuotesAndAllIsLowercased() {
        assertEquals("foo && (bar || NOT baz)", applyEscapeMagic("  Foo  AND (Bar OR  NOT Baz)", false));
        assertEquals("NOT knot && nothing", applyEscapeMagic("NOT Knot AND Nothing", false));
        assertEquals("\"exact and phrase\" || x", applyEscapeMagic("\"Exact AND Phrase\" OR X", false));
        // an unterminated quote runs to the end
        assertEquals("x || \"open and y", applyEscapeMagic("X OR \"Open AND Y", false));
    }

    @Test
    public void exactValuesEscapeSpacesAndSpecialCharacters() {
        assertEquals("brochure\\ proof\\:\\ a\\-1 && (b || c)", applyEscapeMagic("Brochure Proof: A-1 AND (B OR C)", true));
        // a text without an unescaped space is only lowercased
        assertEquals("brochure\\ proof:a-1", applyEscapeMagic("Brochure\\ Proof:A-1", true));
        assertEquals("\\ ", applyEscapeMagic(" ", true));
    }
}
