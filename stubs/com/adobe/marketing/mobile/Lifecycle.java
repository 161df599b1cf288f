// Stand-in for Adobe Mobile SDK's Lifecycle extension.
package com.adobe.marketing.mobile;

public class Lifecycle {
    public static void registerExtension() {
        MobileCore.registerExtension("Lifecycle");
    }
}
