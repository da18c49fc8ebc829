/*
 * Shows the stored classes in a searchable list and lets the user add, edit and delete them.
 * onCreate builds the views, wires the listeners and loads the rows through ClassesController. The
 * search box is created later with the options menu and filters the adapter as its text changes. A
 * tap opens the add/edit dialog; a long press with an empty search starts a multi-selection, which
 * the delete menu item removes after a confirm dialog. isMultiSelection, selectedItemsPosition and
 * actionDelete hold that selection, and every reload through fillList ends it.
 */
package com.belmelin.schoolmanagementsystem.views;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.belmelin.schoolmanagementsystem.BOs.Classes;
import com.belmelin.schoolmanagementsystem.BOs.RecyclerViewItems;
import com.belmelin.schoolmanagementsystem.R;
import com.belmelin.schoolmanagementsystem.commons.AppConstants;
import com.belmelin.schoolmanagementsystem.commons.CustomRecyclerViewAdapter;
import com.belmelin.schoolmanagementsystem.commons.DividerItemDecoration;
import com.belmelin.schoolmanagementsystem.commons.RecyclerViewClickListener;
import com.belmelin.schoolmanagementsystem.controllers.ClassesController;
import com.belmelin.schoolmanagementsystem.utility.AppUtils;
import com.belmelin.schoolmanagementsystem.utility.Validate;

import java.util.ArrayList;
import java.util.List;

