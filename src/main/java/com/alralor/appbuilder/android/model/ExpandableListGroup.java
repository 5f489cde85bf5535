/*
 * Titled group whose public children list starts empty and is filled directly by callers.
 */
package com.alralor.appbuilder.android.model;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListGroup<T> {
    public String groupTitle;
    public List<T> children = new ArrayList<T>();

    public ExpandableListGroup(String groupTitle) {
        this.groupTitle = groupTitle;
    }
}
