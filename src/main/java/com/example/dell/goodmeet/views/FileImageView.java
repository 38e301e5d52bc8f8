package com.example.dell.goodmeet.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * One page of the whiteboard pager; shows the page image read from disk.
 */
public class FileImageView extends ImageView {

    private int index;

    public FileImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setImageSource(String path) {
        setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
