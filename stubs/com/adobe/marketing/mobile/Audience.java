// Stand-in for Adobe Mobile SDK's Audience extension.
package com.adobe.marketing.mobile;

public class Audience {
    public static void registerExtension() {
        MobileCore.registerExtension("Audience");
    }
}
