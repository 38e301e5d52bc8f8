/*
 * Fills and clears the file-name TextView of a FiledataAdapter.CustomViewHolder. The constructor
 * looks the view up under the given item view and throws if it is absent or not a TextView. unbind
 * nulls the field and throws if it is called a second time.
 */
package com.example.dell.goodmeet.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.dell.goodmeet.R;

public class FiledataAdapter$CustomViewHolder_ViewBinding implements Unbinder {
    private FiledataAdapter.CustomViewHolder target;

    public FiledataAdapter$CustomViewHolder_ViewBinding(FiledataAdapter.CustomViewHolder target, View source) {
        this.target = target;

        target.filenameText = Utils.findRequiredViewAsType(source, R.id.item_filename_textview, "field 'filenameText'", TextView.class);
    }

    @Override
    public void unbind() {
        FiledataAdapter.CustomViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filenameText = null;
    }
}
