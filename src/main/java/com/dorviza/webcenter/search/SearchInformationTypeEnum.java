/*
 * Single constant naming the one search kind, which SearchInformationProvider pairs with its
 * fields.
 */
package com.dorviza.webcenter.search;

/**
 * The kinds of search a user runs; each has its own fields.
 */
public enum SearchInformationTypeEnum {
    TASKS_AND_APPROVALS
}
