/*
 * Plain record with an id, a name and a dose string, with no logic of its own.
 */
package de.melvarix.pillendose.models;

public class Medication {
    public Long _id;
    public String name;
    public String dose;
}
