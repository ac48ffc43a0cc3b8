/*
 * Plain holder that one step of a search display fills and later steps read. All fields are public
 * and mutable.
 */
package com.dorviza.webcenter.renderfw.displaydata.general;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * The lists a search display loads once and shares between its steps: the system value lists (by
 * name: value to label, in order) and the objects its facet values name.
 */
public class GlobalSystemListDbData {

    /**
     * Final and never null: each entry maps a list name to its values and labels, in row order.
     */
    public final Map<String, Map<String, String>> valueLists = new LinkedHashMap<>();
    /**
     * These fields are null until some step sets them.
     */
    public Set<User> users;
    public Vector<Group> groups;
    public Vector<Company> companies;
    public Vector<Project> projects;
    public Collection<Folder> folders;
    public Vector<Properties> textContentElemTypesList;
}
