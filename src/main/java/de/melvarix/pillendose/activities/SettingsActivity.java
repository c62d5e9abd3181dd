/*
 * Lets the user pick an hour for each of four daily slots, stored in default shared preferences
 * under "morgens", "mittags", "nachmittags" and "abends", and reschedules the reminder alarms to
 * match. onCreate fills four spinners from the hours array and preselects each saved hour through
 * TimeHelper.String2Position. Saving cancels the alarms for request codes 0 to 3, writes the four
 * selections, then sets a daily alarm for each slot that has Schedule rows, reading the hour back
 * through TimeHelper.parseTheHour. The numbers 0 to 3 serve both as PendingIntent request codes
 * and as Schedule.scheduleSlot values.
 */
package de.melvarix.pillendose.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import de.melvarix.pillendose.R;
import de.melvarix.pillendose.db.DBHelper;
import de.melvarix.pillendose.helpers.TimeHelper;
import de.melvarix.pillendose.models.Schedule;
import de.melvarix.pillendose.services.RepeatingAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nl.qbusict.cupboard.CupboardFactory;

public class SettingsActivity extends BaseActivity {
    Spinner spinnerMorgens;
    Spinner spinnerMittags;
    Spinner spinnerNachmittags;
    Spinner spinnerAbends;
    Button saveSettingsButton;
    DBHelper helper;
    private ArrayList<String> schedule;
    Adapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Database helper that activateAlarms uses to query Schedule rows per slot.
        helper = DBHelper.getHelper(this);

        saveSettingsButton = (Button) findViewById(R.id.saveSettingsButton);
        saveSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                saveSettings();
            }
        });

        // Missing keys come back as "DEFAULT", which String2Position maps to position 0, so on a
        // first visit every spinner shows the first entry of the hours array.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String morgens = prefs.getString("morgens", "DEFAULT");
        String mittags = prefs.getString("mittags", "DEFAULT");
        String nachmittags = prefs.getString("nachmittags", "DEFAULT");
        String abends = prefs.getString("abends", "DEFAULT");

        Log.e("===>", morgens);
        Log.e("===>", mittags);
        Log.e("===>", nachmittags);
        Log.e("===>", abends);

        //Morning Spinner
        spinnerMorgens = (Spinner) findViewById(R.id.spinnerMorgens);
        // The text of the selected item is what saveSettings stores, so String2Position must
        // recognise that same text to restore the selection on the next visit.
        ArrayAdapter<CharSequence> adapterMorgens = ArrayAdapter.createFromResource(this, R.array.hours
                , android.R.layout.simple_spinner_item);
        adapterMorgens.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMorgens.setAdapter(adapterMorgens);

        spinnerMorgens.setSelection(TimeHelper.String2Position(morgens));

        //Noon-time Spinner
        spinnerMittags = (Spinner) findViewById(R.id.spinnerMittags);
        ArrayAdapter<CharSequence> adapterMittags = ArrayAdapter.createFromResource(this, R.array.hours
                , android.R.layout.simple_spinner_item);
        adapterMittags.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMittags.setAdapter(adapterMittags);

        spinnerMittags.setSelection(TimeHelper.String2Position(mittags));

        //Afternoon Spinner
        spinnerNachmittags = (Spinner) findViewById(R.id.spinnerNachmittags);
        ArrayAdapter<CharSequence> adapterNachmittags = ArrayAdapter.createFromResource(this, R.array.hours
                , android.R.layout.simple_spinner_item);
        adapterNachmittags.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNachmittags.setAdapter(adapterNachmittags);

        spinnerNachmittags.setSelection(TimeHelper.String2Position(nachmittags));

        //Evening Spinner
        spinnerAbends = (Spinner) findViewById(R.id.spinnerAbends);
        ArrayAdapter<CharSequence> adapterAbends = ArrayAdapter.createFromResource(this, R.array.hours
                , android.R.layout.simple_spinner_item);
        adapterAbends.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAbends.setAdapter(adapterAbends);

        spinnerAbends.setSelection(TimeHelper.String2Position(abends));
    }

    /**
     * Order matters: old alarms are cancelled, the new hours are written, and only then are alarms
     * set, because activateAlarms reads the hours from these preferences. apply() updates the
     * in-memory preferences at once and writes to disk in the background, so the reads that follow
     * already see the new values.
     */
    private void saveSettings() {
        deleteAlarms();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.edit().putString("morgens", spinnerMorgens.getSelectedItem().toString()).apply();
        prefs.edit().putString("mittags", spinnerMittags.getSelectedItem().toString()).apply();
        prefs.edit().putString("nachmittags", spinnerNachmittags.getSelectedItem().toString()).apply();
        prefs.edit().putString("abends", spinnerAbends.getSelectedItem().toString()).apply();

        activateAlarms();

        finish();
    }

    /**
     * Cancels one PendingIntent for each request code from 0 to 3. PendingIntent matching ignores
     * extras, so this intent without a slot extra still matches the ones activateAlarms created
     * with the same receiver class and request code.
     */
    private void deleteAlarms () {
        for(int i = 0; i < 4; i++) {
            Intent intent = new Intent(this, RepeatingAlarm.class);
            PendingIntent sender = PendingIntent.getBroadcast(this, i, intent, 0);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    private void activateAlarms() {
        // Each slot is its own request code, so setting the alarm for one slot does not replace
        // another slot's alarm.
        for (Integer slot = 0; slot < 4; slot++) {
            // Only slots with at least one Schedule row get an alarm; a slot with none stays
            // without one, since deleteAlarms has already cleared it.
            ArrayList<Schedule> alarms = (ArrayList<Schedule>) CupboardFactory.cupboard().withDatabase(helper.getReadableDatabase()).query(Schedule.class).
                    withSelection("scheduleSlot = ?", String.valueOf(slot)).list();
            if(alarms.size() > 0) {

                Intent intent = new Intent(this, RepeatingAlarm.class);
                intent.putExtra("slot", slot);
                // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this request code but
                // replaces its extras with the current slot.
                PendingIntent sender = PendingIntent.getBroadcast(this, slot, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Date date = new Date();
                Calendar calendarNow = Calendar.getInstance();
                calendarNow.setTime(date);


                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, TimeHelper.parseTheHour(slot, getApplicationContext()));
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                // A time already past today moves to tomorrow: at 14:30 with hour 8, the first
                // alarm is tomorrow at 08:00, while hour 20 fires today at 20:00.
                if(calendar.before(calendarNow)) {
                    calendar.add(Calendar.DAY_OF_MONTH,1);
                }

                Log.e("Hour ==> ", TimeHelper.parseTheHour(slot, getApplicationContext()).toString());

                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats the
                // alarm every day after the first trigger.
                am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
            }
        }
    }




}
