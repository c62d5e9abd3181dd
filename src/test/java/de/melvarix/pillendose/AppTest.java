package de.melvarix.pillendose;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import de.melvarix.pillendose.activities.ScheduleAddActivity;
import de.melvarix.pillendose.db.DBHelper;
import de.melvarix.pillendose.models.Medication;
import de.melvarix.pillendose.services.RepeatingAlarm;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric, each test on a new database, and follows the intents its screens start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void newApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shared helper outlives a test's application: let the next getHelper open this test's database.
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The activity that the given one started last, built with the intent it was started with. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected Medication storeMedication(String name, String dose) {
        Medication medication = new Medication();
        medication.name = name;
        medication.dose = dose;
        cupboard().withDatabase(DBHelper.getHelper(app).getWritableDatabase()).put(medication);
        return medication;
    }

    protected <T> List<T> stored(Class<T> type) {
        return cupboard().withDatabase(DBHelper.getHelper(app).getReadableDatabase()).query(type).list();
    }

    /** Saves a plan entry for the first medication in the given slot through the add screen. */
    protected static void addEntry(int slot) {
        ScheduleAddActivity add = Robolectric.buildActivity(ScheduleAddActivity.class).setup().get();
        ((Spinner) add.findViewById(R.id.spinnerScheduleSlot)).setSelection(slot);
        click(add, R.id.saveScheduleButton);
        assertTrue(add.isFinishing());
    }

    protected List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** A daily RTC_WAKEUP alarm for RepeatingAlarm with the slot extra, due at the next whole hour given. */
    protected static void assertDailyAlarm(ScheduledAlarm alarm, int slot, int hour) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RepeatingAlarm.class.getName(), intent.getComponent().getClassName());
        assertEquals(slot, intent.getIntExtra("slot", -1));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, due.get(Calendar.MINUTE) + due.get(Calendar.SECOND) + due.get(Calendar.MILLISECOND));
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue("due within a day: " + ahead, ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
    }
}
