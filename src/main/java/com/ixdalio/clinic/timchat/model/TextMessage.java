/*
 * Wraps a chat SDK message made of text and emoticon ("face") elements, and turns it into a list
 * summary and a chat-row view. Messages can be built from a plain string, a draft, or an Editable
 * whose emoticons are ImageSpans. getString and the Editable constructor mirror each other:
 * getString writes each face's index as decimal digits covered by an ImageSpan, and the Editable
 * constructor parses those digits back into face elements. getSummary and showMessage both join
 * the elements into one string, undo "&quot;" escaping, and read it as a JSON object whose "type"
 * picks a label or a view layout. When the string is not JSON, or a field that is read with
 * getString is missing, both fall back to showing the raw text.
 */
package com.ixdalio.clinic.timchat.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixdalio.clinic.App;
import com.ixdalio.clinic.Constant;
import com.ixdalio.clinic.R;
import com.ixdalio.clinic.jsmodel.DefaultHandler;
import com.ixdalio.clinic.photoview.ImagePagerActivity;
import com.ixdalio.clinic.timchat.adapters.ChatAdapter;
import com.ixdalio.clinic.timchat.ui.ChatActivity;
import com.ixdalio.clinic.timchat.utils.EmoticonUtil;
import com.ixdalio.clinic.timchat.utils.JumpUtils;
import com.ixdalio.clinic.timchat.utils.MediaUtil;
import com.ixdalio.clinic.utils.SharedPreferenceUtils;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;
import com.tencent.TIMTextElem;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本消息
 */
public class TextMessage extends Message {

    /**
     * Wraps an already existing SDK message, such as one received from the server, without adding
     * any elements.
     */
    public TextMessage(TIMMessage message){
        this.message = message;
    }

    /**
     * 构造函数，根据文本字符串构造发送消息
     */
    public TextMessage(String text){
        // The whole string, JSON payload or not, goes into one text element; getSummary and
        // showMessage later read it back by joining all elements in order.
        message = new TIMMessage();
        //添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        //将elem添加到消息
        message.addElement(elem);
    }

    /**
     * 构造函数，根据文本草稿构造消息
     */
    public TextMessage(TIMMessageDraft draft){
        message = new TIMMessage();
        // Elements are copied in draft order, so text and emoticons keep their relative positions.
        for(TIMElem elem : draft.getElems()){
            message.addElement(elem);
        }
    }

