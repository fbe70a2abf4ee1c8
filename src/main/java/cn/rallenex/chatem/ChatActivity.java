/*
 * start puts the nickname and numeric user id into the Intent. onCreate uses the nickname as the
 * title, and uses the id, turned into a string, as the conversation name with the chat SDK.
 * Messages are shown by reloading the whole conversation into the adapter and scrolling to the
 * end, both at start-up and after each successful send. Sending trims the input, ignores blank
 * text, clears the field at once and builds a text message addressed to that same name.
 */
package cn.rallenex.chatem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.rallenex.rmt.BaseActivity;
import cn.rallenex.rmt.R;
import cn.rallenex.util.AppShow;

/**
 * Chat with one user through the chat SDK: the conversation's text messages and an input to send more.
 */
public class ChatActivity extends BaseActivity {

    private RecyclerView chatRV;
    private BGARecyclerViewAdapter<EMMessage> adapter;
    private EMConversation conversation;
    private String userName;

    public static void start(Context context, String nickName, int userId) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("nickName", nickName);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setToolBarWithBack(getIntent().getStringExtra("nickName"));
        // A missing extra gives 0, so the conversation is opened as "0". The same string is reused
        // as the receipt of every outgoing message.
        userName = String.valueOf(getIntent().getIntExtra("userId", 0));
        conversation = EMChatManager.getInstance().getConversation(userName);

        chatRV = (RecyclerView) findViewById(R.id.chatRV);
        chatRV.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BGARecyclerViewAdapter<EMMessage>(chatRV, R.layout.chat_item) {
            @Override
            protected void fillData(BGAViewHolderHelper helper, int position, EMMessage model) {
                // A message without a text body shows as an empty row rather than being dropped,
                // so adapter positions stay aligned with the conversation's message list.
                helper.setText(R.id.chatMsgTV, model.getBody() instanceof TextMessageBody ? ((TextMessageBody) model.getBody()).getMessage() : "");
            }
        };
        chatRV.setAdapter(adapter);
        showMessages();

        EditText inputET = (EditText) findViewById(R.id.chatInputET);
        findViewById(R.id.chatSendBtn).setOnClickListener(v -> {
            String text = inputET.getText().toString().trim();
            if (TextUtils.isEmpty(text)) return;
            // The field is cleared before the send finishes, so on failure the typed text is gone
            // and only the toast remains.
            inputET.setText("");
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.addBody(new TextMessageBody(text));
            message.setReceipt(userName);
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                    // Adapter updates must happen on the main thread, so the refresh goes through
                    // runOnUiThread whatever thread calls onSuccess.
                    runOnUiThread(() -> showMessages());
                }

                @Override
                public void onError(int code, String msg) {
                    AppShow.toastShow(R.string.chat_send_failed);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        });
    }

    private void showMessages() {
        // Replaces the adapter data with the full message list each time instead of appending, so
        // the work grows with the length of the conversation.
        adapter.setDatas(conversation.getAllMessages());
        // The guard keeps an empty conversation from scrolling to position -1; with 5 messages it
        // scrolls to index 4.
        if (adapter.getItemCount() > 0) chatRV.scrollToPosition(adapter.getItemCount() - 1);
    }
}
