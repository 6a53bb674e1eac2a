package com.h.a.b.g;

/**
 * Stand-in for the WeChat SDK's API handle (shrunk name of IWXAPI): a(String) registers the app,
 * a(PayReq) sends a request. No WeChat app is reached, so both answer false.
 */
public interface a_2 {
    boolean a(String appId);

    boolean a(com.h.a.b.f.a_2 request);
}
