/*
 * Converts between hour strings and numbers for the four reminder slots. String2Position turns
 * text such as "08:00" into its hour, which serves both as a spinner position and as an hour of
 * the day. parseTheHour reads the saved text for a slot from default shared preferences, keeps its
 * first two characters and passes them back through String2Position, so both methods accept the
 * same 24 strings.
 */
package de.melvarix.pillendose.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TimeHelper {

    /**
     * Only the exact strings "00:00" through "23:00" map to 0 through 23; any other text, such as
     * "DEFAULT" or "8:00", leaves position at 0. For example, "17:00" gives 17.
     */
    public static int String2Position(String hour) {
        int position = 0;
        switch (hour) {
            case "00:00":
                position = 0;
                break;
            case "01:00":
                position = 1;
                break;
            case "02:00":
                position = 2;
                break;
            case "03:00":
                position = 3;
                break;
            case "04:00":
                position = 4;
                break;
            case "05:00":
                position = 5;
                break;
            case "06:00":
                position = 6;
                break;
            case "07:00":
                position = 7;
                break;
            case "08:00":
                position = 8;
                break;
            case "09:00":
                position = 9;
                break;
            case "10:00":
                position = 10;
                break;
            case "11:00":
                position = 11;
                break;
            case "12:00":
                position = 12;
                break;
            case "13:00":
                position = 13;
                break;
            case "14:00":
                position = 14;
                break;
            case "15:00":
                position = 15;
                break;
            case "16:00":
                position = 16;
                break;
            case "17:00":
                position = 17;
                break;
            case "18:00":
                position = 18;
                break;
            case "19:00":
                position = 19;
                break;
            case "20:00":
                position = 20;
                break;
            case "21:00":
                position = 21;
                break;
            case "22:00":
                position = 22;
                break;
            case "23:00":
                position = 23;
                break;
            }
            return position;
    }

    /**
     * Slot 0 reads "morgens", slot 1 "mittags", slot 2 "nachmittags" and slot 3 "abends". For
     * example, "abends" saved as "21:00" gives "21", then "21:00", then 21.
     */
    public static Integer parseTheHour(Integer slot, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String morgens = prefs.getString("morgens", "DEFAULT");
        String mittags = prefs.getString("mittags", "DEFAULT");
        String nachmittags = prefs.getString("nachmittags", "DEFAULT");
        String abends = prefs.getString("abends", "DEFAULT");
        String the_hour = "";

        switch (slot) {
            case 0:
                the_hour = morgens.substring(0, 2);
                break;
            case 1:
                the_hour = mittags.substring(0, 2);
                break;
            case 2:
                the_hour = nachmittags.substring(0, 2);
                break;
            case 3:
                the_hour = abends.substring(0, 2);
                break;
            }
        // Read as the settings screen reads the hour: text that is no saved hour, as an unsaved
        // "DEFAULT", gives 0, and so does a slot outside 0 to 3.
        return String2Position(the_hour + ":00");
    }

}
