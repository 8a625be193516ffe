/*
 * Keeps a budget screen where the first entry of the cached budget list is the overall total and
 * every later entry is a line item. Line items are copied into a separate shown list that backs
 * the list adapter, and the header adds up their spent amounts against the total's limit. A first
 * run with no budgets stores a zero "Total" entry and opens a dialog to set its limit instead of
 * filling the list. Adding or editing a line item happens in BudgetEditActivity, and a RESULT_OK
 * return rebuilds the shown list; deleting goes through the app cache and refreshes in place.
 */
package com.eltara.app.activities.ConsumerActivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eltara.app.GTA;
import com.eltara.app.EltaRaApp;
import com.eltara.app.R;
import com.eltara.app.data.budget.adapter.BudgetAdapter;
import com.eltara.app.data.budget.model.Budget;
import com.eltara.app.data.budget.ui.BudgetEditActivity;
import com.eltara.app.widgets.MoneyTextView;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

// This class manages the budget category list.
public class MyBudget extends AppCompatActivity
{
    // UI controls
    private ListView _budgetsList = null;
    /**
     * Built once in loadBudgets around _showBudgets; later refreshes only notify it, so
     * _showBudgets must stay the same list object and be refilled rather than replaced.
     */
    private BudgetAdapter _budgetsAdapter;
    private FloatingActionButton _buttonAdd;

    // Budget data. The first entry holds the overall
    // total, the rest are the line items that are shown.
    private ArrayList<Budget> _budgets = null;
    private ArrayList<Budget> _showBudgets = null;
    private FrameLayout _budgetBackground = null;
    
    private LinearLayout _budgetLayout = null;
    private MoneyTextView _txtLimit = null;
    private MoneyTextView _txtSpent = null;
    private MoneyTextView _txtRemaining = null;
    /**
     * Set when the cache has no budgets on start; while it is true loadBudgets only opens the
     * total dialog. Confirming that dialog clears it, cancelling leaves it set.
     */
    boolean _noBudget = false;
    /**
     * Request code shared by newBudget and editBudget so onActivityResult can pick out their
     * results.
     */
    private static final int RC_EDIT_BUDGET = 122;

