/*
 * Holds a search kind's fields by id and resolves instance ids against their base field. An id
 * such as "due#2" yields a new field built from "due", so instances need no entry of their own.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of one kind of search, by id. An instance of a field has the id of the field, '#' and
 * its number.
 */
public class SearchFields implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the order of the list passed to the constructor.
     */
    private final Map<String, SearchField> fields = new LinkedHashMap<>();

    SearchFields(List<SearchField> fields) {
        // A repeated id replaces the earlier field but keeps the earlier position.
        fields.forEach(f -> this.fields.put(f.getFieldId(), f));
    }

    /** @return the field, or an instance of a known field; null for an unknown id */
    public SearchField findFieldInformationByFieldId(String fieldId) {
        SearchField field = fields.get(fieldId);
        // A registered id wins over the instance rule, because a field found directly is never
        // replaced.
        Pair<String, Integer> split = splitFieldInstanceIdString(fieldId);
        SearchField base = fields.get(split.getLeft());
        if (field == null && split.getRight() != null && base != null) {
            // A fresh field is built on every call under the full instance id, and it is not
            // stored.
            field = new SearchField(fieldId, base.getSection(), base.getInstancingType(), base.getFacetInfo());
        }
        return field;
    }

    /** @return the field's id without the instance number, and the number (null when there is none) */
    public Pair<String, Integer> splitFieldInstanceIdString(String fieldId) {
        int hash = fieldId.lastIndexOf('#');
        // hash > 0 rejects a leading '#', and the suffix must be all digits. So "due#2" gives
        // ("due", 2), while "due#x" and "due#" keep the whole id with null. A digit run beyond int
        // range makes Integer.valueOf throw.
        if (hash > 0 && fieldId.substring(hash + 1).matches("\\d+")) {
            return new Pair<>(fieldId.substring(0, hash), Integer.valueOf(fieldId.substring(hash + 1)));
        }
        return new Pair<>(fieldId, null);
    }

    public FacetIdData splitFacetIdString(String facetId) {
        return new FacetIdData(facetId);
    }
}
