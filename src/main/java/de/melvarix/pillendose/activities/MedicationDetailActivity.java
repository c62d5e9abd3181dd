/*
 * Shows one stored medication for editing or deletion, identified by the "medicationId",
 * "medicationName" and "medicationDose" extras of the launching intent. onCreate fills the two
 * text fields from the name and dose extras. Save reloads the row by id, overwrites name and dose
 * from the fields and writes it back, while delete removes the row by id. Both actions finish the
 * activity afterwards.
 */
package de.melvarix.pillendose.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.melvarix.pillendose.R;
import de.melvarix.pillendose.db.DBHelper;
import de.melvarix.pillendose.models.Medication;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

public class MedicationDetailActivity extends BaseActivity {
    DBHelper helper;
    Button saveDetailMedicationButton;
    Button deleteDetailMedicationButton;
    EditText editTextName;
    EditText editTextDose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_detail);
        helper = DBHelper.getHelper(this);


        saveDetailMedicationButton = (Button)findViewById(R.id.saveDetailMedicationButton);
        saveDetailMedicationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveMedication();
            }
        });

        deleteDetailMedicationButton = (Button)findViewById(R.id.deleteDetailMedicationButton);
        deleteDetailMedicationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteMedication();
            }
        });


        editTextName = (EditText)findViewById(R.id.editTextName);
        editTextDose = (EditText)findViewById(R.id.editTextDose);


        editTextName.setText(getIntent().getStringExtra("medicationName"));
        editTextDose.setText(getIntent().getStringExtra("medicationDose"));
    }

    private void deleteMedication() {
        // The id extra defaults to 0 when it is missing. MedicationListActivity.showMedication
        // puts it, so when started from there the delete targets the tapped row.
        cupboard().withDatabase(helper.getWritableDatabase()).delete(Medication.class, this.getIntent().getLongExtra("medicationId", 0));
        finish();
    }

    private void saveMedication() {
        // Loading the existing row keeps its _id, so the following put overwrites that row instead
        // of inserting a copy.
        Medication medication = cupboard().withDatabase(helper.getReadableDatabase()).get(Medication.class, this.getIntent().getLongExtra("medicationId", 0));
        medication.name = this.editTextName.getText().toString();
        medication.dose = this.editTextDose.getText().toString();

        cupboard().withDatabase(helper.getWritableDatabase()).put(medication);

        finish();
    }
}
