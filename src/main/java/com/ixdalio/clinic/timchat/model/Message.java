package com.ixdalio.clinic.timchat.model;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.clinic.R;
import com.ixdalio.clinic.timchat.adapters.ChatAdapter;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 消息基类: holds the TIMMessage and draws its row in a ChatAdapter.ViewHolder.
 */
public abstract class Message {

    /**
     * A time header is shown when the previous message is more than this many seconds older.
     */
    private static final long TIME_GAP = 5 * 60;

    /**
     * Set by every subclass constructor. Subclasses read element 0, so it must have at least one
     * element.
     */
    protected TIMMessage message;

    private boolean hasTime;

    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    /**
     * @param message the message shown before this one, null when there is none
     */
    public void setHasTime(TIMMessage message) {
        // Timestamps are in seconds. A header shows when the gap exceeds 300 s, e.g. 301 s apart
        // shows one and exactly 300 does not. The first message (null) always has one.
        hasTime = message == null || this.message.timestamp() - message.timestamp() > TIME_GAP;
    }

    /**
     * Shows the panel of the sender's side and the time header, and returns its bubble.
     */
    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        // The text is set even when hidden. Seconds times 1000 give the milliseconds Date expects,
        // e.g. 1700000000 gives 1700000000000.
        viewHolder.systemMessage.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(message.timestamp() * 1000)));
        // Exactly one side is visible, chosen by the sender.
        viewHolder.leftPanel.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
        viewHolder.rightPanel.setVisibility(isSelf() ? View.VISIBLE : View.GONE);
        return isSelf() ? viewHolder.rightMessage : viewHolder.leftMessage;
    }

    /**
     * 显示发送状态和描述
     */
    public void showStatus(ChatAdapter.ViewHolder viewHolder) {
        TIMMessageStatus status = message.status();
        // Every status view is set on each call, so a reused row never keeps a spinner or error
        // icon.
        viewHolder.sending.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
        viewHolder.error.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
        viewHolder.rightDesc.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        viewHolder.rightDesc.setText(desc);
    }

    /**
     * Empties the bubble of a reused row.
     */
    public void clearView(ChatAdapter.ViewHolder viewHolder) {
        // Through getBubbleView this also sets the panels and time header. It also drops the click
        // listener a VoiceMessage may have left on the reused bubble.
        getBubbleView(viewHolder).removeAllViews();
        getBubbleView(viewHolder).setOnClickListener(null);
    }

    /**
     * A revoked message is drawn as a centred notice only. Returns true when it was revoked.
     */
    public boolean checkRevoke(ChatAdapter.ViewHolder viewHolder) {
        // Must run after clearView, because it hides the panels that clearView made visible.
        if (message.status() != TIMMessageStatus.HasRevoked) return false;
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
        viewHolder.systemMessage.setText(getRevokeSummary());
        return true;
    }

    /**
     * The summary of a revoked message, null when it was not revoked.
     */
    public String getRevokeSummary() {
        if (message.status() != TIMMessageStatus.HasRevoked) return null;
        // E.g. sender u1 gives "u1" in quotes followed by 撤回了一条消息. Your own message uses 你.
        return (isSelf() ? "你" : "\"" + message.getSender() + "\"") + "撤回了一条消息";
    }

    /**
     * The summary, or the notice of its revocation.
     */
    protected String summaryOf(String summary) {
        String revokeSummary = getRevokeSummary();
        // Subclasses pass their placeholder, such as [图片], which revocation overrides.
        return revokeSummary != null ? revokeSummary : summary;
    }

    /**
     * Draws text in the bubble of the sender's side, with the message's status.
     */
    protected void showText(ChatAdapter.ViewHolder viewHolder, Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // White text on the own blue bubble, dark text on the other side's gray one.
        textView.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.color_333));
        textView.setText(text);
        getBubbleView(viewHolder).addView(textView);
        showStatus(viewHolder);
        // Both backgrounds are set every time, because ImageMessage clears them on rows that may
        // be reused.
        viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
        viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_blue));
    }

    public void setDesc(String desc) {
        // null hides rightDesc.
        this.desc = desc;
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    public void remove() {
        message.remove();
    }

    public abstract String getSummary();

    public abstract void save();

    /**
     * Must reset every view it uses, since rows are reused. Call clearView first, then
     * checkRevoke.
     */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);
}
