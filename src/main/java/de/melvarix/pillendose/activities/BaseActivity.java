/*
 * Supplies the options menu shared by the screens that extend it. The menu resource is inflated
 * when the menu is created, and choosing one of its three items starts the plan, the medication
 * list or the settings screen with a plain explicit intent.
 */
package de.melvarix.pillendose.activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.melvarix.pillendose.R;

/**
 * Carries the action bar menu that leads to the plan, the medication list and the settings.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_schedules:
                startActivity(new Intent(this, ScheduleListActivity.class));
                return true;
            case R.id.action_medications:
                startActivity(new Intent(this, MedicationListActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        // Any item id other than the three above goes to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