    @Override
    protected void onCreate
    (
        Bundle savedInstanceState
    )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_budgets);

        // The activity has a support action bar because
        // of legacy reasons, and to force these from
        // displaying, use the following line.
        ActionBar sab = getSupportActionBar();

        if (sab!=null)
            sab.hide();
        
        _budgetBackground = (FrameLayout) findViewById(R.id.budgetBackground);
        _budgetBackground.setBackground(GTA.scaleResource(this, R.drawable.eltara_2));
        
        // Load the saved budgets.
        _budgets = EltaRaApp.getBudgets();
        _showBudgets = new ArrayList<Budget>();
        
        // A null list and an empty list are both treated as a first run.
        if (_budgets == null)
        	_noBudget = true;
        else if (_budgets.isEmpty())
        	_noBudget = true;
        
        // Create default budget line item (overall budget). This
        // is a hack but is easier than trying to work around nulls.
        if (_noBudget)
        {
            // The list is fetched again before the "Total" entry is stored through addBudget; its
            // zero limit and spent stay until the user enters a total in setTotal.
            _budgets = EltaRaApp.getBudgets();
            Budget new_budget = new Budget();
            
            new_budget.id = 0;
            new_budget.limit = 0.0f;
            new_budget.spent = 0.0f;
            new_budget.desc = "Total";
            
            EltaRaApp.addBudget(new_budget,true);
        }

        // Wire up budget list
        _budgetsList = (ListView) findViewById(R.id.budgetList);
        _buttonAdd = (FloatingActionButton) findViewById(R.id.buttonAdd);

        _buttonAdd.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                newBudget();
            }
        });
        
        _txtLimit = (MoneyTextView) findViewById(R.id.txtLimit);
        _txtSpent = (MoneyTextView) findViewById(R.id.txtSpent);
        _txtRemaining = (MoneyTextView) findViewById(R.id.txtRemaining);
        _budgetLayout = (LinearLayout) findViewById(R.id.budgetLayout);
        _budgetLayout.setClickable(true);

        _budgetLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                setTotal();
            }
        });

        // Loads the local cache of budget line items.
        loadBudgets();
    }
    
    // Copies all budgets except the overall total into the shown list.
    public void copyBudgetToShow ()
    {
    	if(_showBudgets.size()>0)
    		_showBudgets.clear();
    	
    	// Starting at 1 skips the total entry, so with only the total stored the shown list ends
    	// up empty.
    	for (int i=1; i<_budgets.size(); i++)
    	{
    		Budget cur = _budgets.get(i);
    		// Each item is copied into a new Budget, so the adapter's rows are separate objects
    		// from the cached ones.
    		Budget new_item = new Budget();
    		
    		new_item.id = cur.id;
    		new_item.desc = cur.desc;
    		new_item.limit = cur.limit;
    		new_item.spent = cur.spent;
    		
    		_showBudgets.add(new_item);
    	}
    }
    
    private void updateBudget ()
    {
    	// The total's own spent value is not used; spent is summed only over the shown line items.
    	// Example: limit 1000 with items spent 200 and 350 gives spent 550 and remaining 450.
    	Budget cur = _budgets.get(0);
    	float total_budget = cur.limit;
    	float total_spent = 0.0f;
    	
    	// Now tot up the budgets
    	for (Budget budget : _showBudgets)
    		total_spent += budget.spent;
    	
    	// Set the fields
    	_txtLimit.setAmount(total_budget);
    	_txtSpent.setAmount(total_spent);
    	// When spending exceeds the limit the remaining amount is shown as a negative number.
    	_txtRemaining.setAmount(total_budget-total_spent);
    }
    
    // Change the budget limit. Input that is not a number is ignored.
    private void setBudget (String val)
    {
    	Budget cur = _budgets.get(0);
    	float limit;
    	
    	// An empty or non-numeric entry throws NumberFormatException and leaves the limit, the
    	// cache and the header unchanged.
    	try
    	{
    		limit = Float.parseFloat(val);
    	}
    	catch (NumberFormatException e)
    	{
    		return;
    	}
    	
    	cur.limit = limit;
    	_budgets.set(0, cur);
    	
    	//update in database
        EltaRaApp.setBudget(cur,true);
        
        // The header is refreshed from _showBudgets as it stands; on a first run that list is
        // still empty, so spent shows 0 and remaining equals the new limit.
        updateBudget();
    }
    
    
    private String currentTotal ()
    {
    	// Stays empty when there is no total entry, so the dialog opens blank; otherwise the limit
    	// is written as Java prints a float, for example 1500 becomes "1500.0".
    	String result = "";
    	
    	if((_budgets!=null)&&(_budgets.size()>0))
        {
        	Budget cur = _budgets.get(0);
        	
        	result = String.valueOf(cur.limit);
        }
    	
    	return result;
    }
    
    private void setTotal()
    {
    	final EditText input;
    	
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Edit Your Total Budget");
        input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Changes only the content type reported to the keyboard, keeping the number input set on
        // the line above; the text is parsed later in setBudget.
        input.setRawInputType(InputType.TYPE_CLASS_PHONE);

        input.setText(currentTotal());
        
        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
        	// Clearing the flag before saving lets a later loadBudgets fill the list instead of
        	// reopening this dialog.
        	_noBudget = false;
        	
            setBudget(input.getText().toString());
          }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton) {
            // Do nothing.
          }
        });

        alert.show();
    }

    // Loads the local cache of budget line items.
    private void loadBudgets ()
    {
        // First time user requirement to see input box.
    	if(_noBudget)
    	{
    		// On this path the list stays unfilled until loadBudgets runs again with the flag
    		// cleared, such as after an edit returns RESULT_OK.
    		setTotal();
    	}
        else if (_budgets != null)
        {
        	copyBudgetToShow();
        	
        	// Hides the list only when even the total entry is absent; a list holding only the
        	// total shows an empty list view.
        	if (_budgets.isEmpty())
            {
                _budgetsList.setVisibility(View.GONE);
            }
            else
            {
                _budgetsList.setVisibility(View.VISIBLE);

                if(_budgetsAdapter==null)
                {
                    _budgetsAdapter = new BudgetAdapter(this, _showBudgets);
                    _budgetsList.setAdapter(_budgetsAdapter);
                }
                else
                {
                    _budgetsAdapter.notifyDataSetChanged();
                }
                
                // The header totals are refreshed only in this branch.
                updateBudget();
            }
        }
    }

    public void newBudget()
    {
        Intent budgetEditActivity = new Intent(this, BudgetEditActivity.class);
        startActivityForResult(budgetEditActivity, RC_EDIT_BUDGET);
    }

    public void editBudget(Budget b)
    {
        Intent budgetEditActivity = new Intent(this, BudgetEditActivity.class);
        // All four fields are passed so the editor starts from the item's current values;
        // newBudget sends none.
        budgetEditActivity.putExtra(EltaRaApp.EXTRA_BUDGET_ID, b.id);
        budgetEditActivity.putExtra(EltaRaApp.EXTRA_BUDGET_LIMIT, b.limit);
        budgetEditActivity.putExtra(EltaRaApp.EXTRA_BUDGET_SPENT, b.spent);
        budgetEditActivity.putExtra(EltaRaApp.EXTRA_BUDGET_DESCRIPTION, b.desc);
        startActivityForResult(budgetEditActivity, RC_EDIT_BUDGET);
    }

    public void deleteBudget(Budget b)
    {
        // Delete from database
        EltaRaApp.delBudget(b,true);
        
        // The list is fetched again after deletion so index 0 and the line items match the cache.
        _budgets = EltaRaApp.getBudgets();
        
        copyBudgetToShow();
        // Requires that loadBudgets has already created the adapter.
        _budgetsAdapter.notifyDataSetChanged();
        updateBudget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RC_EDIT_BUDGET && resultCode == RESULT_OK)
        {
            // Rebuilds the shown list from the _budgets list this activity holds; cancelled or
            // other results leave the screen unchanged.
            loadBudgets();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


}
