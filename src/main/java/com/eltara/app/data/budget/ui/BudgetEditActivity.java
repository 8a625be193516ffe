/*
 * Shows a form for a budget's description, spent and limit, filled from intent extras when
 * BUDGET_ID is present and blank otherwise. The done menu item runs isValid; saveBudget then reads
 * the fields back into the held Budget. It passes the budget to the app singleton as an add or a
 * replace, depending on _addingNew, and returns RESULT_OK. Touching the main layout hides the soft
 * keyboard.
 */
package com.eltara.app.data.budget.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.data.budget.model.Budget;

/**
 * Edits one budget, or creates one when started without BUDGET_ID, and hands it to EltaRaApp
 * on save.
 */
public class BudgetEditActivity extends AppCompatActivity {

    private TextInputEditText _descriptionField;
    private TextInputEditText _spentField;
    private TextInputEditText _limitField;

    /**
     * Created in onCreate in both modes and filled from the fields only on save.
     */
    private Budget budget = null;
    /**
     * True when started without BUDGET_ID; makes saveBudget call addBudget instead of setBudget.
     */
    boolean _addingNew = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_budget_edit);

        _descriptionField = (TextInputEditText)findViewById(R.id.budgetDescription);
        _spentField = (TextInputEditText)findViewById(R.id.budgetSpent);
        _limitField = (TextInputEditText)findViewById(R.id.budgetLimit);

        setUpTouchListener(R.id.budgetMain);

        Intent intent = getIntent();

        if (intent.hasExtra(EltaRaApp.EXTRA_BUDGET_ID)) {

            setTitle(R.string.edit_budget);

            budget = new Budget();

            // A missing extra leaves id at -1 and the amounts at 0.
            budget.id = intent.getIntExtra(EltaRaApp.EXTRA_BUDGET_ID, -1);
            budget.limit = intent.getFloatExtra(EltaRaApp.EXTRA_BUDGET_LIMIT, 0);
            budget.spent = intent.getFloatExtra(EltaRaApp.EXTRA_BUDGET_SPENT, 0);
            budget.desc = intent.getStringExtra(EltaRaApp.EXTRA_BUDGET_DESCRIPTION);

            _descriptionField.setText(budget.desc);
            _spentField.setText(String.valueOf(budget.spent));
            _limitField.setText(String.valueOf(budget.limit));

        } else {

            setTitle(R.string.new_budget);

            budget = new Budget();
            _addingNew = true;

        }

    }

    /**
     * Returning false lets the touch carry on to the view's normal handling after the keyboard is
     * hidden.
     */
    private void setUpTouchListener(int id) {

        View v = findViewById(id);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboardFrom();
                return false;
            }
        });

    }

    private void hideKeyboardFrom() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With nothing focused, a detached View stands in so there is still a view to take a
        // window token from.
        if (view == null) {
            view = new View(this);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_budget_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                if (isValid()) {
                    saveBudget();
                }
                break;
        }

        // The parent handler runs for every item, also after finish or save.
        return super.onOptionsItemSelected(item);

    }

    private void saveBudget() {

        // Empty limit and spent fields are read as 0.0 instead of being handed to parseFloat.
        if(_limitField.getText().toString().length() == 0)
            _limitField.setText("0.0");
        if(_spentField.getText().toString().length() == 0)
            _spentField.setText("0.0");

        budget.desc = _descriptionField.getText().toString();
        // Both fields hold text here, since the empty checks above put 0.0 into either one left
        // blank.
        budget.limit = Float.parseFloat(_limitField.getText().toString());
        budget.spent = Float.parseFloat(_spentField.getText().toString());

        if (_addingNew)
            EltaRaApp.getInstance().addBudget(budget, true);
        else
            EltaRaApp.getInstance().setBudget(budget, true);

        // RESULT_OK is set only on this path; leaving through home sets no result here.
        setResult(RESULT_OK);

        finish();

    }

    /**
     * Fills a blank spent field with 0.0 as a side effect, then rejects only an empty description,
     * showing a short toast.
     */
    private boolean isValid() {

        if (_spentField.getText().toString().length() == 0)
            _spentField.setText("0.0");

        if (_descriptionField.getText().toString().isEmpty()) {

            Toast.makeText(this,
                    R.string.forgot_desc,
                    Toast.LENGTH_SHORT).show();
            return false;

        }

        return true;

    }

}
