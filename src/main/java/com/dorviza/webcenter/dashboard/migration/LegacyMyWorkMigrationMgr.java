/*
 * Builds a dashboard configuration JSON from the ordered sections of a legacy home page setup, one
 * widget per section.
 */
package com.dorviza.webcenter.dashboard.migration;

import com.dorviza.webcenter.src.root.HomepageSectionSetup;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a legacy My Work home page setup into the configuration of a dashboard.
 */
public class LegacyMyWorkMigrationMgr {

    /**
     * @return {"show_simplified_gui": flag, "widgets": [{"type": section type, "position": n}, ...]}
     * with a widget per section in the setup's order, or null when the setup has no section
     */
    public JSONObject generateDashboardForLegacyMyWorkSetup(Collection<? extends HomepageSectionSetup> sections,
            boolean showSimplifiedGUI) throws JSONException {
        // An empty setup yields no configuration at all, not one with an empty widget list.
        if (sections.isEmpty()) {
            return null;
        }
        JSONArray widgets = new JSONArray();
        for (HomepageSectionSetup section : sections) {
            // The position is read before the put, so widgets are numbered from zero: three
            // sections give positions 0, 1 and 2.
            widgets.put(new JSONObject().put("type", section.getSectionType()).put("position", widgets.length()));
        }
        return new JSONObject().put("show_simplified_gui", showSimplifiedGUI).put("widgets", widgets);
    }
}
