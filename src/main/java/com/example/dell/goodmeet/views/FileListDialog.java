/*
 * Shows the whiteboard's file list in a RecyclerView and lets the user ask for a fresh list. The
 * dialog only sends the request: the refresh button posts WB_REFRESH_FILES on the default
 * EventBus. The new list comes back through updateDataSource, which passes it straight to the
 * adapter.
 */
package com.example.dell.goodmeet.views;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.adapter.FiledataAdapter;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.event.WbsEvent;
import com.example.dell.goodmeet.models.core.FileModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 白板文件列表，点击文件打开，刷新按钮向WBS重新获取列表
 */
public class FileListDialog extends Dialog {

    @BindView(R.id.file_refresh_button)
    Button refreshButton;

    @BindView(R.id.file_recycler_view)
    RecyclerView recyclerView;

    private FiledataAdapter filedataAdapter;

    public FileListDialog(Context context, int themeResId) {
        super(context, themeResId);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_file_list, null);
        setContentView(rootView);

        // Fields are bound against the inflated root, so the layout must be inflated and set
        // before refreshButton or recyclerView is used.
        ButterKnife.bind(this, rootView);

        filedataAdapter = new FiledataAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(filedataAdapter);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries no payload; the subscriber needs nothing but its type.
                EventBus.getDefault().post(new WbsEvent(Events.WB_REFRESH_FILES, null));
            }
        });
    }

    public void updateDataSource(List<FileModel> dataSource) {
        filedataAdapter.updateDataSource(dataSource);
    }
}
