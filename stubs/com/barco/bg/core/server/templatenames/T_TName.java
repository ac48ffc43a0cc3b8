package com.barco.bg.core.server.templatenames;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the workflow engine's smart-name table (the engine is a host program, see
 * com.dorviza.wf.eng.WF_TTaskExecution): named values that replace the smart names, written
 * {@code <name/>}, in a text.
 */
public class T_TName {

    /** Kind of a defined name: a single value. */
    public static final String sName = "name";
    /** Where a defined name lives: this table. */
    public static final String sTable = "table";

    private static final Pattern SMART_NAME = Pattern.compile("<([A-Za-z0-9_.]+)/>");

    private final Map<String, String> values = new HashMap<>();

    /** @return whether the text holds no smart name any more */
    public static boolean IsFullyResolved(String text) {
        return text == null || !SMART_NAME.matcher(text).find();
    }

    public boolean containsSmartName(String text) {
        return !IsFullyResolved(text);
    }

    public void Define(String name, String kind, String where) {
        values.putIfAbsent(name, "");
    }

    public void SetValue(String name, String value) {
        values.put(name, value == null ? "" : value);
    }

    /** @return the text with each defined smart name replaced by its value; others stay */
    public String Resolve(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = SMART_NAME.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String value = values.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        return m.appendTail(sb).toString();
    }
}
