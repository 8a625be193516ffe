/*
 * getView fills one row from the Budget at that position and sends taps back to the MyBudget that
 * owns the list. A tap on the row asks it to edit that line, and the delete button asks it to
 * remove the line. The adapter changes no data itself.
 */
package com.eltara.app.data.budget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eltara.app.R;
import com.eltara.app.activities.ConsumerActivities.MyBudget;
import com.eltara.app.data.budget.model.Budget;
import com.eltara.app.widgets.MoneyTextView;

import java.util.ArrayList;

/**
 * Budget line rows for MyBudget: description, spent and limit as money. Holds the caller's list
 * itself, so refilling that list and notifying shows the new rows.
 */
public class BudgetAdapter extends ArrayAdapter<Budget> {

    private MyBudget _activity;

    public BudgetAdapter(MyBudget activity, ArrayList<Budget> budgets) {

        // Resource id 0 is passed because getView inflates budget_list_item itself instead of
        // using ArrayAdapter's default view.
        super(activity, 0, budgets);
        _activity = activity;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are refilled in place. The listeners are set again on every call, so a
        // reused row acts on its new Budget and not on the one it showed before.
        View row = convertView != null ? convertView
                : LayoutInflater.from(_activity).inflate(R.layout.budget_list_item, parent, false);
        final Budget budget = getItem(position);

        ((TextView)row.findViewById(R.id.budgetRowDescription)).setText(budget.desc);
        ((MoneyTextView)row.findViewById(R.id.budgetRowSpent)).setAmount(budget.spent);
        ((MoneyTextView)row.findViewById(R.id.budgetRowLimit)).setAmount(budget.limit);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _activity.editBudget(budget);
            }
        });

        ((Button)row.findViewById(R.id.budgetRowDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _activity.deleteBudget(budget);
            }
        });

        return row;

    }

}
