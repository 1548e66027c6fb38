/*
 * Shows a full-width payment choice dialog with a product name, a styled price for the Airwallex
 * option and a plain price for the in-app option. The layout file depends on whether the screen is
 * landscape. Three tappable areas (Airwallex pay, in-app pay, close) each call an optional
 * no-argument callback. The dialog never dismisses itself, so callers decide what each tap does.
 * Callbacks are checked at tap time, so they can be registered before or after show().
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.plugin.FennoLorSDK;

public class ZLAirwallexSelectPayTypeDialog extends Dialog {
    private String productName;
    private SpannableStringBuilder airwallexPrice;
    private String inAppPrice;
    /**
     * Assigned in onCreate rather than in the constructor, so initViews must not run before
     * onCreate.
     */
    private Context context;

    OnClickListener onAirwallexPayClickListener;
    OnClickListener onInAppPayClickListener;
    OnClickListener onCloseClickListener;

    /**
     * The context passed in goes only to the superclass; the field is read back later through
     * getContext().
     */
    public ZLAirwallexSelectPayTypeDialog(Context context, String productName, SpannableStringBuilder airwallexPrice, String inAppPrice) {
        super(context);
        this.productName = productName;
        this.airwallexPrice = airwallexPrice;
        this.inAppPrice = inAppPrice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this line has
        // to come first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        context = this.getContext();
        
        // Set layout based on screen orientation
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(context.getResources().getIdentifier("zl_airwallex_select_pay_type_dialog_landscape", "layout", context.getPackageName()));
        } else {
            setContentView(context.getResources().getIdentifier("zl_airwallex_select_pay_type_dialog_portrait", "layout", context.getPackageName()));
        }
        
        // A transparent window background lets the layout's own shape show through, while the dim
        // of 0.9 darkens what is behind the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(context.getResources().getIdentifier("zl_sdk_transparent", "color", context.getPackageName()))));
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The dialog spans the full screen width, with no horizontal margin.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin = 0.0f;
        getWindow().setAttributes(attributes);
        getWindow().setDimAmount(0.9f);
        initViews();
    }

    /**
     * Ids are resolved by name in the running app's package at runtime, because these resources
     * are not referenced through a compiled R class.
     */
    private void initViews() {
        int tvProductNameResId = context.getResources().getIdentifier("tv_product_name", "id", context.getPackageName());
        int tvAirwallexPriceResId = context.getResources().getIdentifier("tv_airwallex_price", "id", context.getPackageName());
        int tvGooglePriceResId = context.getResources().getIdentifier("tv_google_price", "id", context.getPackageName());
        int llAirwallexPayResId = context.getResources().getIdentifier("layout_airwallex_pay", "id", context.getPackageName());
        int llInAppPayResId = context.getResources().getIdentifier("layout_in_app", "id", context.getPackageName());
        int ivCloseResId = context.getResources().getIdentifier("iv_close", "id", context.getPackageName());
        TextView tvProductName = findViewById(tvProductNameResId);
        TextView tvAirwallexPrice = findViewById(tvAirwallexPriceResId);
        TextView tvGooglePrice = findViewById(tvGooglePriceResId);
        LinearLayout llAirwallexPay = findViewById(llAirwallexPayResId);
        LinearLayout llInAppPay = findViewById(llInAppPayResId);
        ImageView ivClose = findViewById(ivCloseResId);
        
        tvProductName.setText(productName);
        ZLLog.getInstance().d("ZLAirwallexSelectPayTypeDialog", "airwallexPrice=" + airwallexPrice + ", inAppPrice=" + inAppPrice);
        // Passing the SpannableStringBuilder keeps any spans the caller applied to the price text.
        tvAirwallexPrice.setText(airwallexPrice);
        tvGooglePrice.setText(inAppPrice);
        
        // The null check runs on each tap, so an area with no registered callback does nothing
        // when tapped.
        llAirwallexPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAirwallexPayClickListener != null) {
                    onAirwallexPayClickListener.onClick();
                }
            }
        });
        
        llInAppPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInAppPayClickListener != null) {
                    onInAppPayClickListener.onClick();
                }
            }
        });
        
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseClickListener != null) {
                    onCloseClickListener.onClick();
                }
            }
        });
        
    }

    /**
     * Null is ignored, so once a callback is set these setters cannot remove it.
     */
    public void setOnAirwallexPayClickListener(OnClickListener onAirwallexPayClickListener) {
        if (onAirwallexPayClickListener != null) {
            this.onAirwallexPayClickListener = onAirwallexPayClickListener;
        }
    }

    public void setOnInAppPayClickListener(OnClickListener onInAppPayClickListener) {
        if (onInAppPayClickListener != null) {
            this.onInAppPayClickListener = onInAppPayClickListener;
        }
    }

    public void setOnCloseClickListener(OnClickListener onCloseClickListener) {
        if (onCloseClickListener != null) {
            this.onCloseClickListener = onCloseClickListener;
        }
    }

    /**
     * This nested interface shadows DialogInterface.OnClickListener, which is inherited through
     * Dialog, so the unqualified name in this class means this no-argument type.
     */
    public interface OnClickListener {
        void onClick();
    }
}