    /**
     * Copies the spans into a list sorted by their start offset in the Editable, so the Editable
     * constructor can walk them strictly left to right and cut the plain text between them.
     */
    private List<ImageSpan> sortByIndex(Editable text, ImageSpan[] spans){
        ArrayList<ImageSpan> spanList = new ArrayList<>();
        for (ImageSpan span : spans){
            spanList.add(span);
        }
        //根据在editable的顺序排序
        Collections.sort(spanList, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan o1, ImageSpan o2) {
                int start1 = text.getSpanStart(o1);
                int start2 = text.getSpanStart(o2);
                // Offsets are non-negative positions inside the text, so the subtraction cannot
                // overflow; a span at 5 against one at 2 gives 3, which sorts the span at 2 first.
                return start1 - start2;
            }
        });
        return spanList;
    }

    /**
     * 构造函数，根据editable转化为Message
     */
    public TextMessage(Editable text){
        // index marks the end of the part already turned into elements. For "hi12!" with an
        // emoticon span over "12" at 2..4, this yields text "hi", face 12, then text "!".
        message = new TIMMessage();
        int index = 0;
        int length = text.length();
        for(ImageSpan span : sortByIndex(text, text.getSpans(0, length, ImageSpan.class))){
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Text between the previous span and this one becomes its own text element; adjacent
            // spans (index == start) add no empty text element.
            if(index < start){
                //如果不是起始位置，将前面的内容作为一个TIMTextElem加进去
                TIMTextElem elem = new TIMTextElem();
                elem.setText(text.subSequence(index, start).toString());
                message.addElement(elem);
            }
            //将span作为一个TIMFaceElem加进去
            TIMFaceElem elem = new TIMFaceElem();
            // The span covers the decimal digits appended by getString, so parsing them gives the
            // emoticon index; a span over non-digit text throws NumberFormatException here.
            int emo = Integer.parseInt(text.subSequence(start, end).toString());
            elem.setIndex(emo);
            // Data is attached only when the index is within emoticonData; otherwise the face
            // carries just its index, and getSummary adds nothing for it.
            if(emo < EmoticonUtil.emoticonData.length) {
                elem.setData(EmoticonUtil.emoticonData[emo].getBytes(Charset.forName("UTF-8")));
            }
            message.addElement(elem);
            index = end;
        }
        // Text after the last span, or the whole text when there are no spans, becomes the final
        // text element.
        if(index < text.length()){
            //最后剩下的一段加入
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text.subSequence(index, text.length()).toString());
            message.addElement(elem);
        }
    }

    /**
     * 获取消息摘要
     */
    @Override
    public String getSummary(){
        // A revoked message is summarised by its revoke text and its content is not read.
        String revokeSummary = getRevokeSummary();
        if(revokeSummary != null) return revokeSummary;
        StringBuilder summary = new StringBuilder();
        // Text elements add their text and faces add their stored data, so a JSON payload split
        // across several text elements is joined back before parsing.
        for(int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            switch (elem.getType()) {
                case Text:
                    summary.append(((TIMTextElem) message.getElement(i)).getText());
                    break;
                case Face:
                    byte[] data = ((TIMFaceElem) message.getElement(i)).getData();
                    if(data != null) {
                        summary.append(new String(data, Charset.forName("UTF-8")));
                    }
                    break;
                default:
                    break;
            }
        }
        String msg = summary.toString();
        try {
            // The payload may arrive with quotes escaped as &quot;, so they are turned back into
            // real quotes before parsing.
            String message = msg.replace("&quot;", "\"");
            // A string that is not a JSON object, or that lacks an integer "type", throws
            // JSONException and ends up returned unchanged below.
            JSONObject obj = new JSONObject(message);
            Log.i("---A->","obj:"+obj.toString());
            //字段类型，1 文本，2 图片,3 语音,
//                    4 基本信息,5 电子处方,6 描述问题,7 问诊评价,8 视频咨询发起,9 视频咨询结束,
//                    10 药品信息，11 患者信息
            int type = obj.getInt("type");
            // Type 1 shows the "info" field itself; the other listed types map to fixed labels,
            // and an unlisted type leaves the chain and returns the raw joined string.
            if(type == 1){
                //文本
                return  obj.getString("info");
            }else if(type == 2){
               // 图片
                return  "[图片]";
            }else if(type == 3){
                //语音
                return  "语音";
            }else if(type == 4){
                //基本信息
                return  "基本健康信息";
            }else if(type == 5){
                //电子处方
                return  "电子处方";
            }else if(type == 6){
                //描述问题
                return  "描述问题";
            }else if(type == 7){
                //问诊评价
                return  "问诊评价";
            }else if(type == 8){
                //视频问诊发起
                return  "视频咨询发起";
            }else if(type == 9){
                //视频问诊结束
                return  "视频咨询结束";
            }else if(type == 1001){
                //开始问诊
                return  "开始问诊";
            }else if(type == 1002 || type == 1003){
                //结束问诊
                return  "结束问诊";
            }else if(type == 10){
                //药品信息
                return  "药品信息";
            }else if(type == 11){
                //患者信息 11
                return  "患者信息";
            }
        } catch (JSONException e) {
            // The parse failure is only logged; the caller still gets the raw joined text.
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Nothing is stored for text messages.
     */
    @Override
    public void save(){
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context){
        // The view holder is cleared first so that views from the previously bound message do not
        // stay in the bubble; a revoked message shows only its revoke notice.
        clearView(viewHolder);
        if (checkRevoke(viewHolder)){
            return;
        }

        // Collects the elements in order and notes whether any of them is text.
        List<TIMElem> elems = new ArrayList<>();
        boolean containsText = false;
        for (int i = 0; i < message.getElementCount(); ++i){
            elems.add(message.getElement(i));
            if (message.getElement(i).getType() == TIMElemType.Text){
                containsText = true;
            }
        }
        // Faces become digit strings under image spans, so text keeps the emoticon images for the
        // fallback branches below.
        SpannableStringBuilder text = getString(elems, context);
        //如果没有文本，在前面加一个空格
        if (!containsText){
            text.insert(0, " ");
        }

        // The spans are dropped in this plain copy, which is parsed as JSON the same way
        // getSummary parses its joined text.
        String message = text.toString();
        // Same &quot; unescaping as in getSummary, so both paths parse the payload the same way.
        message = message.replace("&quot;", "\"");
        Log.i("-DDD-->","msg:"+message);

        try {
            JSONObject msgObj = new JSONObject(message);
            //字段类型，1 文本，2 图片,3 语音,
//                    4 基本信息,5 电子处方,6 描述问题,7 问诊评价,8 视频咨询发起,9 视频咨询结束,
//                    10 药品信息，11 患者信息
            int msgType = msgObj.getInt("type");

            Log.i("-DDD-->","msgObj:"+msgObj.toString());
            // Both panels start visible; types 1001 to 1003, and type 7 on the doctor side, hide
            // them again further down.
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);

            // The stored user type is compared with Constant.patient and Constant.doctor; the
            // empty default matches neither, so it takes the non-patient branches.
            String userType = SharedPreferenceUtils.getStringSP(context, DefaultHandler.PREFS_NAME, DefaultHandler.LOCAL_STORAGE_KEY_PREFIX + "userType", "");

            // Every branch follows one pattern: build a view, add it to the bubble, call
            // showStatus, then set both bubble backgrounds, with null used for card layouts that
            // draw their own frame.
            if(msgType == 1){
               //文本
                TextView textMessage = new TextView(App.getInstance());
                textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textMessage.setTextColor(App.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.color_333));
                // Only the "info" field is shown, not the surrounding JSON.
                textMessage.setText(msgObj.getString("info"));
                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);

                viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
                viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_blue));
            }else if(msgType == 2){
               // 图片
                final ImageView imageView = new ImageView(App.getInstance());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // "info" holds the image address, used both for the thumbnail and for the
                // full-screen viewer.
                final String imgUrl = msgObj.getString("info");
                //显示图片
                Glide.with(App.getInstance())
                        .load(imgUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Scales the longer side to 300 px and keeps the aspect ratio with
                                // integer division: 600x400 gives 300x200, 400x800 gives 150x300,
                                // and a square image takes the else branch and becomes 300x300.
                                int width = resource.getWidth();
                                int height =  resource.getHeight();
                                int setWidth = 300;
                                int setHeight = 300;
                                if(width > height) {
                                    setHeight = height * 300 / width;
                                    setWidth = 300;
                                } else {
                                    setWidth = width * 300 / height;
                                    setHeight = 300;
                                }
                                RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(setWidth,setHeight);
                                imageView.setLayoutParams(imgParam);
                                imageView.setImageBitmap(resource);
                            }
                        });

                //查看大图
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        browserPics(imgUrl);
                    }
                });

                getBubbleView(viewHolder).addView(imageView);
                showStatus(viewHolder);

                // Backgrounds are cleared so the image is shown without a bubble frame.
                viewHolder.leftMessage.setBackground(null);
                viewHolder.rightMessage.setBackground(null);
            }else if(msgType == 3){
               //语音
                JSONObject jsonObject = new JSONObject(msgObj.getString("info"));
                final String recordUrl = jsonObject.getString("recordUrl");//语音地址
                String recordLength = jsonObject.getString("recordLength");//时间

                //显示音频
                LinearLayout audioLayout = new LinearLayout(App.getInstance());
                audioLayout.setOrientation(LinearLayout.HORIZONTAL);
                audioLayout.setGravity(Gravity.CENTER);

                final ImageView imgIcon = new ImageView(App.getInstance());
                // The left and right voice drawables are cast to AnimationDrawable below, so they
                // are expected to be frame animations.
                imgIcon.setBackgroundResource(this.message.isSelf() ? R.drawable.right_voice : R.drawable.left_voice);
                final AnimationDrawable frameAnimatio = (AnimationDrawable) imgIcon.getBackground();


                final TextView tvLength = new TextView(App.getInstance());
                tvLength.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tvLength.setTextColor(App.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.black));
                tvLength.setText(recordLength+ "’");

                // The icon is 14x18 dp, converted to pixels for the current screen density.
                int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,18,context.getResources().getDisplayMetrics());
                int widthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,14,context.getResources().getDisplayMetrics());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx, heightPx);


                // For own messages the length comes first and the icon sits on the right with a 10
                // px left margin; for others the icon comes first and the length follows with the
                // margin.
                if(this.message.isSelf()){
                    audioLayout.addView(tvLength);
                    params.setMargins(10, 0, 0, 0);
                    imgIcon.setLayoutParams(params);
                    audioLayout.addView(imgIcon);
                }else {
                    imgIcon.setLayoutParams(params);
                    audioLayout.addView(imgIcon);
                    layoutParams.setMargins(10, 0, 0, 0);
                    tvLength.setLayoutParams(layoutParams);
                    audioLayout.addView(tvLength);
                }


                getBubbleView(viewHolder).addView(audioLayout);
                // The click listener sits on the whole bubble, so a tap anywhere in it starts
                // playback and the icon animation.
                getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(frameAnimatio,recordUrl);
                    }
                });
                showStatus(viewHolder);

                viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
                viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_blue));
            }else if(msgType == 4){
               // 基本信息
                JSONObject jsonObject = new JSONObject(msgObj.getString("info"));
                String gender = jsonObject.optString("gender");
                final String name = jsonObject.optString("name");
                String age = jsonObject.optString("age");
                final String inquisitionId = jsonObject.getString("inquisitionId");

                //显示消息
                View textMessage = LayoutInflater.from(context).inflate(R.layout.item_edit_profile,null);
                RelativeLayout relEdit = (RelativeLayout)textMessage.findViewById(R.id.rel_editInfo);
                TextView tv_userInfo = (TextView)textMessage.findViewById(R.id.tv_userInfo);
                TextView tv_hintContent = (TextView)textMessage.findViewById(R.id.tv_hintContent);
                TextView tv_action = (TextView)textMessage.findViewById(R.id.tv_action);
                // Gender "1" shows 男 and anything else, empty included, shows 女; age "0" shows 不满周
                // before 岁, so "35" becomes "35岁".
                tv_userInfo.setText(name +"  "+ ( gender.equals("1")?"男":"女")+"  "+ ("0".equals(age) ? "不满周" : age) + "岁");

                //是否能够点击
                if(Constant.patient.equals(userType)){
                    if(isSelf()) {
                        //自己发送的
                        tv_hintContent.setVisibility(View.GONE);
                        tv_action.setText("查看基本健康信息");
                    }else{
                        tv_hintContent.setVisibility(View.VISIBLE);
                        tv_action.setText("编辑基本健康信息");
                    }
                }else{
                    if(isSelf()) {

                        tv_hintContent.setVisibility(View.VISIBLE);
                        tv_action.setText("编辑基本健康信息");
                        relEdit.setVisibility(View.GONE);
                    }else{
                        tv_hintContent.setVisibility(View.GONE);
                        tv_action.setText("查看基本健康信息");
                    }
                }


                // Patients open the read-only page for own cards and the edit page for others'
                // only while ChatActivity.status is "3"; other users navigate only from cards they
                // did not send.
                relEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Constant.patient.equals(userType)) {
                            if(isSelf()) {
                                    JumpUtils.paJumpToReadHealth(inquisitionId);
                            }else{
                                if("3".equals(ChatActivity.status)) {
                                    //编辑基本信息
                                    JumpUtils.paJumpToEditHealth(inquisitionId);
                                }
                            }
                        }else{
                            if(!isSelf()){
                                JumpUtils.jumpToHealthInfo(inquisitionId);
                            }
                        }
                    }
                });

                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);
                viewHolder.leftMessage.setBackground(null);
                viewHolder.rightMessage.setBackground(null);
            }else if(msgType == 5){
               //电子处方
                JSONObject jsonObject = new JSONObject(msgObj.getString("info"));
                String patientName = jsonObject.optString("name");
                String doctorName = jsonObject.optString("doctorName");
                final String id = jsonObject.optString("id");
                String createTime = jsonObject.optString("createTime");

                //显示消息
                View textMessage = LayoutInflater.from(context).inflate(R.layout.item_prescription,null);
                TextView tvTime = (TextView)textMessage.findViewById(R.id.tv_time);
                TextView tvDoctorName = (TextView)textMessage.findViewById(R.id.tv_doctorName);
                TextView tvPatientName = (TextView)textMessage.findViewById(R.id.tv_patientName);

                tvTime.setText(""+createTime);
                tvDoctorName.setText("医生："+doctorName);
                tvPatientName.setText("就诊人："+patientName);

                //查看电子处方
                textMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Constant.patient.equals(userType)) {
                            JumpUtils.paJumpToPrescription(id);
                        }else{
                            JumpUtils.jumpToPrescriptionInfo(id);
                        }
                    }
                });


                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);

                viewHolder.leftMessage.setBackground(null);
                viewHolder.rightMessage.setBackground(null);
            }else if(msgType == 6){
               //描述问题
                //显示消息
                View textMessage = LayoutInflater.from(context).inflate(R.layout.item_edit_profile,null);
                RelativeLayout relEdit = (RelativeLayout)textMessage.findViewById(R.id.rel_editInfo);
                TextView tv_userInfo = (TextView)textMessage.findViewById(R.id.tv_userInfo);
                TextView tv_hintContent = (TextView)textMessage.findViewById(R.id.tv_hintContent);
                TextView tv_title = (TextView)textMessage.findViewById(R.id.tv_title);
                TextView tv_action = (TextView)textMessage.findViewById(R.id.tv_action);

                tv_title.setText("描述问题");
                tv_userInfo.setText("请详细描述您的问题，包括身体状况、疾病和症状等");
                tv_userInfo.setTextColor(Color.parseColor("#8F95AD"));

                // The hint is hidden for every user in this type, unlike type 4.
                tv_hintContent.setVisibility(View.GONE);

                // Same label pattern as type 4: patients see "view" on own cards and "describe" on
                // others'; other users have the row hidden on own cards.
                if(Constant.patient.equals(userType)){
                    if(isSelf()) {
                        //自己发送的
                        tv_action.setText("查看描述问题");
                    }else{
                        tv_action.setText("点击描述问题");
                    }
                }else{
                    if(isSelf()) {
                        tv_action.setText("点击描述问题");
                        relEdit.setVisibility(View.GONE);
                    }else{
                        tv_action.setText("查看描述问题");
                    }
                }

                //不能点击
                relEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(Constant.patient.equals(userType)) {
                            isSelf();
                        }else{
                            isSelf();
                        }
                    }
                });

                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);
                viewHolder.leftMessage.setBackground(null);
                viewHolder.rightMessage.setBackground(null);
            }else if(msgType == 7){
               //问诊评价
                Log.i("--TY->","msgObj:"+msgObj.toString());
                //显示消息
                View textMessage = LayoutInflater.from(context).inflate(R.layout.item_evaluate,null);

                // The arrow is shown only to patients, matching the click rule below.
                ImageView ivRightArrow = (ImageView)textMessage.findViewById(R.id.iv_rightArrow);

                if(Constant.patient.equals(userType)) {
                    ivRightArrow.setVisibility(View.VISIBLE);
                }else {
                    ivRightArrow.setVisibility(View.GONE);
                }

                //仅患者端可以点击
                textMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("--DDD-->","status:"+ChatActivity.status);
                        // Navigates only for a patient while the status is "4"; the context must
                        // be the ChatActivity, and the identify string is passed without its first
                        // two characters.
                        if(Constant.patient.equals(userType) && "4".equals(ChatActivity.status)) {
                            JumpUtils.paJumpToevalute(((ChatActivity)context).inquisitionId, ChatActivity.identify.substring(2,ChatActivity.identify.length()));
                        }
                    }
                });

                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);
                viewHolder.leftMessage.setBackground(null);
                viewHolder.rightMessage.setBackground(null);

                // A doctor whose current identify begins with "do" gets the whole row hidden,
                // including the system message line.
                if(Constant.doctor.equals(userType)){
                    if("do".equals(ChatActivity.identify.substring(0,2))) {
                        viewHolder.systemMessage.setVisibility(View.GONE);
                        viewHolder.leftPanel.setVisibility(View.GONE);
                        viewHolder.rightPanel.setVisibility(View.GONE);
                    }
                }
            }else if(msgType == 8){
                // 视频咨询发起

                //显示消息
                View textMessage = LayoutInflater.from(context).inflate(R.layout.item_video_record,null);
                TextView tvContent = (TextView)textMessage.findViewById(R.id.tv_content);
                tvContent.setTextColor(App.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.color_333));
                tvContent.setText("视频咨询发起");
                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);


                viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_blue));
                viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
            }else if(msgType == 9){
                //视频咨询结束

                //显示消息
                View textMessage = LayoutInflater.from(context).inflate(R.layout.item_video_record,null);
                TextView tvContent = (TextView)textMessage.findViewById(R.id.tv_content);
                tvContent.setTextColor(App.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.color_333));
                tvContent.setText("视频咨询结束");
                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);

                viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_blue));
                viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
            }else if(msgType == 10){
                //医生端 点击弹到开药界面，点开后直接进入电子处方

                JSONObject jsonObject = new JSONObject(msgObj.getString("info"));
                final String inquisitionId = jsonObject.optString("inquisitionId");
                //显示消息
                View textMessage = LayoutInflater.from(context).inflate(R.layout.item_drug_info,null);
                //可以点击
                textMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only doctors can tap through to prescribing, and not while the status is
                        // "4" or "5".
                        if(Constant.doctor.equals(userType)) {
                            if("4".equals(ChatActivity.status) || "5".equals(ChatActivity.status)){
                                return;
                            }else{
                                JumpUtils.jumpToMakePrescription(inquisitionId);
                            }
                        }
                    }
                });
                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);

                viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
                // Own drug cards use the white right-side bubble instead of the blue one.
                viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_white_right));


            }else if(msgType == 1001){
                // Start and end markers add no content and hide both panels, so the row shows
                // nothing from the bubbles.
                viewHolder.leftPanel.setVisibility(View.GONE);
                viewHolder.rightPanel.setVisibility(View.GONE);
                //开始问诊
            }else if(msgType == 1002 || msgType == 1003){
                viewHolder.leftPanel.setVisibility(View.GONE);
                viewHolder.rightPanel.setVisibility(View.GONE);
                //结束问诊
            }else if(msgType == 11){
                //患者信息
                JSONObject jsonObject = new JSONObject(msgObj.getString("info"));
                // All three fields are required; a missing one throws and the row falls back to
                // plain text.
                final String name = jsonObject.getString("name");
                String gender = jsonObject.getString("gender");
                final String birthday = jsonObject.getString("birthday");

                // Age is the current year minus the first four characters of the birthday read as
                // a year; birthdays of four characters or fewer keep "0", which is shown as 不满周.
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                String age = "0" ;
                if(birthday.length() > 4){
                    String bf = birthday.substring(0,4);
                    age = String.valueOf(nowYear-Integer.valueOf(bf));
                }

                //显示消息
                View textMessage = LayoutInflater.from(context).inflate(R.layout.item_patient_info,null);
                TextView tv_userInfo = (TextView)textMessage.findViewById(R.id.tv_userInfo);
                tv_userInfo.setText(name +"  "+ ( gender.equals("1")?"男":"女")+"  "+ ("0".equals(age) ? "不满周" : age) + "岁");

                textMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The full patient object is handed on as a JSON string, not only the
                        // fields shown.
                        JumpUtils.jumpToUserInfo(jsonObject.toString());
                    }
                });

                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);
                viewHolder.leftMessage.setBackground(null);
                viewHolder.rightMessage.setBackground(null);
            }else{
                // Valid JSON with an unlisted type is shown as the original text, emoticon spans
                // included.
                TextView textMessage = new TextView(App.getInstance());
                textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textMessage.setTextColor(App.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.color_333));
                textMessage.setText(text);
                getBubbleView(viewHolder).addView(textMessage);
                showStatus(viewHolder);

                viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_blue));
                viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
            }
        } catch (JSONException e) {
            // Non-JSON text, or a missing required field, lands here and is shown as ordinary text
            // with its emoticon images.
            e.printStackTrace();

            TextView textMessage = new TextView(App.getInstance());
            textMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textMessage.setTextColor(App.getInstance().getResources().getColor(isSelf() ? R.color.white : R.color.color_333));
            textMessage.setText(text);
            getBubbleView(viewHolder).addView(textMessage);
            showStatus(viewHolder);

            viewHolder.rightMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_blue));
            viewHolder.leftMessage.setBackground(context.getResources().getDrawable(R.drawable.bg_bubble_gray));
        }
    }

    /**
     * Counts decimal digits of a non-negative index, e.g. 7 gives 1 and 105 gives 3, which is the
     * span length getString needs.
     */
    private static int getNumLength(int num){
        return String.valueOf(num).length();
    }

    /**
     * 根据消息列表还原生成消息的
     */
    public static SpannableStringBuilder getString(List<TIMElem> datas, Context context){
        // Text elements are appended as they are; each face is loaded from assets as
        // emoticon/<index>.gif, doubled in size, and appended as its index digits covered by an
        // ImageSpan, so the view shows the picture while the string keeps the number.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        for (int i = 0 ; i < datas.size();  ++i){
            switch (datas.get(i).getType()){
                case Text:
                    spannableString.append(((TIMTextElem)datas.get(i)).getText());
                    break;
                case Face:
                    TIMFaceElem faceElem = (TIMFaceElem)datas.get(i);
                    // start is captured before appending so the span covers exactly the digits
                    // added for this face.
                    int start = spannableString.length();
                    try {
                        // A missing asset throws IOException, which is swallowed, so that face
                        // adds nothing at all to the result.
                        InputStream is = context.getAssets().open(String.format("emoticon/%d.gif", faceElem.getIndex()));
                        if(is != null){
                            Bitmap selectedImg= BitmapFactory.decodeStream(is);
                            //对图片进行缩放
                            Matrix matrix = new Matrix();
                            int width = selectedImg.getWidth();
                            int height = selectedImg.getHeight();
                            // Both axes are doubled, so a 24x24 gif becomes 48x48.
                            matrix.postScale(2f, 2f);
                            selectedImg = Bitmap.createBitmap(selectedImg, 0, 0, width, height, matrix, true);

                            ImageSpan span = new ImageSpan(context, selectedImg, DynamicDrawableSpan.ALIGN_BASELINE);
                            spannableString.append(String.valueOf(faceElem.getIndex()));
                            // The span ends after the index digits, e.g. index 105 covers three
                            // characters, which is what the Editable constructor parses back.
                            spannableString.setSpan(span, start, start + getNumLength(faceElem.getIndex()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            //关闭输入流
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    break;
                default:
                    break;
            }
        }
        return spannableString;
    }

    //播放音频
    private void playAudio(final AnimationDrawable frameAnimatio, String playUrl) {
        // Starts playback of the given address and the icon animation together; the registered
        // listener stops the animation and resets it to its first frame when MediaUtil reports a
        // stop.
        MediaUtil.getInstance().playUrl(playUrl);
        frameAnimatio.start();
        MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener() {
            @Override
            public void onStop() {
                // 修改语音播放的动画
                frameAnimatio.stop();
                frameAnimatio.selectDrawable(0);
            }
        });
    }

    /**
     * 图片浏览
     * @param urls 需要浏览的图片链接
     */
    public void browserPics(String urls){
        // Wraps the single address in a one-element array and opens the viewer at index 0, using
        // the static ChatActivity.chatActivity both to build the intent and to start it.
        String[] imageUrls = new String[1];
        imageUrls[0] = urls;
        int id = 0;

        Intent intent = new Intent(ChatActivity.chatActivity, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", id);
        ChatActivity.chatActivity.startActivity(intent);
    }
}
