package com.alralor.appbuilder.android.ui.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.DataSetObserver;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.alralor.appbuilder.android.model.dto.RowViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableListAdapterTest {

    private static class NamesAdapter extends ExpandableListAdapter<String> {
        final List<String> bound = new ArrayList<String>();
        final List<RowViewHolder> holders = new ArrayList<RowViewHolder>();

        NamesAdapter(LongSparseArray<ExpandableListGroup<String>> groups) {
            super(RuntimeEnvironment.getApplication(), groups, android.R.layout.simple_list_item_1);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        protected void bindRowView(int position, String element, RowViewHolder holder) {
            bound.add(position + ":" + element);
            holders.add(holder);
        }
    }

    private static ExpandableListGroup<String> group(String title, String... children) {
        ExpandableListGroup<String> group = new ExpandableListGroup<String>(title);
        for (String child : children) {
            group.children.add(child);
        }
        return group;
    }

    @Test
    public void groupsAreTakenInKeyOrderEvenWithGaps() {
        LongSparseArray<ExpandableListGroup<String>> groups = new LongSparseArray<ExpandableListGroup<String>>();
        groups.put(0, group("day1", "a", "b"));
        groups.put(2, group("day3", "c"));
        NamesAdapter adapter = new NamesAdapter(groups);

        assertEquals(2, adapter.getGroupCount());
        assertEquals("day3", adapter.getGroup(1).groupTitle);
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("c", adapter.getChild(1, 0));
    }

    @Test
    public void childRowsAreInflatedOnceAndBoundWithTheirHolder() {
        LongSparseArray<ExpandableListGroup<String>> groups = new LongSparseArray<ExpandableListGroup<String>>();
        groups.put(0, group("day1", "a", "b"));
        NamesAdapter adapter = new NamesAdapter(groups);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getChildView(0, 0, false, null, parent);
        View recycled = adapter.getChildView(0, 1, true, row, parent);

        assertSame(row, recycled);
        assertSame(row.getTag(), adapter.holders.get(0));
        assertSame(adapter.holders.get(0), adapter.holders.get(1));
        assertEquals("[0:a, 1:b]", adapter.bound.toString());
    }

    @Test
    public void updateReplacesGroupsAndNotifies() {
        NamesAdapter adapter = new NamesAdapter(new LongSparseArray<ExpandableListGroup<String>>());
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        LongSparseArray<ExpandableListGroup<String>> groups = new LongSparseArray<ExpandableListGroup<String>>();
        groups.put(0, group("day1", "a"));

        adapter.update(groups);

        assertEquals(1, changes[0]);
        assertEquals(1, adapter.getGroupCount());
        assertEquals("a", adapter.getChild(0, 0));
    }
}
