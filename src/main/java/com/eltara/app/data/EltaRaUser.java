package com.eltara.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eltara.app.GTA;
import com.eltara.app.data.budget.model.Budget;
import com.eltara.app.data.task.model.Task;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * User record laid out for Firebase Realtime Database, which writes it to "users/<uuid>" through
 * its public fields. Task and budget ids always equal their list positions, because the database
 * keeps both as lists and loading reads each id back from its position.
 */
public class EltaRaUser {

    public String uuid = "";
    public String name = "";
    public String email = "";
    public String phone = "";
    public String address = "";
    public String site = "";
    public String header = "";
    public String avatar = "";
    public String date = "";
    /**
     * -1 marks no type and CATEGORY_NONE no category; clear and the no-arg constructor reset to
     * them.
     */
    public int type = -1;
    public int category = GTA.CATEGORY_NONE;
    public ArrayList<String> contacts = new ArrayList<String>();
    public ArrayList<String> deals = new ArrayList<String>();
    public ArrayList<Task> tasks = new ArrayList<Task>();
    public ArrayList<Budget> budget = new ArrayList<Budget>();

    public void clear() {

        this.uuid = "";
        this.name = "";
        this.email = "";
        this.phone = "";
        this.address = "";
        this.site = "";
        this.header = "";
        this.avatar = "";
        this.date = "";
        this.type = -1;
        this.category = GTA.CATEGORY_NONE;
        this.contacts.clear();
        this.deals.clear();
        this.tasks.clear();
        this.budget.clear();

    }

    public void setUuid(String uuid) { this.uuid = uuid; }

    public void setName(String name) { this.name = name; }

    public void setEmail(String email) { this.email = email; }

    public void setPhone(String phone) { this.phone = phone; }

    public void setAddress(String address) { this.address = address; }

    public void setSite(String site) { this.site = site; }

    public void setHeader(String header) { this.header = header; }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public void setDate(String date) { this.date = date; }

    public void setType(int type) { this.type = type; }

    public void setCategory(int category) { this.category = category; }

    public void addContact(String contact) {

        if (!this.contacts.contains(contact))

            this.contacts.add(contact);

    }

    public void delContact(String contact) { this.contacts.remove(contact); }

    public void addDeal(String deal) {

        if (!this.deals.contains(deal))

            this.deals.add(deal);

    }

    public void delDeal(String deal) { this.deals.remove(deal); }

    public boolean haveDeal(String deal) { return this.deals.contains(deal); }

    /**
     * The new task takes the next position as its id.
     */
    public void addTask(Task task) {

        task.id = this.tasks.size();
        this.tasks.add(task);

    }

    /**
     * Replaces the task whose id is task.id; an id outside the list is ignored.
     */
    public void setTask(Task task) {

        if (task.id >= 0 && task.id < this.tasks.size())

            this.tasks.set(task.id, task);

    }

    /**
     * Removes the task with that id and renumbers the later ones, so ids stay equal to positions.
     */
    public void delTask(int id) {

        if (id < 0 || id >= this.tasks.size()) return;

        this.tasks.remove(id);

        for (int i = id; i < this.tasks.size(); i++)

            this.tasks.get(i).id = i;

    }

    public void addBudget(Budget budget) {

        budget.id = this.budget.size();
        this.budget.add(budget);

    }

    public void setBudget(Budget budget) {

        if (budget.id >= 0 && budget.id < this.budget.size())

            this.budget.set(budget.id, budget);

    }

    public void delBudget(int id) {

        if (id < 0 || id >= this.budget.size()) return;

        this.budget.remove(id);

        for (int i = id; i < this.budget.size(); i++)

            this.budget.get(i).id = i;

    }

    /**
     * Writes the record to the "EltaRaConnect" preferences; each task and budget line is written
     * by its own storeLocal, and "tasks" and "budgets" hold how many there are.
     */
    public void storeLocal(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("EltaRaConnect", Context.MODE_PRIVATE);
        if (preferences == null) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("uuid", uuid);
        editor.putString("name", name);
        editor.putString("email", email);
        editor.putString("phone", phone);
        editor.putString("address", address);
        editor.putString("site", site);
        editor.putString("header", header);
        editor.putString("avatar", avatar);
        editor.putString("date", date);
        editor.putInt("type", type);
        editor.putInt("category", category);
        // Ids hold no commas, so the lists are kept as comma-joined text
        editor.putString("contacts", TextUtils.join(",", contacts));
        editor.putString("deals", TextUtils.join(",", deals));
        editor.putInt("tasks", tasks.size());
        editor.putInt("budgets", budget.size());
        editor.commit();

        for (Task task : tasks)

            task.storeLocal(context);

        for (Budget b : budget)

            b.storeLocal(context);

    }

    /**
     * Reads back what storeLocal wrote; missing keys give the values of a new record.
     */
    public void restore(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("EltaRaConnect", Context.MODE_PRIVATE);

        uuid = prefs.getString("uuid", "");
        name = prefs.getString("name", "");
        email = prefs.getString("email", "");
        phone = prefs.getString("phone", "");
        address = prefs.getString("address", "");
        site = prefs.getString("site", "");
        header = prefs.getString("header", "");
        avatar = prefs.getString("avatar", "");
        date = prefs.getString("date", "");
        type = prefs.getInt("type", -1);
        category = prefs.getInt("category", GTA.CATEGORY_NONE);

        contacts.clear();
        deals.clear();
        String list = prefs.getString("contacts", "");
        if (!list.isEmpty())
            contacts.addAll(Arrays.asList(list.split(",")));
        list = prefs.getString("deals", "");
        if (!list.isEmpty())
            deals.addAll(Arrays.asList(list.split(",")));

        tasks.clear();
        for (int i = 0; i < prefs.getInt("tasks", 0); i++) {

            Task task = new Task();
            if (task.parse(prefs.getString("task" + i, "")))
                addTask(task);

        }

        budget.clear();
        for (int i = 0; i < prefs.getInt("budgets", 0); i++) {

            Budget b = new Budget();
            if (b.parse(prefs.getString("budget" + i, "")))
                addBudget(b);

        }

    }

}
