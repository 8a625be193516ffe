/*
 * getView binds one row for each Task and hands every action back to the MyTasks activity. A row
 * tap goes to editTask, the done button goes to toggleTaskStatus along with the row view, and the
 * delete button goes to deleteTask. Beyond that activity reference, the adapter holds no state.
 */
package com.eltara.app.data.task.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eltara.app.R;
import com.eltara.app.activities.ConsumerActivities.MyTasks;
import com.eltara.app.data.task.model.Task;

import java.util.ArrayList;

/**
 * Task rows for MyTasks: category, due date and note, green when completed. Holds the caller's
 * list itself, so refilling that list and notifying shows the new rows.
 */
public class TaskAdapter extends ArrayAdapter<Task> {

    private MyTasks _activity;

    public TaskAdapter(MyTasks activity, ArrayList<Task> tasks) {

        // Resource id 0 is passed because getView inflates task_list_item itself.
        super(activity, 0, tasks);
        _activity = activity;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row is final so that the done button's listener can pass this exact view to the
        // activity.
        final View row = convertView != null ? convertView
                : LayoutInflater.from(_activity).inflate(R.layout.task_list_item, parent, false);
        final Task task = getItem(position);

        ((TextView)row.findViewById(R.id.taskRowDescription)).setText(task.desc);
        ((TextView)row.findViewById(R.id.taskRowDuedate)).setText(task.duedate);
        ((TextView)row.findViewById(R.id.taskRowNote)).setText(task.note);
        // The background is set on every bind, to white as well as to green, so a recycled row
        // from a completed task does not stay green. Any completed value other than 1 shows as not
        // done.
        row.setBackgroundColor(_activity.getResources().getColor(
                task.completed == 1 ? R.color.green : R.color.white));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _activity.editTask(task);
            }
        });

        ((Button)row.findViewById(R.id.taskRowDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row view is passed along with the task, so the activity receives the view
                // that was clicked.
                _activity.toggleTaskStatus(task, row);
            }
        });

        ((Button)row.findViewById(R.id.taskRowDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _activity.deleteTask(task);
            }
        });

        return row;

    }

}
