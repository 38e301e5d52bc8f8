/*
 * Feeds a ViewPager from a list of FileImageView pages that can be replaced whole or one page at a
 * time. Each change calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, the
 * pager then drops and re-instantiates its loaded pages, so a swapped view appears at once.
 */
package com.example.dell.goodmeet.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.example.dell.goodmeet.views.FileImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over the page views of the whiteboard file, one FileImageView per page.
 */
public class MViewPagerAdapter extends PagerAdapter {

    private List<FileImageView> dataSource = new ArrayList<>();

    public void updateDatasource(List<FileImageView> list) {
        // The caller's list is kept as is, not copied.
        dataSource = list;
        notifyDataSetChanged();
    }

    public void updateElementAtPosition(FileImageView view, int position) {
        // Out-of-range positions are ignored: with 3 pages, -1 or 3 changes nothing.
        if (position < 0 || position >= dataSource.size()) return;
        view.setIndex(position);
        dataSource.set(position, view);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is the page key, compared by identity in isViewFromObject and removed in
        // destroyItem.
        View view = dataSource.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are replaced by new views, so every view is rebuilt on a change.
        return POSITION_NONE;
    }
}
