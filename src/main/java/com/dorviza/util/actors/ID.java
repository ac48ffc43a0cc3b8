/*
 * Value type for a hierarchical actor id; equality, hashing and the path text all take in the
 * whole parent chain.
 */
package com.dorviza.util.actors;

import java.io.Serializable;
import java.util.Objects;

/**
 * The id of an actor: a name under the id of its parent (none for a top one), shown as the path
 * "parent/name".
 */
public final class ID implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ID parent;
    private final String name;

    public ID(ID parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public ID parent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        // Parents are compared by their own equals, so two ids match only when every level's name
        // matches.
        return o instanceof ID && Objects.equals(parent, ((ID) o).parent) && name.equals(((ID) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parent, name);
    }

    @Override
    public String toString() {
        // Recurses through the parents: new ID(new ID(null, "a"), "b") prints as "a/b".
        return parent == null ? name : parent + "/" + name;
    }
}
