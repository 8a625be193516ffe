/*
 * Shows a form for a task's category, due date and note, prefilled from intent extras in edit
 * mode. The category and date fields take no typing; lifting a finger on them opens a
 * single-choice category dialog or a date picker, and the result is written back into the field.
 * On done, isValid checks that a category was picked. saveTask then copies the field texts into
 * the held Task, passes it to the app singleton to add or replace, and returns RESULT_OK.
 */
package com.eltara.app.data.task.ui;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.data.task.model.Task;

import java.util.Calendar;

public class TaskEditActivity extends AppCompatActivity {

    private TextInputEditText _categoryField;
    private TextInputLayout _categoryFieldLayout;
    private TextInputEditText _dateField;
    private TextInputEditText _noteField;

    /**
     * Created in onCreate in both modes; setCategory updates its category as soon as a choice is
     * made, while the other fields change only on save.
     */
    private Task task = null;
    /**
     * Starting date for the picker: today, unless an edit carries a due date; _month is 0-based,
     * like Calendar.MONTH.
     */
    private int _year = -1;
    private int _month = -1;
    private int _day = -1;
    boolean _addingNew = false;
    /**
     * Category labels from the user_categories resource, shown as the choices in getCategory.
     */
    private String[] _categories = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_task_edit);

        _categories = getResources().getStringArray(R.array.user_categories);

        Calendar cal = Calendar.getInstance();
        _year = cal.get(Calendar.YEAR);
        _month = cal.get(Calendar.MONTH);
        _day = cal.get(Calendar.DATE);

        _categoryField = (TextInputEditText)findViewById(R.id.categoryField);
        // TYPE_NULL keeps the soft keyboard from opening, so input comes through the dialog opened
        // by the touch listener.
        _categoryField.setInputType(InputType.TYPE_NULL);
        _categoryField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP opens one dialog per tap rather than one per touch
                // event; returning false leaves the event to the view.
                if(MotionEvent.ACTION_UP == event.getAction())
                    getCategory();
                return false;
            }
        });

        _dateField = (TextInputEditText)findViewById(R.id.taskDuedate);
        _dateField.setInputType(InputType.TYPE_NULL);
        _dateField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_UP == event.getAction())
                    new DatePickerDialog(TaskEditActivity.this, _dateListener, _year, _month, _day).show();
                return false;
            }
        });

        _noteField = (TextInputEditText)findViewById(R.id.taskNotes);

        setUpTouchListeners();

        Intent intent = getIntent();

        // TASK_CATEGORY alone selects edit mode; TASK_DUEDATE is day-month-year or empty.
        if (intent.hasExtra(EltaRaApp.EXTRA_TASK_CATEGORY)) {

            setTitle(R.string.edit_task);

            task = new Task();

            // Missing extras fall back to -1 for id and category, and to 0 for completed.
            task.id = intent.getIntExtra(EltaRaApp.EXTRA_TASK_ID, -1);
            task.completed = intent.getIntExtra(EltaRaApp.EXTRA_TASK_COMPLETE, 0);
            task.category = intent.getIntExtra(EltaRaApp.EXTRA_TASK_CATEGORY, -1);
            task.duedate = intent.getStringExtra(EltaRaApp.EXTRA_TASK_DUEDATE);
            task.desc = intent.getStringExtra(EltaRaApp.EXTRA_TASK_DESCRIPTION);
            task.note = intent.getStringExtra(EltaRaApp.EXTRA_TASK_NOTE);

            // The field shows the text GTA gives for the stored category int.
            _categoryField.setText(GTA.getCategoryDesc(task.category));
            _dateField.setText(task.duedate);
            _noteField.setText(task.note);

            // The order is day-month-year, matching showDate; a task saved without a due date
            // keeps today's date in the picker, as a new task does.
            if (!task.duedate.isEmpty()) {
                String[] dateParts = task.duedate.split("-");

                _day = Integer.parseInt(dateParts[0]);
                // Stored month is 1-based, the date picker expects 0-based
                _month = Integer.parseInt(dateParts[1]) - 1;
                _year = Integer.parseInt(dateParts[2]);
            }

        } else {

            setTitle(R.string.new_task);

            task = new Task();

            // A new task still takes its id from the intent, or -1 if none was sent.
            task.id = intent.getIntExtra(EltaRaApp.EXTRA_TASK_ID, -1);

            _addingNew = true;

        }

    }

    private void setUpTouchListeners() {

        setUpTouchListener(R.id.taskEditMain);

    }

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
        // With nothing focused, a detached View stands in so a window token can still be passed.
        if (view == null) {
            view = new View(this);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    private void getCategory() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Your Category");

        // -1 starts the list with nothing checked; the tapped index picks the label, which is
        // applied before the dialog closes.
        builder.setSingleChoiceItems(_categories, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                setCategory(_categories[item], item);
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void setCategory(String category, int selection) {

        _categoryField.setText(category);
        // The label is mapped to the stored int through GTA; the picked index itself is not kept.
        task.category = GTA.getCategoryInt(category);

    }

    private DatePickerDialog.OnDateSetListener _dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker's month is 0-based, so one is added before display; picking the first
            // month shows month 1.
            showDate(year, monthOfYear + 1, dayOfMonth);
        }

    };

    private void showDate(int year, int month, int day) {

        // Writes day-month-year with no zero padding: day 5, month 3 and year y give 5-3-y, the
        // order onCreate splits back apart.
        _dateField.setText(new StringBuilder().append(day).append("-")
                .append(month).append("-").append(year));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The keyboard is hidden before the activity closes, on both the back path and the
                // done path.
                hideKeyboardFrom();
                finish();
                break;
            case R.id.action_done:
                if (isValid()) {
                    hideKeyboardFrom();
                    saveTask();
                }
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Field texts are copied as shown, so an unset date or note is stored as an empty string.
     */
    private void saveTask() {

        task.desc = _categoryField.getText().toString();
        task.duedate = _dateField.getText().toString();
        task.note = _noteField.getText().toString();

        // _addingNew selects add or replace in EltaRaApp.
        if (_addingNew)
            EltaRaApp.getInstance().addTask(task, true);
        else
            EltaRaApp.getInstance().setTask(task, true);

        // RESULT_OK is set only after a save; going back sets no result here.
        setResult(RESULT_OK);

        finish();

    }

    /**
     * Rejects the save with a short toast while the category field is still empty.
     */
    private boolean isValid() {

        if(_categoryField.getText().toString().isEmpty()) {

            Toast.makeText(this,
                    R.string.forgot_title,
                    Toast.LENGTH_SHORT).show();
            return false;

        }

        return true;

    }

}
