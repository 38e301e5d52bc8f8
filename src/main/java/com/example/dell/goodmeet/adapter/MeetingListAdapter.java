/*
 * Shows each MeetingRoom in a RecyclerView cell with its name and a public or private label and
 * colour, and reports clicks to an optional listener. The adapter is the click listener of every
 * cell it inflates. onBindViewHolder stores the position in the cell's tag, and onClick reads it
 * back to call onItemClick.
 */
package com.example.dell.goodmeet.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.models.core.MeetingRoom;

import java.util.List;

/**
 * One grid cell a meeting room: its name and whether it is public. A click hands the cell and its
 * position to the listener.
 */
public class MeetingListAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	private Context mContext;
	private List<MeetingRoom> dataSource;
	private OnItemClickListener mListener;

	public MeetingListAdapter(Context context, List<MeetingRoom> dataSource) {
		this.mContext = context;
		this.dataSource = dataSource;
	}

	public void setmListener(OnItemClickListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_room, parent, false);
		view.setOnClickListener(this);
		return new MeetingViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MeetingViewHolder vh = (MeetingViewHolder) holder;
		MeetingRoom room = dataSource.get(position);
		vh.nameText.setText(room.getConfName());
		// Any nonzero flag counts as public, so only 0 shows the private label and colour.
		boolean isPublic = room.getbIsPublic() != 0;
		vh.publicText.setText(isPublic ? R.string.meeting_public : R.string.meeting_private);
		vh.publicText.setTextColor(ContextCompat.getColor(mContext,
				isPublic ? R.color.meeting_public : R.color.meeting_private));
		// Rewritten on every bind because a recycled cell may now show another position; onClick
		// casts this tag to int.
		vh.itemView.setTag(position);
	}

	@Override
	public int getItemCount() {
		// A null list shows no cells, so onBindViewHolder is never reached with it.
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while no listener is set.
		if (mListener != null) mListener.onItemClick(v, (int) v.getTag());
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	static class MeetingViewHolder extends RecyclerView.ViewHolder {
		TextView nameText;
		TextView publicText;

		MeetingViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.item_meeting_name);
			publicText = (TextView) itemView.findViewById(R.id.item_meeting_public);
		}
	}
}
