/*
 * Lets the user enter a new medication's name and dose and store it as a new Medication row. The
 * button click calls saveMedication, which writes the row through Cupboard and closes the screen.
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

public class MedicationAddActivity extends BaseActivity {
    DBHelper helper;
    Button addMedicationButton;
    EditText editTextName;
    EditText editTextDose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_add);
        helper = DBHelper.getHelper(this);

        addMedicationButton = (Button)findViewById(R.id.addMedicationButton);
        addMedicationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveMedication();
            }
        });

    }

    /**
     * Builds a fresh Medication with no _id, so Cupboard's put inserts a new row instead of
     * updating one. Empty fields are stored as empty strings. Finishing returns to
     * MedicationListActivity, which installs a new adapter when it resumes.
     */
    private void saveMedication() {
        editTextName = (EditText)findViewById(R.id.editTextName);
        editTextDose = (EditText)findViewById(R.id.editTextDose);

        Medication medication = new Medication();
        medication.name = this.editTextName.getText().toString();
        medication.dose = this.editTextDose.getText().toString();

        cupboard().withDatabase(helper.getWritableDatabase()).put(medication);

        finish();
    }
}
