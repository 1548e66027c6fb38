/*
 * Maps each action to the exact string the game sends, and containsFunctionName checks an incoming
 * name against every constant.
 */
package com.zalmemex.appsflyerplugin.utils;

/**
 * The action names AppsFlyerManager.action dispatches, as the game sends them.
 */
public enum ZLFunctionName {
    SET_APPS_FLYER_USERID("setAppsFlyerUserId"),
    GET_APPS_FLYER_ID("getAppsFlyerId"),
    SET_APPS_FLYER_BETWEEN_SESSION("setAppsFlyerBetweenSession"),
    SET_APPS_CURRENCY_CODE("setAppsCurrencyCode"),
    SEND_APPS_FLYER_EVENT("sendAppsFlyerEvent"),
    SET_APPS_FLYER_OUT_OF_STORE("setAppsFlyerOutOfStore"),
    GENERATE_APPS_FLYER_INVITE_LINK("generateAppsFlyerInviteLink"),
    LOG_AD_REVENUE("logAdRevenue"),
    ACTION_AVAILABLE("actionAvailable");

    private final String functionName;

    ZLFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    /**
     * Compares against the strings, case-sensitively, not against the constant names:
     * "getAppsFlyerId" gives true and "GET_APPS_FLYER_ID" gives false. A null name gives false.
     */
    public static boolean containsFunctionName(String name) {
        for (ZLFunctionName functionName : values()) {
            if (functionName.functionName.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
