/*
 * Feeds an expandable list from a SparseArray of slot groups, each holding a heading string and a
 * list of child labels. Positions serve as the group and child ids. Each child view gets a click
 * listener that starts the detail screen with the group position as the slot and the label as the
 * medication.
 */
package de.melvarix.pillendose.adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import de.melvarix.pillendose.activities.ScheduleDetailActivity;
import de.melvarix.pillendose.helpers.GroupHelper;

/**
 * One group per slot, keyed like Schedule.scheduleSlot, whose children are "name :: dose" labels.
 * A tap on a child opens ScheduleDetailActivity for that slot and label.
 */
public class ScheduleAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    /**
     * Read with get(key), so group positions match only when the keys run 0 to size-1 without
     * gaps; a missing key gives null, and getChildrenCount then throws.
     */
    private final SparseArray<GroupHelper> groups;

    public ScheduleAdapter(Activity activity, SparseArray<GroupHelper> groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).children.size();
    }

    @Override
    public GroupHelper getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false takes layout params from the list without attaching
            // the row; the list adds it itself.
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(getGroup(groupPosition).string);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final String medication = getChild(groupPosition, childPosition);
        ((TextView) convertView).setText(medication);
        // A new listener is set on every bind, so a recycled view opens the child it now shows
        // rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(activity, ScheduleDetailActivity.class);
                // The group position is sent as the slot; with keys 0 to 3 it equals the
                // Schedule.scheduleSlot value, such as 2 for the third group.
                intent.putExtra("scheduleSlot", groupPosition);
                intent.putExtra("medication", medication);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
