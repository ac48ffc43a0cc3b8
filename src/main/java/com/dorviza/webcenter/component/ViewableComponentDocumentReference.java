/*
 * A serializable bean holding a reference attribute's name and an ordered, growing list of the
 * document versions it points at.
 */
package com.dorviza.webcenter.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One document reference attribute of a component: its name and the versions it references, in
 * their order.
 */
public class ViewableComponentDocumentReference implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private final List<ViewableComponentDocVersion> docVersions = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addDocVersion(ViewableComponentDocVersion docVersion) {
        // Appends, so duplicates are kept and the order is that of the calls.
        docVersions.add(docVersion);
    }

    public List<ViewableComponentDocVersion> getDocVersions() {
        // Returns the live list, so changes made by the caller change this reference.
        return docVersions;
    }
}
