/*
 * Lists stored medications and leads to the add and detail screens. Tapping an item reads its _id,
 * reloads that medication from the database and opens MedicationDetailActivity with its id, name
 * and dose as extras. The floating button opens MedicationAddActivity. Each resume sets a new
 * MedicationAdapter on the list view, so the list is rebuilt after returning from either screen.
 */
package de.melvarix.pillendose.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnykov.fab.FloatingActionButton;

import de.melvarix.pillendose.R;
import de.melvarix.pillendose.adapters.MedicationAdapter;
import de.melvarix.pillendose.db.DBHelper;
import de.melvarix.pillendose.models.Medication;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class MedicationListActivity extends BaseActivity {
    FloatingActionButton addMedicationButton;
    ListView lvCategories;
    DBHelper helper;
    MedicationAdapter medicationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_list);
        final ListView medicationListView = (ListView) findViewById(R.id.listMedicationView);
        medicationAdapter = new MedicationAdapter(this);
        medicationListView.setAdapter(medicationAdapter);
        medicationListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is cast to Medication, so the adapter's getItem must return
                    // Medication objects. The row's _id, not the list position, identifies the
                    // record.
                    long medicationId = ((Medication) medicationListView.getItemAtPosition(position))._id;
                    showMedication(medicationId);
                }
            }
        );

        addMedicationButton = (FloatingActionButton)findViewById(R.id.addMedicationButton);
        addMedicationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addMedication();
            }
        });

        helper = DBHelper.getHelper(this);
    }

    private void addMedication() {
        Intent intent = new Intent(MedicationListActivity.this, MedicationAddActivity.class);
        startActivity(intent);
    }

    private void showMedication(long id) {
        // Reads the record by id so that its current name and dose can go along as extras. The
        // detail screen fills its fields from them.
        Medication medication = cupboard().withDatabase(helper.getReadableDatabase()).get(Medication.class, id);

        Intent intent = new Intent(MedicationListActivity.this, MedicationDetailActivity.class);
        intent.putExtra("medicationId", id);
        intent.putExtra("medicationName", medication.name);
        intent.putExtra("medicationDose", medication.dose);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start this new adapter replaces the
        // one set in onCreate.
        ListView medicationListView = (ListView) findViewById(R.id.listMedicationView);
        medicationAdapter = new MedicationAdapter(this);
        medicationListView.setAdapter(medicationAdapter);
    }
}
