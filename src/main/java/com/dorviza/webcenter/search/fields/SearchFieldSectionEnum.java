/*
 * Places a field on the found item or on its linked item.
 */
package com.dorviza.webcenter.search.fields;

/**
 * Whether a field describes the item found (NORMAL) or the item it links to (EXTENDED).
 */
public enum SearchFieldSectionEnum {
    NORMAL,
    EXTENDED
}
