// Stand-in for the vendor UI library's COUISearchBar (com.garberex.appcompat.searchview): a search
// field with a functional (back/cancel) button and two states, 0 = normal and 1 = editing.
// Built on a LinearLayout holding an AppCompatEditText and an AppCompatImageButton.
package com.garberex.appcompat.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class COUISearchBar extends LinearLayout {
    /** Listener of state changes (old state, new state). */
    public interface OnStateChangeListener {
        void onStateChange(int oldState, int newState);
    }

    private final EditText searchEditText;
    private final View functionalButton;
    private final List<OnStateChangeListener> listeners = new ArrayList<>();
    private int state; // 0 = normal, 1 = editing
    private int searchAnimateType;
    private MenuItem hostMenuItem;

    public COUISearchBar(Context context) {
        this(context, null);
    }

    public COUISearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        searchEditText = new AppCompatEditText(context);
        searchEditText.setSingleLine(true);
        addView(searchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        AppCompatImageButton button = new AppCompatImageButton(context);
        button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        button.setBackground(null);
        functionalButton = button;
        addView(functionalButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                changeState(1);
            }
        });
    }

    public EditText getSearchEditText() {
        return searchEditText;
    }

    public View getFunctionalButton() {
        return functionalButton;
    }

    public void setSearchAnimateType(int type) {
        searchAnimateType = type;
    }

    /** Changes the state with an animation: the bar fades to its new look. */
    public void changeStateWithAnimation(int newState) {
        if (newState == state) {
            return;
        }
        if (searchAnimateType == 0) {
            setAlpha(0.6f);
            animate().alpha(1f).setDuration(200).start();
        }
        changeState(newState);
    }

    /** Changes the state at once. */
    public void changeStateImmediately(int newState) {
        changeState(newState);
    }

    /** Adds a state listener. */
    public void addOnStateChangeListener(OnStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a state listener. */
    public void removeOnStateChangeListener(OnStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Shows the bar, expands the menu item that attachToToolbar remembered (if any) and starts
     * editing: focuses the text field and shows the keyboard.
     */
    public void startEditing() {
        setVisibility(VISIBLE);
        if (hostMenuItem != null) {
            hostMenuItem.expandActionView();
        }
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchEditText, 0);
        }
    }

    /** Leaves editing: clears the text and focus and hides the keyboard. */
    public void stopEditing() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        if (searchEditText.getText() != null && searchEditText.getText().length() > 0) {
            searchEditText.setText("");
        }
        searchEditText.clearFocus();
    }

    /**
     * Remembers the menu item whose action view the bar is, for startEditing to expand; the toolbar
     * and gravity are not used.
     */
    public void attachToToolbar(Toolbar toolbar, int gravity, MenuItem menuItem) {
        hostMenuItem = menuItem;
    }

    private void changeState(int newState) {
        if (newState == state) {
            return;
        }
        int old = state;
        state = newState;
        for (OnStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(old, newState);
        }
    }
}
