/*
 * Holds one pay order as ten strings that the constructor sets once and that no shown method
 * changes afterwards. The getters read the strings back. checkPayInfo says whether the four
 * required fields are filled in, and toString gives a one-line form of the order.
 */
package com.fennolor.sdk.plugin;

import android.text.TextUtils;

/**
 * One order of the game, as FennoLorSDK.pay builds it and the pay channels send it to the server.
 */
public class ZLPayInfo {
    private String product_id;
    private String order_id;
    private String amount;
    private String currency;
    private String server_id;
    private String gm_callback_url;
    private String openid;
    private String roleId;
    private String extInfo;
    /**
     * Only read through its getter; toString leaves it out.
     */
    private String oldPurchaseToken;

    public ZLPayInfo(String product_id, String order_id, String amount, String currency, String server_id,
                     String gm_callback_url, String openid, String roleId, String extInfo, String oldPurchaseToken) {
        this.product_id = product_id;
        this.order_id = order_id;
        this.amount = amount;
        this.currency = currency;
        this.server_id = server_id;
        this.gm_callback_url = gm_callback_url;
        this.openid = openid;
        this.roleId = roleId;
        this.extInfo = extInfo;
        this.oldPurchaseToken = oldPurchaseToken;
    }

    /**
     * An order needs the product, the game's order id, the amount and the user.
     */
    public boolean checkPayInfo() {
        // TextUtils.isEmpty treats null and "" alike, so an amount of either fails the check,
        // while " " passes because nothing is trimmed. Currency, server, callback URL, role, extra
        // info and the old token are not checked and may be empty.
        return !TextUtils.isEmpty(product_id) && !TextUtils.isEmpty(order_id)
                && !TextUtils.isEmpty(amount) && !TextUtils.isEmpty(openid);
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getOrderId() {
        return order_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getGm_callback_url() {
        return gm_callback_url;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    @Override
    public String toString() {
        // The labels differ from the field names in places (callback_url, roleid, ext_info).
        return "{product_id=" + product_id + ",order_id=" + order_id + ",amount=" + amount + ",currency=" + currency
                + ",server_id=" + server_id + ",callback_url=" + gm_callback_url + ",openid=" + openid
                + ",roleid=" + roleId + ",ext_info=" + extInfo + "}";
    }
}
