package com.fennolor.sdk.plugin.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * Dialog with a title, a content text, a confirm and a cancel button; each button dismisses it and
 * then calls its listener. The layout "<name>_landscape" or "<name>_portrait" is picked at creation
 * from the screen orientation, and its views are "<name>_title", "<name>_content",
 * "<name>_confirm_btn" and "<name>_cancel_btn"; a layout without one of them leaves it out.
 */
public class ZLDialog extends Dialog implements View.OnClickListener {
    private final String layoutName;
    private String dialogTitle;
    private String dialogContent;
    private String confirmBtnText;
    private String cancelBtnText;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;

    private OnYesClickListener onYesClickListener;
    private OnNoClickListener onNoClickListener;

    public interface OnYesClickListener {
        public void onYesClick();
    }

    public interface OnNoClickListener {
        public void onNoClick();
    }

    public ZLDialog(Activity activity) {
        this(activity, "zl_dialog");
    }

    protected ZLDialog(Context context, String layoutName) {
        super(context);
        this.layoutName = layoutName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        String postfix = FennoLorSDK.isScreenLandscape() ? "_landscape" : "_portrait";
        setContentView(context.getResources().getIdentifier(layoutName + postfix, "layout", context.getPackageName()));
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
                context.getResources().getIdentifier("zl_sdk_transparent", "color", context.getPackageName()))));

        setText(view("_title"), dialogTitle);
        setText(view("_content"), dialogContent);
        mConfirmBtn = view("_confirm_btn");
        mCancelBtn = view("_cancel_btn");
        setText(mConfirmBtn, confirmBtnText);
        setText(mCancelBtn, cancelBtnText);
        if (mConfirmBtn != null) {
            mConfirmBtn.setOnClickListener(this);
        }
        if (mCancelBtn != null) {
            mCancelBtn.setOnClickListener(this);
        }
    }

    private TextView view(String suffix) {
        Context context = getContext();
        return findViewById(context.getResources().getIdentifier(layoutName + suffix, "id", context.getPackageName()));
    }

    private static void setText(TextView view, String text) {
        if (view != null && text != null) {
            view.setText(text);
        }
    }

    /**
     * Title, content and button texts are read in onCreate, so they are set before the dialog is
     * first shown; null keeps the layout's text.
     */
    public void setTitle(String title) {
        dialogTitle = title;
    }

    public void setContent(String content) {
        dialogContent = content;
    }

    public void setConfirmBtnText(String text) {
        confirmBtnText = text;
    }

    public void setCancelBtnText(String text) {
        cancelBtnText = text;
    }

    public void setOnYesClickListener(OnYesClickListener listener) {
        onYesClickListener = listener;
    }

    public void setOnNoClickListener(OnNoClickListener listener) {
        onNoClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v == mConfirmBtn && onYesClickListener != null) {
            onYesClickListener.onYesClick();
        } else if (v == mCancelBtn && onNoClickListener != null) {
            onNoClickListener.onNoClick();
        }
    }
}
