/*
 * Shows the schedules grouped by time slot in an expandable list. createData builds one
 * GroupHelper for each entry of the slots array resource, filled with the "name :: dose" labels of
 * the medications scheduled in that slot. It stores each group in the shared groups SparseArray
 * under its slot index. A new ScheduleAdapter over that array is set on create and again on every
 * resume.
 */
package de.melvarix.pillendose.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import com.melnykov.fab.FloatingActionButton;

import de.melvarix.pillendose.R;
import de.melvarix.pillendose.adapters.ScheduleAdapter;
import de.melvarix.pillendose.db.DBHelper;
import de.melvarix.pillendose.helpers.GroupHelper;
import de.melvarix.pillendose.models.Medication;
import de.melvarix.pillendose.models.Schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class ScheduleListActivity extends BaseActivity  {
  DBHelper helper;
  FloatingActionButton addScheduleButton;
  ExpandableListView scheduleListView;

  /**
   * Keyed by slot index. It lives across createData calls and is the data given to every
   * ScheduleAdapter.
   */
  SparseArray<GroupHelper> groups = new SparseArray<GroupHelper>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_schedule_list);
    helper = DBHelper.getHelper(this);
    createData();

    scheduleListView = (ExpandableListView) findViewById(R.id.listScheduleView);
    ScheduleAdapter scheduleAdapter = new ScheduleAdapter(this,
                            groups);
    scheduleListView.setAdapter(scheduleAdapter);

    addScheduleButton = (FloatingActionButton)findViewById(R.id.addScheduleButton);
    addScheduleButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        addSchedule();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    createData();
    ExpandableListView scheduleListView = (ExpandableListView) findViewById(R.id.listScheduleView);
    ScheduleAdapter scheduleAdapter = new ScheduleAdapter(this,
            groups);
    scheduleListView.setAdapter(scheduleAdapter);
    // A freshly set adapter starts with its groups collapsed, so groups 0 to 3 are expanded again
    // on each resume.
    for (int i = 0; i < 4; i++) {
      scheduleListView.expandGroup(i);
    }
  }

  private void addSchedule() {
    Intent intent = new Intent(ScheduleListActivity.this, ScheduleAddActivity.class);
    startActivity(intent);
  }

  public void createData() {
    List<String> slots = Arrays.asList(getResources().getStringArray(R.array.slots));
    for (int j = 0; j < slots.size(); j++) {
      GroupHelper group = new GroupHelper(slots.get(j));
      // The loop index j is compared with the stored scheduleSlot value, so the group order
      // follows the slots array.
      ArrayList<Schedule> alarms = (ArrayList<Schedule>) cupboard().withDatabase(helper.getReadableDatabase()).query(Schedule.class).withSelection("scheduleSlot = ?", String.valueOf(j)).list();
      for (Schedule alarm : alarms) {
        Medication medication = cupboard().withDatabase(helper.getReadableDatabase()).get(Medication.class, alarm.medicationID);
          // When no medication has the stored id, the schedule is skipped and the group shows no
          // entry for it.
          if (medication != null) {
            group.children.add(medication.name + " :: " + medication.dose);
          }
      }
      // On a later call the keys already exist. SparseArray.append then falls back to put, so each
      // slot's group is replaced rather than added twice.
      groups.append(j, group);
    }
  }
}
