/*
 * Opens the app's SQLite database through a single shared helper and lets cupboard create or
 * upgrade one table per registered model.
 */
package de.melvarix.pillendose.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.melvarix.pillendose.models.Category;
import de.melvarix.pillendose.models.Medication;
import de.melvarix.pillendose.models.Schedule;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * The app's one database, with a table for each model that cupboard maps.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "pillendose.db";
    private static final int DATABASE_VERSION = 1;
    private static DBHelper instance;

    static {
        // Registration runs once, when the class loads, so all three models are known before
        // onCreate or onUpgrade asks cupboard for their tables.
        cupboard().register(Medication.class);
        cupboard().register(Schedule.class);
        cupboard().register(Category.class);
    }

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * All screens share one helper, made with the application context.
     */
    public static synchronized DBHelper getHelper(Context context) {
        // Synchronized so that two first calls cannot make two helpers.
        if (instance == null) {
            // The application context keeps the static helper from holding on to an activity.
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only after DATABASE_VERSION is raised above the version the database on the device
        // was made with.
        cupboard().withDatabase(db).upgradeTables();
    }
}
