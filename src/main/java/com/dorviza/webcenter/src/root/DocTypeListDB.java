package com.dorviza.webcenter.src.root;

/**
 * The lists of doc types; the list manager holds one and calls none of its members yet.
 */
public class DocTypeListDB {
}
