/*
 * Drives the plan screens: adding, editing and deleting entries, and the alarms that follow them.
 * Entries are made with the add screen or addEntry, opened from the plan through the adapter's
 * child click, and checked against the plan's groups, the stored Schedule rows and the scheduled
 * alarms, where each slot that has entries holds one daily alarm.
 */
package de.melvarix.pillendose;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.melvarix.pillendose.activities.ScheduleAddActivity;
import de.melvarix.pillendose.activities.ScheduleDetailActivity;
import de.melvarix.pillendose.activities.ScheduleListActivity;
import de.melvarix.pillendose.models.Medication;
import de.melvarix.pillendose.models.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScheduleTest extends AppTest {

    private static ExpandableListAdapter groups(ScheduleListActivity plan) {
        return ((ExpandableListView) plan.findViewById(R.id.listScheduleView)).getExpandableListAdapter();
    }

    /** Taps the first entry of the slot on the plan and returns the detail screen it opens. */
    private static ScheduleDetailActivity openEntry(int slot) throws Exception {
        ScheduleListActivity plan = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        // Building the slot's first child view with no view to reuse and clicking it fires the
        // adapter's listener, which starts the detail screen with the slot and label extras.
        groups(plan).getChildView(slot, 0, true, null, plan.findViewById(R.id.listScheduleView)).performClick();
        return next(plan);
    }

    @Test
    public void addShowsTheEntryInItsSlotAndArmsThatSlotOnly() throws Exception {
        storeMedication("Aspirin", "100mg");
        storeMedication("Ibuprofen", "400mg");
        ActivityController<ScheduleListActivity> plan = Robolectric.buildActivity(ScheduleListActivity.class).setup();
        click(plan.get(), R.id.addScheduleButton);
        ScheduleAddActivity add = next(plan.get());

        ((Spinner) add.findViewById(R.id.spinnerMedication)).setSelection(1);
        ((Spinner) add.findViewById(R.id.spinnerScheduleSlot)).setSelection(2);
        click(add, R.id.saveScheduleButton);

        assertTrue(add.isFinishing());
        plan.pause().resume();
        // Pausing and resuming refreshes the plan, which now lists the one entry under group 2.
        assertEquals(1, groups(plan.get()).getChildrenCount(2));
        // Child labels read "name :: dose", which is how the Ibuprofen row at spinner position 1
        // appears.
        assertEquals("Ibuprofen :: 400mg", groups(plan.get()).getChild(2, 0));
        // No hour was ever saved: the slot's alarm falls on 00:00.
        assertEquals(1, alarms().size());
        assertDailyAlarm(alarms().get(0), 2, 0);
    }

    @Test
    public void addWithoutMedicationShowsTheErrorAndStoresNothing() {
        ScheduleAddActivity add = Robolectric.buildActivity(ScheduleAddActivity.class).setup().get();
        // No medication is stored, so there is nothing for the entry to point to.
        click(add, R.id.saveScheduleButton);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Fehler", dialog.getTitleView().getText().toString());
        assertEquals(app.getString(R.string.ErrorWithoutMedication), dialog.getContentView().getText().toString());
        assertEquals("OK", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        // The add screen stays open after the error, and neither a row nor an alarm is made.
        assertFalse(add.isFinishing());
        assertEquals(0, stored(Schedule.class).size());
        assertEquals(0, alarms().size());
    }

    @Test
    public void editShowsTheEntryAndMovesItWithItsAlarm() throws Exception {
        storeMedication("Aspirin", "100mg");
        Medication ibuprofen = storeMedication("Ibuprofen", "400mg");
        // addEntry takes the first medication, so the detail screen should show Aspirin
        // preselected in slot 1.
        addEntry(1);
        ScheduleDetailActivity detail = openEntry(1);

        Spinner slot = detail.findViewById(R.id.spinnerScheduleSlot);
        Spinner medication = detail.findViewById(R.id.spinnerMedication);
        // The slot spinner starts at the slot sent in the intent extra.
        assertEquals(1, slot.getSelectedItemPosition());
        assertEquals("Aspirin :: 100mg", medication.getSelectedItem());
        slot.setSelection(3);
        medication.setSelection(1);
        click(detail, R.id.saveScheduleButton);

        assertTrue(detail.isFinishing());
        assertEquals(1, stored(Schedule.class).size());
        assertEquals(3, stored(Schedule.class).get(0).scheduleSlot);
        assertEquals(ibuprofen._id, stored(Schedule.class).get(0).medicationID);
        // One alarm is left: slot 1 lost its only entry and its alarm, and slot 3 gained one due
        // at 00:00.
        assertEquals(1, alarms().size());
        assertDailyAlarm(alarms().get(0), 3, 0);
    }

    @Test
    public void deleteRemovesTheEntryAndTheAlarmOfItsEmptySlot() throws Exception {
        storeMedication("Aspirin", "100mg");
        addEntry(0);
        // The same medication in slots 0 and 3 arms one alarm for each slot.
        addEntry(3);
        ScheduleDetailActivity detail = openEntry(0);

        click(detail, R.id.deleteScheduleButton);

        assertTrue(detail.isFinishing());
        assertEquals(1, stored(Schedule.class).size());
        assertEquals(3, stored(Schedule.class).get(0).scheduleSlot);
        // Slot 0 is now empty, so only slot 3's alarm remains.
        assertEquals(1, alarms().size());
        assertDailyAlarm(alarms().get(0), 3, 0);
    }

    @Test
    public void namesEndingInASpaceAreFoundWhenAddingAndEditing() throws Exception {
        // Keyboards often leave a space after an autocompleted word.
        Medication aspirin = storeMedication("Aspirin ", "100mg");
        Medication ibuprofen = storeMedication("Ibuprofen ", "400mg");
        addEntry(1);
        // The add screen matched its spinner label back to the stored row despite the trailing
        // space.
        assertEquals(aspirin._id, stored(Schedule.class).get(0).medicationID);
        ScheduleDetailActivity detail = openEntry(1);

        ((Spinner) detail.findViewById(R.id.spinnerMedication)).setSelection(1);
        click(detail, R.id.saveScheduleButton);

        assertEquals(1, stored(Schedule.class).size());
        // Editing also finds the stored row for a name that ends in a space.
        assertEquals(ibuprofen._id, stored(Schedule.class).get(0).medicationID);
    }
}
