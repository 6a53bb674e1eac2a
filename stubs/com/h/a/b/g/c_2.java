package com.h.a.b.g;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's API factory (shrunk name of WXAPIFactory). The handle it gives
 * reaches no WeChat app: registering and sending requests fail, so no payment is ever made.
 */
public class c_2 {
    public static a_2 a(Context context, String appId) {
        return new a_2() {
            @Override
            public boolean a(String id) {
                return false;
            }

            @Override
            public boolean a(com.h.a.b.f.a_2 request) {
                return false;
            }
        };
    }
}
