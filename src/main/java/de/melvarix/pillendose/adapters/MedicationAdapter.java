/*
 * Shows every stored medication as a two-line row, name above dose. The rows come from one query
 * made in the constructor, so medications added or changed later appear only in a newly made
 * adapter.
 */
package de.melvarix.pillendose.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.melvarix.pillendose.db.DBHelper;
import de.melvarix.pillendose.models.Medication;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * All stored medications, read once when the adapter is made. Each row shows name and dose.
 */
public class MedicationAdapter extends ArrayAdapter<Medication> {

    public MedicationAdapter(Context context) {
        // ArrayAdapter fills text1 with each item's toString by itself; getView below overwrites
        // both lines with the model fields.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1,
                cupboard().withDatabase(DBHelper.getHelper(context).getReadableDatabase()).query(Medication.class).list());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The super call inflates or reuses the two-line row before its texts are replaced.
        View view = super.getView(position, convertView, parent);
        Medication medication = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(medication.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(medication.dose);
        return view;
    }
}
