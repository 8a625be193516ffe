/*
 * Robolectric tests drive the consumer task list and budget screens from end to end. Each test
 * signs in a fresh account through signIn and builds the screen. It then builds the editor from
 * the Intent the screen launched, fills it in, saves through the done menu item and hands the
 * result back with receiveResult. Each step is checked in three places: the list rows, the header
 * sums and the stored tree under the user's node, which stored reads. The database stub posts its
 * callbacks to the main looper, so idle() runs after each step whose effect arrives that way.
 */
package com.eltara.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltara.app.EltaRaApp;
import com.eltara.app.GTA;
import com.eltara.app.EltaRaTestCase;
import com.eltara.app.R;
import com.eltara.app.activities.ConsumerActivities.MyBudget;
import com.eltara.app.activities.ConsumerActivities.MyTasks;
import com.eltara.app.data.EltaRaUser;
import com.eltara.app.data.budget.model.Budget;
import com.eltara.app.data.budget.ui.BudgetEditActivity;
import com.eltara.app.data.task.model.Task;
import com.eltara.app.data.task.ui.TaskEditActivity;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TasksBudgetTest extends EltaRaTestCase {
    /**
     * Uid of the account created by the latest signIn; stored builds every path from it, so signIn
     * must run before any stored call.
     */
    private String uid;

    @Test
    public void addTaskThroughEditorIsStoredAndListed() {
        signIn(new EltaRaUser());
        MyTasks tasks = Robolectric.buildActivity(MyTasks.class).setup().get();
        ListView list = tasks.findViewById(android.R.id.list);
        // With no tasks the list is hidden rather than shown empty; it becomes VISIBLE once a row
        // exists and hides again after the last delete.
        assertEquals(View.INVISIBLE, list.getVisibility());

        tasks.findViewById(R.id.addTask).performClick();
        // The editor is built from the Intent the screen actually launched, so any extras the
        // screen put in it reach the editor as in the app.
        Intent open = nextStarted(tasks);
        TaskEditActivity editor = Robolectric.buildActivity(TaskEditActivity.class, open).setup().get();
        tap(editor.findViewById(R.id.categoryField));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
        tap(editor.findViewById(R.id.taskDuedate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 5 is June and the row shows 14-6-2026.
        picker.updateDate(2026, 5, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) editor.findViewById(R.id.taskNotes)).setText("Order the cake");
        done(editor);
        // Passes back the result code the editor set itself, unlike the next test, which forces
        // RESULT_OK.
        shadowOf(tasks).receiveResult(open, shadowOf(editor).getResultCode(), null);
        idle();

        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getCount());
        assertRow(list.getChildAt(0), "Cakes", "14-6-2026", "Order the cake");
        assertEquals("Cakes", stored("tasks/0/desc"));
        // Whole numbers come back from the in-process database as Long, hence 6L rather than 6.
        assertEquals(6L, stored("tasks/0/category"));
        // The task is also kept in SharedPreferences as one colon-joined string whose last four
        // parts are category, description, due date and note.
        assertEquals("0:0:6:Cakes:14-6-2026:Order the cake",
            tasks.getSharedPreferences("EltaRaConnect", 0).getString("task0", ""));

        list.getChildAt(0).findViewById(R.id.taskRowDelete).performClick();
        idle();
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Deleting the only task leaves no node at all, because the database drops maps that
        // become empty, so the read gives null rather than an empty list.
        assertNull(stored("tasks"));
    }

    @Test
    public void editToggleAndDeleteHitTheTaskShownAfterEarlierDeletes() {
        EltaRaUser info = new EltaRaUser();
        // Three tasks are stored at positions 0 to 2; Venues then gets an empty due date so that
        // the editor's blank-date path is exercised.
        for (String desc : new String[] {"Cakes", "Florists", "Venues"}) info.addTask(task(desc));
        info.tasks.get(2).duedate = "";
        signIn(info);
        MyTasks tasks = Robolectric.buildActivity(MyTasks.class).setup().get();
        ListView list = tasks.findViewById(android.R.id.list);

        // Cakes is deleted first, so every later index shifts by one: Florists becomes row 0 and
        // tasks/0, and Venues becomes row 1 and tasks/1. The checks below fail if a row acts on
        // the position its task had before the delete.
        list.getChildAt(0).findViewById(R.id.taskRowDelete).performClick();
        idle();
        View florists = list.getChildAt(0);
        florists.findViewById(R.id.taskRowDone).performClick();
        // Marking a task done turns its row green and stores completed as 1 for Florists only; the
        // second tap reverts both.
        assertEquals(color(tasks, R.color.green), ((ColorDrawable) florists.getBackground()).getColor());
        assertEquals("Florists", stored("tasks/0/desc"));
        assertEquals(1L, stored("tasks/0/completed"));
        assertEquals(0L, stored("tasks/1/completed"));
        florists.findViewById(R.id.taskRowDone).performClick();
        assertEquals(color(tasks, R.color.white), ((ColorDrawable) florists.getBackground()).getColor());
        assertEquals(0L, stored("tasks/0/completed"));

        list.getChildAt(1).performClick();
        Intent open = nextStarted(tasks);
        TaskEditActivity editor = Robolectric.buildActivity(TaskEditActivity.class, open).setup().get();
        assertEquals("Venues", ((TextView) editor.findViewById(R.id.categoryField)).getText().toString());
        assertEquals("", ((TextView) editor.findViewById(R.id.taskDuedate)).getText().toString());
        tap(editor.findViewById(R.id.taskDuedate));
        // With no stored due date the picker opens on today, compared field by field against the
        // calendar.
        Calendar today = Calendar.getInstance();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(today.get(Calendar.YEAR), picker.getYear());
        assertEquals(today.get(Calendar.MONTH), picker.getMonth());
        assertEquals(today.get(Calendar.DATE), picker.getDayOfMonth());
        // Dismissed without choosing, so the due date stays blank when saved.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) editor.findViewById(R.id.taskNotes)).setText("Book the hall");
        done(editor);
        shadowOf(tasks).receiveResult(open, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, list.getCount());
        assertRow(list.getChildAt(1), "Venues", "", "Book the hall");
        assertEquals("Book the hall", stored("tasks/1/note"));
        assertEquals("Florists", stored("tasks/0/desc"));

        // Reloading from the database checks that the stored ids were renumbered too: Venues,
        // created third, now has id 1.
        EltaRaApp.loadInfo(null, false);
        idle();
        List<Task> loaded = EltaRaApp.getTasks();
        assertEquals(2, loaded.size());
        assertEquals(1, loaded.get(1).id);
        assertEquals("Book the hall", loaded.get(1).note);
    }

    @Test
    public void savingTaskWithoutCategoryToastsAndStays() {
        signIn(new EltaRaUser());
        TaskEditActivity editor = Robolectric.buildActivity(TaskEditActivity.class).setup().get();
        // Saving with no category chosen is refused: a toast appears, the editor stays open and no
        // task is added.
        done(editor);
        assertEquals(editor.getString(R.string.forgot_title), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(EltaRaApp.getTasks().isEmpty());
    }

    @Test
    public void firstBudgetAsksTotalThenListsAddedLine() {
        signIn(new EltaRaUser());
        MyBudget budget = Robolectric.buildActivity(MyBudget.class).setup().get();
        // Opening the budget with no lines creates a Total line at budget/0 and shows the dialog
        // that asks for its amount.
        assertEquals("Total", stored("budget/0/desc"));
        setTotal("5000");

        budget.findViewById(R.id.buttonAdd).performClick();
        Intent open = nextStarted(budget);
        BudgetEditActivity editor = Robolectric.buildActivity(BudgetEditActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.budgetDescription)).setText("Venue");
        ((EditText) editor.findViewById(R.id.budgetLimit)).setText("3000");
        ((EditText) editor.findViewById(R.id.budgetSpent)).setText("1200");
        done(editor);
        shadowOf(budget).receiveResult(open, shadowOf(editor).getResultCode(), null);
        idle();

        ListView list = budget.findViewById(R.id.budgetList);
        // The Total line is not listed, so the single row is Venue, which is stored at budget/1.
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Venue", text(row, R.id.budgetRowDescription));
        assertEquals(money(1200), text(row, R.id.budgetRowSpent));
        assertEquals(money(3000), text(row, R.id.budgetRowLimit));
        // The header limit is the Total line's 5000 and spent is the sum over listed lines, 1200.
        // Remaining is 5000 − 1200 = 3800, so Venue's own limit of 3000 does not enter it.
        assertHeader(budget, 5000, 1200, 3800);
        // Float amounts are stored as Double, hence 5000.0.
        assertEquals(5000.0, stored("budget/0/limit"));
        assertEquals("Venue", stored("budget/1/desc"));
    }

    @Test
    public void budgetLinesEditDeleteAndTotalKeepHeaderSums() {
        EltaRaUser info = new EltaRaUser();
        info.addBudget(budget("Total", 1000, 0));
        info.addBudget(budget("Venue", 800, 700));
        info.addBudget(budget("Flowers", 300, 400));
        signIn(info);
        MyBudget budget = Robolectric.buildActivity(MyBudget.class).setup().get();
        idle();
        // Spent sums both lines, 700 + 400 = 1100, which is more than the 1000 total, so remaining
        // goes negative at -100; the line limits 800 and 300 play no part.
        assertHeader(budget, 1000, 1100, -100);

        ListView list = budget.findViewById(R.id.budgetList);
        // Row 1 is Flowers, the third stored line, because Total takes no row.
        list.getChildAt(1).performClick();
        Intent open = nextStarted(budget);
        BudgetEditActivity editor = Robolectric.buildActivity(BudgetEditActivity.class, open).setup().get();
        assertEquals("Flowers", text(editor.getWindow().getDecorView(), R.id.budgetDescription));
        assertEquals("300.0", text(editor.getWindow().getDecorView(), R.id.budgetLimit));
        ((EditText) editor.findViewById(R.id.budgetLimit)).setText("");
        ((EditText) editor.findViewById(R.id.budgetSpent)).setText("");
        done(editor);
        shadowOf(budget).receiveResult(open, Activity.RESULT_OK, null);
        idle();
        assertHeader(budget, 1000, 700, 300);
        assertEquals(0.0, stored("budget/2/limit"));
        assertEquals(0.0, stored("budget/2/spent"));

        // Deleting Venue moves Flowers from budget/2 down to budget/1 and removes budget/2; with
        // nothing spent, remaining equals the total.
        list.getChildAt(0).findViewById(R.id.budgetRowDelete).performClick();
        idle();
        assertEquals(1, list.getCount());
        assertEquals("Flowers", text(list.getChildAt(0), R.id.budgetRowDescription));
        assertHeader(budget, 1000, 0, 1000);
        assertEquals("Flowers", stored("budget/1/desc"));
        assertNull(stored("budget/2"));

        // Tapping the header reopens the total dialog prefilled with 1000.0; text that is not a
        // number leaves the total unchanged.
        budget.findViewById(R.id.budgetLayout).performClick();
        assertEquals("1000.0", setTotal("lots"));
        assertHeader(budget, 1000, 0, 1000);
        budget.findViewById(R.id.budgetLayout).performClick();
        setTotal("2000");
        assertHeader(budget, 2000, 0, 2000);
        assertEquals(2000.0, stored("budget/0/limit"));
    }

    @Test
    public void savingBudgetLineWithoutDescriptionToastsAndStays() {
        signIn(new EltaRaUser());
        // A limit is filled in but no description, so only the missing description can cause the
        // refusal.
        BudgetEditActivity editor = Robolectric.buildActivity(BudgetEditActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.budgetLimit)).setText("100");
        done(editor);
        assertEquals(editor.getString(R.string.forgot_desc), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(EltaRaApp.getBudgets().isEmpty());
    }

    /** Signs a consumer in with the given record stored in the database and loaded as the app does. */
    private void signIn(EltaRaUser info) {
        uid = register("bride@example.com", "secret12").getUid();
        info.uuid = uid;
        info.email = "bride@example.com";
        info.type = 1;
        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(info);
        // The database stub delivers values by posting to the main looper, so idle() runs before
        // any screen reads the loaded record.
        EltaRaApp.loadInfo(null, false);
        idle();
    }

    private Object stored(String path) {
        return read("users/" + uid + "/" + path);
    }

    private static Task task(String desc) {
        Task task = new Task();
        task.desc = desc;
        task.category = GTA.getCategoryInt(desc);
        task.duedate = "1-2-2026";
        task.note = "";
        return task;
    }

    private static Budget budget(String desc, float limit, float spent) {
        Budget budget = new Budget();
        budget.desc = desc;
        budget.limit = limit;
        budget.spent = spent;
        return budget;
    }

    /** Types the total into the open total dialog and presses OK; returns the text it showed first. */
    private static String setTotal(String total) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The total dialog's whole content view is its input field, reached through the dialog's
        // shadow.
        EditText input = (EditText) shadowOf(dialog).getView();
        String shown = input.getText().toString();
        input.setText(total);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shown;
    }

    private static void tap(View view) {
        // Sends a lone ACTION_UP touch at (0, 0) rather than a click; this is what these tests use
        // to open the category and date dialogs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void done(Activity editor) {
        // Calls the menu handler directly with a fake done item, then runs the looper so posted
        // saves and toasts take effect.
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String money(float amount) {
        // Uses the JVM's default locale, so the expected texts follow whatever locale the tests
        // run in.
        return NumberFormat.getCurrencyInstance().format(amount);
    }

    private static int color(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }

    private static void assertRow(View row, String category, String due, String note) {
        assertEquals(category, text(row, R.id.taskRowDescription));
        assertEquals(due, text(row, R.id.taskRowDuedate));
        assertEquals(note, text(row, R.id.taskRowNote));
    }

    private static void assertHeader(Activity budget, float limit, float spent, float remaining) {
        assertEquals(money(limit), text(budget.getWindow().getDecorView(), R.id.txtLimit));
        assertEquals(money(spent), text(budget.getWindow().getDecorView(), R.id.txtSpent));
        assertEquals(money(remaining), text(budget.getWindow().getDecorView(), R.id.txtRemaining));
    }
}
