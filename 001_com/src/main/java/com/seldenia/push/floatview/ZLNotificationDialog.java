/*
 * Shows a dialog with no title whose layout, background colour and view ids are all looked up by
 * name at runtime in the host app's package resources. onCreate sets the layout and background,
 * then calls initViews to find the views and initEvents to wire the two buttons. Content must be
 * set before onCreate runs, because it is read only once there. Listeners must be set before any
 * button click, because onClick calls them without a null check.
 */
package com.seldenia.push.floatview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 系统相关的Dialog弹窗
 */
public class ZLNotificationDialog extends Dialog implements View.OnClickListener{
    //文字信息
    private String dialogContent;

    private OnYesClickListener onYesClickListener;
    private OnNoClickListener onNoClickListener;

    private TextView mCancelBtn;
    private TextView mConfirmBtn;

    /**
     * These ids are resolved in initViews and compared in onClick to tell the two buttons apart;
     * they stay 0 until onCreate has run.
     */
    private int cancelBtnIdentifier;
    private int confirmBtnIdentifier;

    private Context context;

    public ZLNotificationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //没有标题
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        context = this.getContext();
        // getIdentifier returns 0 when no resource has this name, so the host app must ship a
        // layout named exactly this.
        int dialogIdentifier = context.getResources().getIdentifier("zl_notification_sdk_dialog", "layout", context.getPackageName());

        setContentView(dialogIdentifier);
        //配置背景色
        int transparentIdentifier = context.getResources().getIdentifier("zl_notification_sdk_transparent", "color", context.getPackageName());
        // The window's default background is replaced with the colour resource found by name, the
        // same way the layout is found.
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(transparentIdentifier)));

        // initViews must follow setContentView, since findViewById searches the content just set.
        // initEvents must follow initViews, since it uses the buttons found there.
        initViews();
        initEvents();
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        mCancelBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        cancelBtnIdentifier = context.getResources().getIdentifier("zl_notification_sdk_dialog_cancel_btn", "id", context.getPackageName());
        confirmBtnIdentifier = context.getResources().getIdentifier("zl_notification_sdk_dialog_confirm_btn", "id", context.getPackageName());

        mCancelBtn = findViewById(cancelBtnIdentifier);
        mConfirmBtn = findViewById(confirmBtnIdentifier);
        TextView contentTxt = findViewById(context.getResources().getIdentifier("zl_notification_sdk_dialog_content", "id", context.getPackageName()));

        // With no content set, the layout's own text stays in place. setContent ignores null, so
        // text once set cannot be cleared through it.
        if (dialogContent != null) {
            contentTxt.setText(dialogContent);
        }
    }

    public void setOnYesClickListener(OnYesClickListener listener) {
        // A null listener is ignored, and any listener set earlier is kept.
        if (listener != null) {
            onYesClickListener = listener;
        }
    }

    public void setOnNoClickListener(OnNoClickListener listener) {
        if (listener != null) {
            onNoClickListener = listener;
        }
    }

    public void setContent(String content) {
        if (content != null) {
            dialogContent = content;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks on views other than the two buttons do nothing.
        if (id == cancelBtnIdentifier) {
            //取消
            onNoClickListener.onNoClick();
        } else if (id == confirmBtnIdentifier) {
            //确定
            onYesClickListener.onYesClick();
        }

    }

    public interface OnYesClickListener {
        public void onYesClick();
    }

    public interface OnNoClickListener {
        public void onNoClick();
    }
}
