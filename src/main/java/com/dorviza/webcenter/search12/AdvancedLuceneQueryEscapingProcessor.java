package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;

public class AdvancedLuceneQueryEscapingProcessor {

    private static final String NOTMARKER = "#{#!not!#}#";
    private static final String EMPTYKEYWORD = "EMPTY";
    private static final String EMPTYMARKER = "#>>#empty#<<#";
    
    /**
     * Replaces EMPTY outside quotes with a space-padded marker when it stands alone. A space, a
     * parenthesis or the piece edge must be on both sides. For example, "(EMPTY)" becomes "(
     * #>>#empty#<<# )", while "EMPTYX" is skipped. The match is case-sensitive.
     */
    public static String detectEmptyKeyword(String inputString) {
        return processLuceneQueryWithQuotesAndEscaping(inputString, new ProcessQueryCallback() {
            @Override
            public String processNonQuotedQueryPiece(String queryPiece) {

                int startIndex = 0;
                do {
                    startIndex = queryPiece.indexOf(EMPTYKEYWORD, startIndex);
                    if (startIndex >= 0) {
                        int afterIndex = startIndex+EMPTYKEYWORD.length();
                        String before = queryPiece.substring(0, startIndex);
                        String after = queryPiece.substring(afterIndex);
                        //character before
                        char beforechar = ' ';
                        if (startIndex > 0) {
                            beforechar = queryPiece.charAt(startIndex-1);
                        }
                        //character after
                        char afterchar = ' ';
                        if (afterIndex < queryPiece.length()) {
                            afterchar = queryPiece.charAt(afterIndex);
                        }
                        if ((beforechar == ' ' || beforechar == '(')
                            && (afterchar == ' ' || afterchar == ')')) {
                            // startIndex is not advanced here. The marker is lowercase, so the
                            // next search cannot match it again.
                            queryPiece = before+" "+EMPTYMARKER+" "+after;
                        } else {
                            //ignore
                            startIndex = afterIndex;
                        }
                    }
                } while (startIndex >= 0);

                return queryPiece;
            }
        });
    }

    public static String applyEmptyKeyword(String inputString, String fieldid, String hasValueFieldName) {
        //replace the empty marker with hasValueFieldName:(all -fieldid)
        return inputString.replace(EMPTYMARKER, hasValueFieldName+":(all -"+fieldid+")");
    }
    
    public static String applyEscapeMagic(String inputString, final boolean nontokenized) {
        if (nontokenized) {
            if (inputString.equals(" ")) {
                //query string in search model is ' ' string
                return "\\ ";
            }
            //test if it's an autofilled string with spacing
            if (!inputString.replace("\\\\", "").matches(".*[^\\\\] .*")) {
                //inputstring without double slashes (test whether there are still space between)
                //doesn't have non-escaped spaces
                return inputString.toLowerCase();
            }
        }
        //treat like normal search string
        inputString = inputString.trim();
        inputString = processLuceneQueryWithQuotesAndEscaping(inputString, new ProcessQueryCallback() {
            @Override
            public String processNonQuotedQueryPiece(String queryPiece) {
                if (nontokenized) {
                    queryPiece = SearchTextQueryLogic.escapeAdvancedCharacters(queryPiece, new String[]{" "}, false, true);
                    //special: escape all backslashes to correct it when moving the backslashes (in a moment)
                    queryPiece = queryPiece.replaceAll("\\\\(.)", "\\\\$1/");
                }
                //escape advanced operators - normalise preceding and trailing spaces
                String sp = " +";
                if (nontokenized) {
                    sp = "((\\\\ /)| )+";
                }
                queryPiece = queryPiece.replaceAll(sp+"\\&\\&", " &&");
                queryPiece = queryPiece.replaceAll("\\&\\&"+sp, "&& ");
                queryPiece = queryPiece.replaceAll(sp+"\\|\\|", " ||");
                queryPiece = queryPiece.replaceAll("\\|\\|"+sp, "|| ");
                queryPiece = queryPiece.replaceAll(sp+"\\(", " (");
                queryPiece = queryPiece.replaceAll("\\("+sp, "( ");
                queryPiece = queryPiece.replaceAll(sp+"\\)", " )");
                queryPiece = queryPiece.replaceAll("\\)"+sp, ") ");
                queryPiece = queryPiece.replaceAll(sp+"AND"+sp, " && ");
                queryPiece = queryPiece.replaceAll(sp+"OR"+sp, " || ");
                queryPiece = queryPiece.replaceAll(sp+EMPTYMARKER, " "+EMPTYMARKER);
                queryPiece = queryPiece.replaceAll(EMPTYMARKER+sp, EMPTYMARKER+" ");
                // NOT is swapped for a marker so it survives the lowercasing below, while AND and
                // OR become && and ||, which have no case. NOT is only converted at the start of
                // the piece, after '(' or between separators.
                queryPiece = queryPiece.replaceAll("^NOT"+sp, NOTMARKER+" ");
                queryPiece = queryPiece.replaceAll("\\(NOT"+sp, "("+NOTMARKER+" ");
                queryPiece = queryPiece.replaceAll(sp+"NOT"+sp, " "+NOTMARKER+" ");
                if (nontokenized) {
                    //trim sequences (\\ /) and restore only single escaped spaces
                    queryPiece = queryPiece.replaceAll("^(\\\\ /)+", " ");
                    queryPiece = queryPiece.replaceAll("(\\\\ /)+$", " ");
                    queryPiece = queryPiece.replaceAll("\\\\(.)/", "\\\\$1");
                }
                return queryPiece;
            }
        });
        //lowercase the whole query
        inputString = inputString.toLowerCase();
        //turn magic marker for NOT operator into the operator
        inputString = inputString.replace(NOTMARKER, "NOT");
        
        return inputString;
    }

    private interface ProcessQueryCallback {
        public String processNonQuotedQueryPiece(String queryPiece);
    }
    
    //run callback over each bit outside quotes, unless backslash, up to matching quote, rinse repeat
    private static String processLuceneQueryWithQuotesAndEscaping(String originalQuery, ProcessQueryCallback callback) {
        //add doublequote because final block concludes after encountering it, allowing for a failed query with opening double quote
        originalQuery += "\"";
        int startIndex = 0;
        // This tracks whether i is inside a double-quoted section. Quoted text
        // is never handed to the callback.
        boolean betweenQuotes = false;
        for (int i = 0 ; i < originalQuery.length() ; i++) {
            char c = originalQuery.charAt(i);
            // A backslash skips the next character, so an escaped quote does not open or close a
            // quoted section; the quote added above is never skipped.
            if (c == '\\' && i < originalQuery.length()-2) {
                i++;
                continue;
            } else if (c == '"') {
                if (!betweenQuotes) {
                    String before = originalQuery.substring(0, startIndex);
                    String piece = originalQuery.substring(startIndex, i);
                    String after = originalQuery.substring(i);
                    String newPart = callback.processNonQuotedQueryPiece(piece);
                    originalQuery = before+newPart+after;
                    //adjust index
                    i = i+newPart.length()-piece.length();
                } else {
                    //next unquoted piece starts after the closing quote
                    startIndex = i+1;
                }
                betweenQuotes = !betweenQuotes;
            }
        }
        //strip added double quote
        originalQuery = originalQuery.substring(0, originalQuery.length()-1);
        return originalQuery;
    }
    
}
