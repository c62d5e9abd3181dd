/*
 * Plain record that ties a medication id to a reminder slot.
 */
package de.melvarix.pillendose.models;

public class Schedule {
    public Long _id;
    public Long medicationID;
    /**
     * Holds slot 0 to 3; SettingsActivity sets an alarm only for slots that have at least one row
     * with this value.
     */
    public int scheduleSlot;
    public Boolean alarmSetup;
}
