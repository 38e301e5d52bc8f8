/*
 * Shows file names in a RecyclerView and announces a tapped file on the default EventBus. The list
 * is empty until updateDataSource supplies one. Each bind stores the row position in the item
 * view's tag, and the single shared click handler reads it back to find the FileModel, then posts
 * a WbsEvent carrying FILE_SELECT_EVENT.
 */
package com.example.dell.goodmeet.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.common.Events;
import com.example.dell.goodmeet.event.WbsEvent;
import com.example.dell.goodmeet.models.core.FileModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FiledataAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private Context     mContext;
	private List<FileModel> dataSource;

	public FiledataAdapter(Context context) {
		this.mContext = context;

	}

	public void updateDataSource(List<FileModel> dataSource) {
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Inflating against parent without attaching keeps the item's XML layout parameters, and
		// RecyclerView attaches the view itself.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_filedata_rec, parent, false);

		// One listener, the adapter itself, serves every row, which is why the position travels in
		// the view's tag.
		view.setOnClickListener(this);

		return new CustomViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CustomViewHolder viewHolder = (CustomViewHolder) holder;

		FileModel model = dataSource.get(position);
		viewHolder.filenameText.setText(model.fileName);
		// Rebinding a recycled view overwrites the tag, so it holds the row's current position.
		viewHolder.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		// Zero rows until updateDataSource is first called with a list.
		return dataSource == null ? 0 : dataSource.size();
	}


	@Override
	public void onClick(View v) {
		// The tag is the Integer set in onBindViewHolder, unboxed here.
		int position = (int) v.getTag();
		FileModel model = dataSource.get(position);
		EventBus.getDefault().post(new WbsEvent(Events.FILE_SELECT_EVENT, model));
	}

	public static class CustomViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Filled by FiledataAdapter$CustomViewHolder_ViewBinding when ButterKnife.bind runs in the
		 * constructor.
		 */
		TextView filenameText;

		public CustomViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

	}

}
