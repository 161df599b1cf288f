// Stand-in for Adobe Mobile SDK's Signal extension.
package com.adobe.marketing.mobile;

public class Signal {
    public static void registerExtension() {
        MobileCore.registerExtension("Signal");
    }
}
