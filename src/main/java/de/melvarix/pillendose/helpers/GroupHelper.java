/*
 * Pairs one string with a list of child strings that starts empty; the list reference is final.
 */
package de.melvarix.pillendose.helpers;

import java.util.ArrayList;
import java.util.List;

public class GroupHelper {
	public String string;
	public final List<String> children = new ArrayList<String>();

	public GroupHelper(String string) {
		this.string = string;
	}
}
