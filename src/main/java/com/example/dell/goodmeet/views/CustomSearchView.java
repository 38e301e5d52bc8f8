/*
 * A single-line search field built in code inside a LinearLayout. Every text change, including
 * deletions and clearing, is passed to the EditChangeListener when one is set. Callers can also
 * read the current text or dismiss the keyboard on demand.
 */
package com.example.dell.goodmeet.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.dell.goodmeet.R;

/**
 * 搜索框：输入变化时通知监听器
 */
public class CustomSearchView extends LinearLayout {

    private EditText searchEdit;
    private EditChangeListener editChangeListener;

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The EditText is created here rather than inflated, so its hint and single-line mode are
        // set in code.
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setHint(R.string.search_user_hint);
        addView(searchEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires during onTextChanged, once per edit, with the whole current text rather
                // than only the changed span.
                if (editChangeListener != null) {
                    editChangeListener.onTextChanged(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setEditChangeListener(EditChangeListener editChangeListener) {
        this.editChangeListener = editChangeListener;
    }

    public String getCurrentSearchText() {
        return searchEdit.getText().toString();
    }

    // 收起键盘，输入框失去焦点
    public void hideSearchTextFiled() {
        // The keyboard is closed through the field's window token; if there is no input method
        // service, that step is skipped.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        // Focus is cleared as well, which removes the cursor from the field.
        searchEdit.clearFocus();
    }

    public interface EditChangeListener {
        void onTextChanged(CharSequence s);
    }
}