public class ClassesList extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    private RecyclerView recyclerView = null;
    private CustomRecyclerViewAdapter adapter = null;
    /**
     * The one list the adapter is built on, so fillList empties and refills it instead of
     * assigning a new list.
     */
    private List<RecyclerViewItems> items = null;
    private SearchView searchView = null;
    private ClassesController classesController = null;
    private Validate validate = null;
    private FloatingActionButton fab_add_class;

    /**
     * True while rows are being picked for deletion; it changes what a tap on a row and the Back
     * key do.
     */
    private boolean isMultiSelection = false;
    /**
     * Positions of the picked rows as the adapter reported them; the delete step uses them as
     * indexes into items.
     */
    private ArrayList<Integer> selectedItemsPosition;
    /**
     * Null until onCreateOptionsMenu runs, which is why clearSelection checks it.
     */
    private MenuItem actionDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classes_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initViews must come first: initListeners sets the listener on the adapter it creates,
        // and fillList fills its list.
        initViews();
        initListeners();
        fillList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_delete, menu);
        actionDelete = menu.findItem(R.id.action_delete);
        // The menu is built after onCreate, so searchView is still null during the first fillList,
        // and that call skips the re-filter.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete:
                // The schema cascades: deleting a class deletes its students and their records.
                AppUtils.showConfirmAlertDialog(ClassesList.this, "Are you sure you want to delete " + selectedItemsPosition.size() + " Classes? All Students of these Classes and their records will also be deleted!!!", new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == AppConstants.ALERT_OK) {
                            // Only the OK answer deletes; the classes go one by one by stored id,
                            // e.g. picked rows 0 and 2 delete items.get(0) and items.get(2).
                            // fillList then reloads from the controller and ends the selection.
                            for (int i : selectedItemsPosition) {
                                classesController.deleteClass(((Classes) items.get(i)).getId());
                            }
                            fillList();
                        }
                        return false;
                    }
                }), Color.RED, Color.BLUE);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While multi-select is active, Back cancels the selection instead of closing the screen.
        if (isMultiSelection) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_add_class:
                showClassDialog(null);
                break;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; the list is
        // already filtered by onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke, so emptying the box brings back the full list without a
        // submit.
        adapter.getFilter().filter(newText);
        return false;
    }

    private void initViews() {
        fab_add_class = (FloatingActionButton) findViewById(R.id.fab_add_class);
        classesController = new ClassesController(this);
        validate = new Validate(this);
        // Starts empty and holds positions only while isMultiSelection is true.
        selectedItemsPosition = new ArrayList<>();

        items = new ArrayList<>();
        adapter = new CustomRecyclerViewAdapter(this, items);

        // No adapter is set here; the first clearSelection, reached from fillList in onCreate,
        // attaches it.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    private void initListeners() {
        fab_add_class.setOnClickListener(this);

        adapter.setListener(new RecyclerViewClickListener() {
            @Override
            public void onItemClicked(View v, int position) {
                // A tap edits the class; adapter.getItem follows the search filter.
                if (!isMultiSelection) {
                    showClassDialog((Classes) adapter.getItem(position));
                } else {
                    // A tap toggles the row: an unpicked row gets the accent tint and is added, a
                    // picked row gets the normal selector back and is removed.
                    if (!selectedItemsPosition.contains(position)) {
                        v.setBackgroundResource(R.color.colorAccentTrans);
                        selectedItemsPosition.add(new Integer(position));
                    } else {
                        v.setBackgroundResource(R.drawable.recycler_item_selector);
                        // Boxed so that remove(Object) drops the value equal to position, not the
                        // element at index position.
                        selectedItemsPosition.remove(new Integer(position));
                    }
                    // Unpicking the last row ends multi-select, e.g. long-press row 3 and then tap
                    // row 3 leaves no picks and hides the delete item.
                    if (selectedItemsPosition.isEmpty()) {
                        isMultiSelection = false;
                        actionDelete.setVisible(false);
                    }
                }
            }

            @Override
            public void onItemLongClicked(View v, int position) {
                // Only while the search box is empty, so positions index items directly.
                if (searchView.getQuery().toString().isEmpty() && !isMultiSelection) {
                    isMultiSelection = true;
                    v.setBackgroundResource(R.color.colorAccentTrans);
                    // The pressed row is the first pick; later picks come from taps in
                    // onItemClicked.
                    selectedItemsPosition.add(new Integer(position));
                    actionDelete.setVisible(true);
                }
            }
        });
    }

    /**
     * Classes rows keep no selection flag and are not re-coloured on bind, so the adapter is set
     * again: the highlighted rows are dropped and fresh ones are bound.
     */
    private void clearSelection() {
        isMultiSelection = false;
        selectedItemsPosition.clear();
        // fillList calls this from onCreate before the menu exists, when actionDelete is still
        // null.
        if (actionDelete != null) {
            actionDelete.setVisible(false);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reloads the classes and applies the current search text again.
     */
    private void fillList() {
        // Data first, then clearSelection rebinds the rows, then the current search text filters
        // the new items.
        items.clear();
        items.addAll(classesController.getClasses());
        clearSelection();
        if (searchView != null) {
            adapter.getFilter().filter(searchView.getQuery());
        }
    }

    /**
     * Adds a class when classes is null, otherwise edits it. An empty name keeps the dialog open
     * with the field's error; an empty section is stored as "".
     */
    private void showClassDialog(final Classes classes) {
        View view = getLayoutInflater().inflate(R.layout.dialog_add_class, null);
        final TextInputLayout inputLayoutClassName = (TextInputLayout) view.findViewById(R.id.input_layout_class_name);
        final EditText et_class_name = (EditText) view.findViewById(R.id.et_class_name);
        final EditText et_section_name = (EditText) view.findViewById(R.id.et_section_name);
        // With a class given, the fields start from its values; otherwise they start blank.
        if (classes != null) {
            et_class_name.setText(classes.getClassName());
            et_section_name.setText(classes.getSectionName());
        }

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(classes == null ? "Add Class" : "Update Class")
                .setView(view)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        // Set after show so that a refused name does not close the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validate.validateEmptyEditText(et_class_name, inputLayoutClassName, "Class name should not be empty")) {
                    return;
                }
                int res;
                if (classes == null) {
                    res = classesController.addClass(new Classes(et_class_name.getText().toString(), et_section_name.getText().toString()));
                } else {
                    // The Classes passed in is changed in place before the update. fillList then
                    // reloads items from the controller, so the list shows what the store holds
                    // whether or not the update succeeded.
                    classes.setClassName(et_class_name.getText().toString());
                    classes.setSectionName(et_section_name.getText().toString());
                    res = classesController.updateClass(classes);
                }
                // A result of zero or less counts as failure; the dialog still closes and the list
                // still reloads.
                if (res <= 0) {
                    AppUtils.showToast(ClassesList.this, "Failed!!!");
                }
                dialog.dismiss();
                fillList();
            }
        });
    }
}
