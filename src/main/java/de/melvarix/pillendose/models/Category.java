/*
 * Plain record with an id and a name, with no logic of its own.
 */
package de.melvarix.pillendose.models;

public class Category {
    public Long _id;
    public String name;
}
