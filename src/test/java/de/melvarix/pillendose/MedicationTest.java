/*
 * Drives the medication screens: listing, opening a row, adding, editing and deleting. Each test
 * stores rows directly or through the screens, follows the intents these start with next, and
 * checks both the widgets and the rows read back from the database.
 */
package de.melvarix.pillendose;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.melvarix.pillendose.activities.MedicationAddActivity;
import de.melvarix.pillendose.activities.MedicationDetailActivity;
import de.melvarix.pillendose.activities.MedicationListActivity;
import de.melvarix.pillendose.activities.ScheduleListActivity;
import de.melvarix.pillendose.models.Medication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MedicationTest extends AppTest {

    /** Taps the list row at the position and returns the detail screen it opens. */
    private static MedicationDetailActivity openRow(MedicationListActivity list, int position) throws Exception {
        ListView view = list.findViewById(R.id.listMedicationView);
        // The row view, the position and the id, here also the position, go to the list's
        // item-click listener, which starts the detail screen.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        return next(list);
    }

    @Test
    public void listShowsNameAndDoseAndTapOpensThatMedication() throws Exception {
        storeMedication("Aspirin", "100mg");
        // Kept so its _id can be compared with the extra that the detail screen receives.
        Medication ibuprofen = storeMedication("Ibuprofen", "400mg");
        MedicationListActivity list = Robolectric.buildActivity(MedicationListActivity.class).setup().get();

        ListView view = list.findViewById(R.id.listMedicationView);
        // Both rows come from the snapshot that the adapter took when the screen was set up.
        assertEquals(2, view.getAdapter().getCount());
        View row = view.getAdapter().getView(1, null, view);
        assertEquals("Ibuprofen", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("400mg", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        MedicationDetailActivity detail = openRow(list, 1);
        // A missing extra would read as 0, which never equals a stored id, so this fails when the
        // extra is absent.
        assertEquals((long) ibuprofen._id, detail.getIntent().getLongExtra("medicationId", 0));
        assertEquals("Ibuprofen", ((EditText) detail.findViewById(R.id.editTextName)).getText().toString());
        assertEquals("400mg", ((EditText) detail.findViewById(R.id.editTextDose)).getText().toString());
    }

    @Test
    public void addStoresTheMedicationAndTheListShowsIt() throws Exception {
        ActivityController<MedicationListActivity> list = Robolectric.buildActivity(MedicationListActivity.class).setup();
        click(list.get(), R.id.addMedicationButton);
        MedicationAddActivity add = next(list.get());

        ((EditText) add.findViewById(R.id.editTextName)).setText("Aspirin");
        ((EditText) add.findViewById(R.id.editTextDose)).setText("100mg");
        click(add, R.id.addMedicationButton);
        assertTrue(add.isFinishing());

        // MedicationAdapter reads the table only when it is made, so the new row shows only
        // because the list screen refreshes when it resumes.
        list.pause().resume();
        ListView view = list.get().findViewById(R.id.listMedicationView);
        assertEquals(1, view.getAdapter().getCount());
        assertEquals("Aspirin", ((Medication) view.getAdapter().getItem(0)).name);
        assertEquals("100mg", ((Medication) view.getAdapter().getItem(0)).dose);
    }

    @Test
    public void editUpdatesThatRow() throws Exception {
        Medication aspirin = storeMedication("Aspirin", "100mg");
        MedicationDetailActivity detail = openRow(Robolectric.buildActivity(MedicationListActivity.class).setup().get(), 0);

        ((EditText) detail.findViewById(R.id.editTextDose)).setText("500mg");
        click(detail, R.id.saveDetailMedicationButton);

        assertTrue(detail.isFinishing());
        // Still one row with the same _id proves that save updated the row instead of inserting a
        // copy.
        assertEquals(1, stored(Medication.class).size());
        assertEquals(aspirin._id, stored(Medication.class).get(0)._id);
        assertEquals("Aspirin", stored(Medication.class).get(0).name);
        assertEquals("500mg", stored(Medication.class).get(0).dose);
    }

    @Test
    public void deleteRemovesTheRowAndThePlanLeavesOutItsEntries() throws Exception {
        storeMedication("Aspirin", "100mg");
        // addEntry picks the first medication, and at this point Aspirin is the only one, so the
        // plan entry in slot 2 points to Aspirin.
        addEntry(2);
        storeMedication("Ibuprofen", "400mg");
        // Row 0 is Aspirin, the first one stored, as the check that Ibuprofen remains shows.
        MedicationDetailActivity detail = openRow(Robolectric.buildActivity(MedicationListActivity.class).setup().get(), 0);

        click(detail, R.id.deleteDetailMedicationButton);

        assertTrue(detail.isFinishing());
        assertEquals(1, stored(Medication.class).size());
        assertEquals("Ibuprofen", stored(Medication.class).get(0).name);
        ScheduleListActivity plan = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        // The plan's slot 2 group has no children once its medication is gone; this checks what
        // the plan shows, not whether the Schedule row was removed.
        assertEquals(0, ((ExpandableListView) plan.findViewById(R.id.listScheduleView)).getExpandableListAdapter().getChildrenCount(2));
    }
}
