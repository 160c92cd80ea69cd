/*
 * Declares the payment calls each store's provider implements; every outcome comes back through a
 * listener, and getUid is the one call that answers directly.
 */
package com.example.thirdpartysdkwrapper.iapv4;

import android.app.Activity;

import com.example.thirdpartysdkwrapper.vivoconfig.bean.OrderBean;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Payment calls of every store; each provider serves its own store's members. Written in Java so that each
 * provider may state its own nullability for the listener parameters.
 */
public interface IAPV4SDK {
    void isConnectOppo(Function2<Boolean, String, Unit> listener);

    void purchase_oppo(Activity activity, String orderId, String marketPid, int quantity, String productName,
                       String productDesc, String callbackUrl, Function3<Boolean, String, String, Unit> listener);

    /**
     * Unlike purchase_oppo, the amount is an int, and the listener gets an Integer and a String
     * instead of a Boolean.
     */
    void oppoDoPay(Activity activity, int amount, String productName, String productDesc,
                   Function2<Integer, String, Unit> listener);

    /**
     * Same parameters and listener shape as purchaseByAmount.
     */
    void purchaseByAmount_test(Activity activity, String cpOrderId, String userinfo, int quantity,
                               Function3<Boolean, String, String, Unit> listener);

    /**
     * The amount is a String here; the listener's OrderBean is the type VivoSign.createPayInfo
     * signs into pay info.
     */
    void vivoPay(Activity activity, String amount, Function3<Integer, String, OrderBean, Unit> listener);

    void isConnectVivo(Function2<Boolean, String, Unit> listener);

    void marketConnect(Function2<Boolean, String, Unit> listener);

    void purchase(Activity activity, String cpOrderId, String marketPid, int quantity,
                  Function3<Boolean, String, String, Unit> listener);

    void purchaseByAmount(Activity activity, String cpOrderId, String userinfo, int quantity,
                          Function3<Boolean, String, String, Unit> listener);

    /**
     * Takes no product id; the listener receives a list of Strings.
     */
    void restore(Function2<Boolean, List<String>, Unit> listener);

    void transactionFinish(String marketPid, Function2<Boolean, String, Unit> listener);

    String getUid();
}
