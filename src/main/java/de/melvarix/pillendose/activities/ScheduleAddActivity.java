/*
 * Creates a new Schedule that links one stored medication to one time slot, then rebuilds the
 * daily alarms. onCreate fills the slot spinner from the slots array resource and the medication
 * spinner with "name :: dose" labels from getTableValues. On save, every slot alarm is cancelled
 * and the schedule row is written. activateAlarms then registers one repeating RepeatingAlarm
 * broadcast for each slot that has any schedule. If there are no medications, an error dialog is
 * shown instead.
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
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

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

public class ScheduleAddActivity extends BaseActivity {
    Toast mToast;
    DBHelper helper;
    private PendingIntent pendingIntent;
    Button saveScheduleButton;
    Button deleteScheduleButton;
    Spinner spinnerMedication;
    Spinner spinnerScheduleSlot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_add);
        helper = DBHelper.getHelper(this);

        // bind Button
        saveScheduleButton = (Button)findViewById(R.id.saveScheduleButton);
        saveScheduleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveSchedule();
            }
        });

        // set Spinner
        ArrayList<String> medications = getTableValues();

        // Spinner Schedule Slots
        spinnerScheduleSlot = (Spinner)findViewById(R.id.spinnerScheduleSlot);
        ArrayAdapter<CharSequence> adapterScheduleSlot = ArrayAdapter.createFromResource(this, R.array.slots, R.layout.support_simple_spinner_dropdown_item);
        spinnerScheduleSlot.setAdapter(adapterScheduleSlot);

        // Spinner Medications
        spinnerMedication = (Spinner)findViewById(R.id.spinnerMedication);
        ArrayAdapter<String> adapterMedication = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, medications);
        spinnerMedication.setAdapter(adapterMedication);
    }

    /**
     * Labels are "name :: dose". saveSchedule splits on " :: " and looks the medication up by name,
     * so both places must keep this format.
     */
    private ArrayList<String> getTableValues(){
        ArrayList<String> mediStrings = new ArrayList<String>();

        ArrayList<Medication> medications = (ArrayList<Medication>)cupboard().withDatabase(helper.getReadableDatabase()).query(Medication.class).list();

        for (Medication medication : medications) {
            mediStrings.add(medication.name + " :: " + medication.dose);
        }

        return mediStrings;
    }

    private void saveSchedule() {
        // An empty medication spinner has no selected item to split. The dialog is shown instead,
        // and nothing is written and no alarm is touched.
        if (spinnerMedication.getAdapter().getCount() > 0) {
            this.deleteAlarms();
            Schedule schedule = new Schedule();
            // For an ArrayAdapter the item id equals the position. The stored slot is therefore
            // the index in the slots array, which matches the request codes and the scheduleSlot
            // queries used for the alarms.
            schedule.scheduleSlot = (int) spinnerScheduleSlot.getSelectedItemId();
            // "Aspirin :: 100mg" splits into "Aspirin" and "100mg", and a name keeps its own
            // spaces. If two medications share a name, the query returns only one of them.
            String[] medArray = spinnerMedication.getSelectedItem().toString().split(" :: ", 2);
            Medication medication = cupboard().withDatabase(this.helper.getReadableDatabase())
                    .query(Medication.class)
                    .withSelection("name = ?", medArray[0])
                    .get();
            schedule.medicationID = medication._id;
            cupboard().withDatabase(helper.getWritableDatabase()).put(schedule);
            // Alarms are rebuilt after the put, so the query in activateAlarms already counts the
            // new schedule.
            this.activateAlarms();
            finish();
        } else {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.Error))
                    .content(getString(R.string.ErrorWithoutMedication))
                    .positiveText(getString(R.string.OK))
                    .show();
        }
    }

    /**
     * Cancels the broadcast for each slot from 0 to 3. PendingIntent matching ignores extras, so
     * an intent without the "slot" extra but with the same request code matches the one registered
     * in activateAlarms.
     */
    private void deleteAlarms(){
        for (Integer i = 0; i < 4; i++) {
            Intent intent = new Intent(this, RepeatingAlarm.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, i, intent, 0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    /**
     * Sets one alarm per slot, not one per schedule. The slot index is both the request code and
     * the "slot" extra, so the receiver learns which slot fired. A second schedule in the same
     * slot reuses the same PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an
     * existing one.
     */
    private void activateAlarms(){
        for (Integer i = 0; i < 4; i++) {
            ArrayList<Schedule> alarms = (ArrayList<Schedule>)cupboard().withDatabase(this.helper.getReadableDatabase())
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
                // The hour for slot i comes from TimeHelper. Minutes, seconds and milliseconds are
                // zeroed so the alarm fires exactly on that hour.
                calendar.set(Calendar.HOUR_OF_DAY, TimeHelper.parseTheHour(i, getApplicationContext()));
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // alarm cannot be set in the past (e.g. Hour is 6am, but it's already 10am)
                if (calendar.before(cNow)) {
                    // Example: the slot hour is 8 and it is now 10:30. Today's 8:00 is before now,
                    // so the first trigger moves to 8:00 tomorrow. At 7:15 it would stay at 8:00
                    // today.
                    calendar.add(Calendar.DATE, 1);
                }

                Log.e("Hour ==> ", TimeHelper.parseTheHour(i, getApplicationContext()).toString());

                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // RTC_WAKEUP uses wall-clock time and wakes the device. The alarm then repeats
                // every INTERVAL_DAY from the first trigger.
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
            }
        }
    }
}
