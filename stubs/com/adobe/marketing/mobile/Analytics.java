// Stand-in for Adobe Mobile SDK's Analytics extension.
package com.adobe.marketing.mobile;

public class Analytics {
    /** registerExtension */
    public static void d() {
        MobileCore.registerExtension("Analytics");
    }
}
