/*
 * Chat dialog. A spinner chooses the receiver: everyone at index 0, or another participant from
 * the local user store. The send button builds a ChattingModel with the receiver id, the text and
 * the time. The model goes to the IChattingMessageListener first, then gets sender and receiver
 * names and is appended to the shown list; incoming messages arrive through whenNewMessageCome.
 * The inner adapter reads dataSource directly, so every change to that list must be followed by a
 * notify call.
 */
package com.example.dell.goodmeet.views;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.contract.IChattingMessageListener;
import com.example.dell.goodmeet.models.core.ChattingModel;
import com.example.dell.goodmeet.models.core.UserModel;
import com.example.dell.goodmeet.tools.UserDaoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天：发给所有人或某一个人，显示收发的消息
 */
public class ChattingDialog extends Dialog {

    @BindView(R.id.chat_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.chat_receiver_spinner)
    Spinner receiverSpinner;

    @BindView(R.id.chat_input_edit)
    EditText inputEdit;

    @BindView(R.id.chat_send_button)
    Button sendButton;

    private Context mContext;
    private IChattingMessageListener chattingListener;
    private List<ChattingModel> dataSource = new ArrayList<>();
    private ChattingAdapter chattingAdapter = new ChattingAdapter();

    // 接收者：下标0为所有人
    private List<Short> receiverIds = new ArrayList<>();
    /**
     * Kept parallel to receiverIds: one spinner position indexes both lists, so they are always
     * cleared and filled together.
     */
    private List<String> receiverNames = new ArrayList<>();
    private ArrayAdapter<String> receiverAdapter;

    /**
     * Binding has to come before the adapter setup, and receiverAdapter must exist before
     * handleUserInfoChanged runs, because that method notifies it and sets the spinner selection.
     */
    public ChattingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_chatting, null);
        setContentView(rootView);

        ButterKnife.bind(this, rootView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(chattingAdapter);

        receiverAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, receiverNames);
        receiverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        receiverSpinner.setAdapter(receiverAdapter);
        handleUserInfoChanged();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    public void setChattingListener(IChattingMessageListener chattingListener) {
        this.chattingListener = chattingListener;
    }

    public void setDatasource(List<ChattingModel> dataSource) {
        // The caller's list is used as is, not copied, so messages added later in
        // whenNewMessageCome also land in that list.
        this.dataSource = dataSource;
        chattingAdapter.notifyDataSetChanged();
    }

    public void whenNewMessageCome(ChattingModel chattingModel) {
        dataSource.add(chattingModel);
        refreshDataOnTime();
    }

    public void refreshDataOnTime() {
        chattingAdapter.notifyDataSetChanged();
        // Scrolls to the newest message; skipped on an empty list, where position -1 would be
        // invalid.
        if (dataSource.size() > 0) {
            recyclerView.scrollToPosition(dataSource.size() - 1);
        }
    }

    // 与会人员变化时，接收者列表随之更新
    public void handleUserInfoChanged() {
        // The current choice is remembered by user id, not by position, because the list is
        // rebuilt. E.g. if user 7 sat at position 2 and an earlier user left, 7 is found again at
        // position 1. If the chosen user is gone, indexOf gives -1 and the choice falls back to
        // everyone.
        int selected = receiverSpinner.getSelectedItemPosition();
        short selectedId = selected > 0 && selected < receiverIds.size() ? receiverIds.get(selected) : 0;

        receiverIds.clear();
        receiverNames.clear();
        receiverIds.add((short) 0);
        receiverNames.add(mContext.getString(R.string.chat_to_all));
        for (UserModel user : new UserDaoHelper(mContext).selectAllUsers()) {
            // The local user is left out, so a message cannot be addressed to oneself.
            if (user.getwUserID() == Global.myselfId) continue;
            receiverIds.add(user.getwUserID());
            receiverNames.add(user.getUsername());
        }
        receiverAdapter.notifyDataSetChanged();
        int index = receiverIds.indexOf(selectedId);
        receiverSpinner.setSelection(index < 0 ? 0 : index);
    }

    private void sendMessage() {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text) || chattingListener == null) return;

        int selected = receiverSpinner.getSelectedItemPosition();
        // A position outside the list, e.g. -1 when nothing is selected, is treated as everyone.
        if (selected < 0 || selected >= receiverIds.size()) selected = 0;
        // 时间固定10个字符
        String time = String.format("%-10s", new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
        ChattingModel chattingModel = new ChattingModel(receiverIds.get(selected), text, time);
        // The listener receives the model before the names are set, so at that point only the
        // receiver id, the text and the time are filled.
        chattingListener.sendMeassage(chattingModel);

        UserModel mine = new UserDaoHelper(mContext).selectUserById(Global.myselfId);
        chattingModel.srcUserName = mine == null ? "" : mine.getUsername();
        chattingModel.desUserName = receiverNames.get(selected);
        inputEdit.setText("");
        // The sent message is shown right away under the local user's name, or an empty name if
        // the user store has no record of that user.
        whenNewMessageCome(chattingModel);
    }

    private class ChattingAdapter extends RecyclerView.Adapter<ChattingAdapter.MessageHolder> {

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chatting_message, parent, false);
            return new MessageHolder(view);
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            ChattingModel model = dataSource.get(position);
            // The time was padded to ten characters when it was built; trim drops that padding for
            // display.
            holder.infoText.setText(model.srcUserName + " → " + model.desUserName + "  " + model.time.trim());
            holder.contentText.setText(model.content);
        }

        @Override
        public int getItemCount() {
            return dataSource.size();
        }

        class MessageHolder extends RecyclerView.ViewHolder {
            TextView infoText;
            TextView contentText;

            MessageHolder(View itemView) {
                super(itemView);
                infoText = itemView.findViewById(R.id.chat_item_info);
                contentText = itemView.findViewById(R.id.chat_item_content);
            }
        }
    }
}
