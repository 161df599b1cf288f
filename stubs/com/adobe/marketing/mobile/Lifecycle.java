// Stand-in for Adobe Mobile SDK's Lifecycle extension.
package com.adobe.marketing.mobile;

public class Lifecycle {
    /** registerExtension */
    public static void b() {
        MobileCore.registerExtension("Lifecycle");
    }
}
