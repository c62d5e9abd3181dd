/*
 * Checks the settings screen and TimeHelper against the four hours kept in default shared
 * preferences, one per slot. Hours are stored as "HH:00" strings; a spinner position is the hour
 * itself, and an unsaved or unreadable hour counts as 0.
 */
package de.melvarix.pillendose;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.melvarix.pillendose.activities.SettingsActivity;
import de.melvarix.pillendose.helpers.TimeHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {
    /**
     * Preference keys in slot order 0 to 3, matched by index with SPINNERS.
     */
    private static final String[] KEYS = {"morgens", "mittags", "nachmittags", "abends"};
    private static final int[] SPINNERS = {R.id.spinnerMorgens, R.id.spinnerMittags, R.id.spinnerNachmittags, R.id.spinnerAbends};

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Expects at least four strings, one for each slot in KEYS order.
     */
    private void saveHours(String... hours) {
        for (int slot = 0; slot < 4; slot++) {
            prefs().edit().putString(KEYS[slot], hours[slot]).apply();
        }
    }

    @Test
    public void savedHoursShowInTheFourSpinners() {
        saveHours("07:00", "12:00", "15:00", "20:00");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The shown position equals the hour, so "07:00" selects position 7.
        int[] shown = {7, 12, 15, 20};
        for (int slot = 0; slot < 4; slot++) {
            assertEquals(shown[slot], ((Spinner) settings.findViewById(SPINNERS[slot])).getSelectedItemPosition());
        }
    }

    @Test
    public void saveStoresTheHoursAndMovesTheAlarmsOfSlotsWithEntries() {
        storeMedication("Aspirin", "100mg");
        addEntry(1);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        int[] chosen = {6, 13, 16, 21};
        for (int slot = 0; slot < 4; slot++) {
            ((Spinner) settings.findViewById(SPINNERS[slot])).setSelection(chosen[slot]);
        }
        click(settings, R.id.saveSettingsButton);

        assertTrue(settings.isFinishing());
        // Position 6 is stored as the two-digit string "06:00".
        assertEquals("06:00", prefs().getString("morgens", null));
        assertEquals("13:00", prefs().getString("mittags", null));
        assertEquals("16:00", prefs().getString("nachmittags", null));
        assertEquals("21:00", prefs().getString("abends", null));
        // Only slot 1 has an entry, so a single alarm moves to 13:00, the new "mittags" hour.
        assertEquals(1, alarms().size());
        assertDailyAlarm(alarms().get(0), 1, 13);
    }

    @Test
    public void timeHelperReadsSavedAndUnsavedHours() {
        assertEquals(0, TimeHelper.String2Position("00:00"));
        assertEquals(23, TimeHelper.String2Position("23:00"));
        // A string that is not an hour maps to position 0.
        assertEquals(0, TimeHelper.String2Position("DEFAULT"));

        for (int slot = 0; slot < 4; slot++) {
            // With nothing saved, every slot's hour is 0, which is why entries made in
            // ScheduleTest are due at 00:00.
            assertEquals(0, (int) TimeHelper.parseTheHour(slot, app));
        }
        saveHours("07:00", "12:00", "15:00", "20:00");
        assertEquals(7, (int) TimeHelper.parseTheHour(0, app));
        assertEquals(12, (int) TimeHelper.parseTheHour(1, app));
        assertEquals(15, (int) TimeHelper.parseTheHour(2, app));
        assertEquals(20, (int) TimeHelper.parseTheHour(3, app));
    }
}
