package com.valdezo.jungoneshop.mobile.android.constant;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RetryPolicy;

public class TotalConstant {
    public static final String MAIN_URL = "https://www.mall.example/";             // 메인 페이지
    public static final String LOGIN_URL = "https://www.mall.example/login";       // 로그인 페이지
    public static final String JS_INTERFACE_NAME = "android";                     // 웹 페이지의 브릿지 이름

    // App-wide Volley retry policy
    public static final RetryPolicy mDefaultRetryPolicy = new DefaultRetryPolicy();
}
