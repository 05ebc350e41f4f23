// Stand-in for the Tencent IM demo's ChatInput: the chat's input panel, a text field with a send
// button and image, photo, file, voice (hold to talk) and video buttons that call the ChatView.
package com.tencent.qcloud.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.qcloud.presentation.viewfeatures.ChatView;

public class ChatInput extends LinearLayout implements TextWatcher {

    public enum InputMode {
        NONE
    }

    private final EditText editText;
    private final Button btnVideo;
    private ChatView chatView;

    public ChatInput(Context context) {
        this(context, null);
    }

    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout textRow = new LinearLayout(context);
        LinearLayout buttonRow = new LinearLayout(context);
        addView(textRow);
        addView(buttonRow);

        editText = new EditText(context);
        editText.addTextChangedListener(this);
        textRow.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addButton(textRow, "发送").setOnClickListener(v -> chatView.sendText());

        addButton(buttonRow, "图片").setOnClickListener(v -> chatView.sendImage());
        addButton(buttonRow, "拍照").setOnClickListener(v -> chatView.sendPhoto());
        addButton(buttonRow, "文件").setOnClickListener(v -> chatView.sendFile());
        // Held down: recording; sliding up out of the button means releasing cancels it.
        addButton(buttonRow, "按住说话").setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    chatView.startSendVoice();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getY() < 0) chatView.releaseCancel();
                    else chatView.recordNormal();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    chatView.endSendVoice();
                    break;
            }
            return true;
        });
        btnVideo = addButton(buttonRow, "视频");
        btnVideo.setOnClickListener(v -> chatView.startVideoChat());
        btnVideo.setVisibility(GONE);
    }

    private Button addButton(LinearLayout row, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        row.addView(button);
        return button;
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /** NONE puts the keyboard away. */
    public void setInputMode(InputMode mode) {
        // The mode argument is ignored here, so every call clears the field's focus and hides the
        // keyboard, whereas the demo's ChatInput has several input modes and switches its panels
        // by the one given.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.clearFocus();
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Shows the video button. */
    public void setVideoClick(boolean show) {
        btnVideo.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (chatView != null && s.length() > 0) chatView.sending();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
