// Stand-in for ShareSDK (MobTech social sign-in and share SDK): a platform's stored sign-in; none here.
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
