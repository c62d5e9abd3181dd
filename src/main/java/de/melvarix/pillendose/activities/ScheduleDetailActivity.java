/*
 * Edits or removes one existing schedule, identified by the "scheduleSlot" and "medication" extras
 * of the launching intent, where "medication" is a "name :: dose" label. onCreate preselects both
 * spinners from those extras. Deleting looks up the old medication by name and removes the rows
 * with that slot and medication id. Saving first runs that deletion, then inserts a schedule built
 * from the current spinner choices, so an edit is a delete followed by an insert. Both paths
 * cancel and re-register the slot alarms.
 */
package de.melvarix.pillendose.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import de.melvarix.pillendose.R;
import de.melvarix.pillendose.db.DBHelper;
import de.melvarix.pillendose.helpers.TimeHelper;
import de.melvarix.pillendose.models.Medication;
import de.melvarix.pillendose.models.Schedule;
import de.melvarix.pillendose.services.RepeatingAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class ScheduleDetailActivity extends BaseActivity {
    DBHelper helper;
    Button saveScheduleButton;
    Button deleteScheduleButton;
    Spinner spinnerMedication;
    Spinner spinnerScheduleSlot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_detail);
        helper = DBHelper.getHelper(this);

        // bind SaveScheduleButton
        saveScheduleButton = (Button) findViewById(R.id.saveScheduleButton);
        saveScheduleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSchedule();
            }
        });

        // bind DeleteScheduleButton
        deleteScheduleButton = (Button) findViewById(R.id.deleteScheduleButton);
        deleteScheduleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteSchedule();
            }
        });

        // set Spinner
        ArrayList<String> medications = this.getTableValues();

        // Spinner Schedule Slots
        this.spinnerScheduleSlot = (Spinner) findViewById(R.id.spinnerScheduleSlot);
        ArrayAdapter<CharSequence> adapterScheduleSlot = ArrayAdapter.createFromResource(this, R.array.slots, android.R.layout.simple_spinner_item);
        adapterScheduleSlot.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinnerScheduleSlot.setAdapter(adapterScheduleSlot);
        // Set Spinner to selected Slot from previous Activity / Intent
        this.spinnerScheduleSlot.setSelection(this.getIntent().getIntExtra("scheduleSlot", 0));

        // Spinner Medications
        spinnerMedication = (Spinner) findViewById(R.id.spinnerMedication);
        ArrayAdapter<String> adapterMedication = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, medications);
        spinnerMedication.setAdapter(adapterMedication);
        // Set Spinner to selected Medication from previous Activity / Intent
        spinnerMedication.setSelection(adapterMedication.getPosition(this.getIntent().getStringExtra("medication")));

    }

    private void saveSchedule() {
        // The old row is removed before the new one is inserted. Changing the slot or the
        // medication therefore leaves no row for the old pairing.
        this.deleteSchedule();
        String[] medicationArray = spinnerMedication.getSelectedItem().toString().split(" :: ", 2);
        // Only the part before " :: " is matched against the name column. When names repeat, a
        // single medication comes back.
        Medication medication = cupboard().withDatabase(this.helper.getReadableDatabase())
                .query(Medication.class)
                .withSelection("name = ?", medicationArray[0])
                .get();
        Schedule schedule = new Schedule();
        schedule.medicationID = medication._id;
        // Position and item id are equal for an ArrayAdapter, so this stores the same slot index
        // that ScheduleAddActivity stores through getSelectedItemId.
        schedule.scheduleSlot = spinnerScheduleSlot.getSelectedItemPosition();
        cupboard().withDatabase(helper.getWritableDatabase()).put(schedule);
        // The new row is written before the alarms are rebuilt, so activateAlarms counts it for
        // its slot.
        this.deleteAlarms();
        this.activateAlarms();
        finish();
    }

    private void deleteSchedule() {
        // The old pairing comes from the intent, not from the spinners. A delete therefore removes
        // the schedule as it was when the screen opened.
        String oldmedication = this.getIntent().getStringExtra("medication");
        String[] oldmedicationArray = oldmedication.split(" :: ", 2);
        Medication medication = cupboard().withDatabase(this.helper.getReadableDatabase())
                .query(Medication.class)
                .withSelection("name = ?", oldmedicationArray[0])
                .get();
        // The selection string is built from two numbers, the slot int and the medication id.
        // Every schedule row with both values is removed, duplicates included.
        cupboard().withDatabase(helper.getWritableDatabase()).delete(Schedule.class, "scheduleSlot = " + this.getIntent().getIntExtra("scheduleSlot", 0) + " AND medicationID = " + medication._id);
        this.deleteAlarms();
        this.activateAlarms();
        finish();
    }

    /**
     * The label format must match ScheduleAddActivity and the list's group children, because the
     * extras and name lookups split on " :: ".
     */
    private ArrayList<String> getTableValues() {
        ArrayList<String> mediStrings = new ArrayList<String>();

        ArrayList<Medication> medications = (ArrayList<Medication>) cupboard().withDatabase(helper.getReadableDatabase()).query(Medication.class).list();

        for (Medication medication : medications) {
            mediStrings.add(medication.name + " :: " + medication.dose);
        }

        return mediStrings;
    }

    /**
     * The request codes 0 to 3 with an intent that has no extras match the registered alarms,
     * because extras are not compared.
     */
    private void deleteAlarms() {
        for (Integer i = 0; i < 4; i++) {
            Intent intent = new Intent(this, RepeatingAlarm.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, i, intent, 0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    /**
     * Slots whose schedules have all been removed get no new alarm, so after deleteAlarms they
     * stay silent. Every other slot is registered again daily at its hour.
     */
    private void activateAlarms() {
        for (Integer i = 0; i < 4; i++) {
            ArrayList<Schedule> alarms = (ArrayList<Schedule>) cupboard().withDatabase(this.helper.getReadableDatabase())
                    .query(Schedule.class).withSelection("scheduleSlot = ?", String.valueOf(i))
                    .list();
            if (alarms.size() > 0) {
                Intent intent = new Intent(this, RepeatingAlarm.class);
                intent.putExtra("slot", i);
                PendingIntent sender = PendingIntent.getBroadcast(this, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Date currentDate = new Date();
                Calendar cNow = Calendar.getInstance();
                cNow.setTime(currentDate);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, TimeHelper.parseTheHour(i, getApplicationContext()));
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // alarm cannot be set in the past (e.g. Hour is 6am, but it's already 10am)
                if (calendar.before(cNow)) {
                    calendar.add(Calendar.DATE, 1);
                }

                Log.e("Hour ==> ", TimeHelper.parseTheHour(i, getApplicationContext()).toString());

                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
            }
        }
    }
}
