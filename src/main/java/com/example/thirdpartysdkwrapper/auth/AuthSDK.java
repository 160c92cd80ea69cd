/*
 * Declares the sign-in and account calls that each store's provider implements; answers arrive
 * through Kotlin function types, whose last type argument, Unit, is the return type.
 */
package com.example.thirdpartysdkwrapper.auth;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;

/**
 * Sign-in and account calls of every store; each provider serves its own store's members. Written in Java so
 * that each provider may state its own nullability for the listener parameters.
 */
public interface AuthSDK {
    void login(Activity activity, Function5<Integer, String, String, String, String, Unit> listener);

    /**
     * AuthManager.isLogin answers with the Xiaomi provider's value.
     */
    boolean isLogin();

    void logout(Activity activity, Function2<Integer, String, Unit> listener);

    /**
     * No listener: callers learn nothing of the outcome, unlike vivoExitGame, which reports a
     * Boolean.
     */
    void exitGame(Activity activity);

    void getOppoUid(Activity activity, String token, String ssoid, Function3<Integer, String, String, Unit> listener);

    void getTokenAndSsoid(Activity activity, Function4<Integer, String, String, String, Unit> listener);

    boolean isLoginOppo();

    void getOppoUserInfo(Activity activity, String token, String ssoid, Function3<Integer, String, String, Unit> listener);

    void vivoLogin(Activity activity, Function5<Integer, String, String, String, String, Unit> listener);

    void getVivoVerifiedInfo(Activity activity, Function4<Integer, String, Boolean, Integer, Unit> listener);

    void vivoExitGame(Activity activity, Function1<Boolean, Unit> listener);

    boolean isLoginVivo();

    /**
     * AuthManager.getVivoUid passes this on as nullable, unchanged.
     */
    String getVivoUid();

    void sendRoleInfo(Activity activity, String roleId, String roleName);

    /**
     * AuthManager.getUID reads the Xiaomi provider's value and turns null into an empty string.
     */
    String getUid();

    void getVIPGrade(Activity activity, Function3<Integer, String, String, Unit> listener);

    void getVerifiedInfo(Activity activity, Function3<Integer, String, Integer, Unit> listener);

    /**
     * Its listener takes one String fewer than the listeners of login and vivoLogin.
     */
    void oppoLogin(Activity activity, Function4<Integer, String, String, String, Unit> listener);
}
