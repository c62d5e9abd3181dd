/*
 * Checks how the app starts and how it is navigated. The launch intent from the manifest must open
 * the plan with its four slot groups expanded, and each of the three options-menu items must start
 * its own screen.
 */
package de.melvarix.pillendose;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.melvarix.pillendose.activities.MedicationListActivity;
import de.melvarix.pillendose.activities.ScheduleListActivity;
import de.melvarix.pillendose.activities.SettingsActivity;
import de.melvarix.pillendose.helpers.GroupHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /** Also the README's start command: it starts what the manifest's launcher names and prints what came up. */
    @Test
    public void launcherOpensThePlanWithFourExpandedSlots() throws Exception {
        // The package manager resolves the launcher activity named in the manifest, so the test
        // follows whatever screen the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity plan = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();

        ExpandableListView list = plan.findViewById(R.id.listScheduleView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> slots = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Every slot group is expanded as soon as the screen starts.
            assertTrue(list.isGroupExpanded(i));
            slots.add(((GroupHelper) adapter.getGroup(i)).string);
        }
        assertEquals(ScheduleListActivity.class, plan.getClass());
        assertEquals(Arrays.asList("Morgens", "Mittags", "Nachmittags", "Abends"), slots);
        // Prints the class, the title and the slot headings of the screen that came up.
        System.out.println("Started " + plan.getClass().getName() + " (" + plan.getTitle() + "): " + slots);
    }

    @Test
    public void menuOpensPlanMedicationsAndSettings() {
        ScheduleListActivity plan = Robolectric.buildActivity(ScheduleListActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(plan);
        // Fills the menu through BaseActivity's inflate.
        plan.onCreateOptionsMenu(menu);

        List<Class<?>> opened = Arrays.asList(ScheduleListActivity.class, MedicationListActivity.class, SettingsActivity.class);
        // The menu holds three items, in the order of the list of screens above.
        assertEquals(opened.size(), menu.size());
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(plan.onOptionsItemSelected(menu.getItem(i)));
            // getNextStartedActivity takes each intent off the queue, so each pass sees the screen
            // that its own item started.
            assertEquals(opened.get(i).getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
