// Stand-in for Adobe Mobile SDK's Analytics extension.
package com.adobe.marketing.mobile;

public class Analytics {
    public static void registerExtension() {
        MobileCore.registerExtension("Analytics");
    }
}
