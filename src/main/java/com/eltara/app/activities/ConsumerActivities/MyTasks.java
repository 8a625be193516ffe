/*
 * Shows the user's tasks in a list backed by `_tasks`, a local list of copies of the tasks held by
 * the `EltaRaApp` singleton. New and edited tasks go to `TaskEditActivity` under `RC_EDIT_TASK`,
 * and the list is rebuilt from the singleton only when the editor returns `RESULT_OK`. Deleting
 * and toggling a task write through the singleton (`delTask`, `setTask`), so the singleton's list
 * stays the source that every reload copies from.
 */
package com.eltara.app.activities.ConsumerActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.data.task.adapter.TaskAdapter;
import com.eltara.app.data.task.model.Task;
import com.eltara.app.data.task.ui.TaskEditActivity;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

public class MyTasks extends AppCompatActivity
{
    /**
     * The adapter is built on this one list instance, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<Task> _tasks = new ArrayList<Task>();
    private ListView _tasksList;
    private TaskAdapter _tasksAdapter;
    private FloatingActionButton _buttonAdd;
    private FrameLayout _taskBackground = null;

    /**
     * Tags the editor launch so `onActivityResult` can tell its result apart from other requests.
     */
    private static final int RC_EDIT_TASK = 121;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_tasks );

        ActionBar actionbar = getSupportActionBar();

        if( actionbar != null )
        {
            actionbar.hide();
        }

        _taskBackground = (FrameLayout)findViewById( R.id.taskBackground );
        _taskBackground.setBackground( GTA.scaleResource( this, R.drawable.eltara_7 ) );

        _tasksList = (ListView)findViewById( android.R.id.list );
        _buttonAdd = (FloatingActionButton)findViewById( R.id.addTask );
        _buttonAdd.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                newTask();
            }
        } );

        // Fills the list once at start; later fills happen after an OK editor result or a delete.
        loadTasks();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // A cancelled or failed edit leaves the shown list untouched.
        if( requestCode == RC_EDIT_TASK )
        {
            if( resultCode == RESULT_OK )
            {
                loadTasks();
            }
        }

        super.onActivityResult( requestCode, resultCode, data );
    }

    /**
     * Builds fresh `Task` objects field by field, so the list rows are separate objects from the
     * singleton's; a change to a row's fields reaches the singleton only when written back with
     * `setTask`.
     */
    private void loadTasks()
    {
        ArrayList<Task> list = EltaRaApp.getInstance().getTasks();

        _tasks.clear();

        for( int i = 0; i < list.size(); ++i )
        {
            Task otherTask = list.get( i );
            Task thisTask = new Task();

            thisTask.category = otherTask.category;
            thisTask.duedate = otherTask.duedate;
            thisTask.completed = otherTask.completed;
            thisTask.desc = otherTask.desc;
            thisTask.note = otherTask.note;
            thisTask.id = otherTask.id;

            _tasks.add( thisTask );
        }

        if( _tasks != null )
        {
            // An empty list hides the `ListView` with `INVISIBLE`, which keeps its layout space;
            // the adapter is not notified in this case.
            if( _tasks.isEmpty() )
            {
                _tasksList.setVisibility( View.INVISIBLE );
            }
            else
            {
                _tasksList.setVisibility( View.VISIBLE );

                // The adapter is created on the first non-empty load and only notified on later
                // loads.
                if( _tasksAdapter == null )
                {
                    _tasksAdapter = new TaskAdapter( this, _tasks );
                    _tasksList.setAdapter( _tasksAdapter );
                }
                else
                {
                    _tasksAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void newTask()
    {
        Intent intent = new Intent( this, TaskEditActivity.class );
        // A new task is given the current count as its id, so with three tasks loaded the editor
        // receives id 3.
        intent.putExtra( EltaRaApp.EXTRA_TASK_ID, _tasks.size() );

        startActivityForResult( intent, RC_EDIT_TASK );
    }

    public void editTask( Task task )
    {
        Intent intent = new Intent( this, TaskEditActivity.class );
        // Every field is passed as an extra, so the editor is prefilled from this row's copy.
        intent.putExtra( EltaRaApp.EXTRA_TASK_ID, task.id );
        intent.putExtra( EltaRaApp.EXTRA_TASK_COMPLETE, task.completed );
        intent.putExtra( EltaRaApp.EXTRA_TASK_CATEGORY, task.category );
        intent.putExtra( EltaRaApp.EXTRA_TASK_DUEDATE, task.duedate );
        intent.putExtra( EltaRaApp.EXTRA_TASK_DESCRIPTION, task.desc );
        intent.putExtra( EltaRaApp.EXTRA_TASK_NOTE, task.note );

        startActivityForResult( intent, RC_EDIT_TASK );
    }

    public void deleteTask( Task task )
    {
        EltaRaApp.getInstance().delTask( task, true );

        // The later tasks were renumbered, so the copies are reloaded with their new ids.
        loadTasks();

        _tasksAdapter.notifyDataSetChanged();
    }

    public void toggleTaskStatus( Task task, View colorView )
    {
        // Only a value of 1 counts as completed; any other value becomes 1. The row's colour view
        // is updated directly (green for done, white for open) instead of reloading the list.
        if( task.completed == 1 )
        {
            task.completed = 0;

            colorView.setBackgroundColor( getResources().getColor( R.color.white ) );
        }
        else
        {
            task.completed = 1;

            colorView.setBackgroundColor( getResources().getColor( R.color.green ) );
        }

        // Writes the changed copy back, since the row is not the singleton's own object.
        EltaRaApp.getInstance().setTask( task, true );
    }
}
