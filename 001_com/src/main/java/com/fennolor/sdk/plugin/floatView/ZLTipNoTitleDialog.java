/*
 * Shows a tip dialog with no title bar, a content text and a confirm button. It picks a landscape
 * or portrait layout from FennoLorSDK.isScreenLandscape() and looks up every layout, view id and
 * color by resource name in the app's package. Text given to setContent before the dialog is
 * created is applied in onCreate through initViews, and initEvents then wires the button. Tapping
 * confirm closes the dialog and then runs the optional yes listener.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;

public class ZLTipNoTitleDialog extends Dialog implements View.OnClickListener{

    /**
     * Resolved in initViews and compared against the clicked view's id in onClick; it stays 0
     * until onCreate has run.
     */
    private int confirmBtnIdentifier;
    private TextView mConfirmBtn;
    private TextView mContent;
    private String dialogContent;

  private OnYesClickListener onYesClickListener;
  private Context context;

    public interface OnYesClickListener {

        public void onYesClick();
    }

    public ZLTipNoTitleDialog(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this has to stay ahead of the layout load.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        context = getContext();
        // 加载布局
        int id;
        if(FennoLorSDK.isScreenLandscape()) { //横屏
            // Names are resolved against the host app's package, so these resources must be
            // present there; getIdentifier returns 0 for a missing name.
            id = context.getResources().getIdentifier("zl_tip_no_title_dialog_landscape", "layout",
                    context.getPackageName());
        }else { //竖屏
            id = context.getResources().getIdentifier("zl_tip_no_title_dialog_portrait", "layout",
                    context.getPackageName());
        }

      setContentView(id);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable((context.getResources().getColor(
          context.getResources()
            .getIdentifier("zl_sdk_transparent", "color",
              context.getPackageName())))));

        // 初始化界面控件
        initViews();
        // 初始化界面控件的事件
        initEvents();

    }

      /**
       * Relies on initViews having set mConfirmBtn, so it must run after it.
       */
      private void initEvents() {
          mConfirmBtn.setOnClickListener(this);
      }

      private void initViews() {
          //设置确认按钮
          confirmBtnIdentifier = context.getResources().getIdentifier("zl_tip_dialog_confirm_btn", "id", context.getPackageName());
          mConfirmBtn = findViewById(confirmBtnIdentifier);
          //设置提示内容
          mContent = findViewById(context.getResources().getIdentifier("zl_tip_dialog_content", "id", context.getPackageName()));
          // The content is read only once, here, so setContent called after the dialog is created
          // does not change the shown text; with no content the layout's own text stays.
          if (dialogContent != null){
              mContent.setText(dialogContent);
          }

      }


      /**
       * 设置确定按钮的回调
       */
      public void setOnYesClickListener(OnYesClickListener listener) {
          // A null listener is ignored, so a listener once set cannot be cleared this way.
          if (listener != null) {
              onYesClickListener = listener;
          }
      }

      public void setContent(String content){
        if (content != null){
            dialogContent = content;
        }
      }

      @Override
      public void onClick(View v) {
          if (v.getId()== confirmBtnIdentifier){
              // The dialog is dismissed before the listener runs, so the listener sees it already
              // closing.
              dismiss();
              if(onYesClickListener != null){

                  onYesClickListener.onYesClick();
              }

          }
      }

}
