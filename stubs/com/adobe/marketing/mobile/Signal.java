// Stand-in for Adobe Mobile SDK's Signal extension.
package com.adobe.marketing.mobile;

public class Signal {
    /** registerExtension */
    public static void b() {
        MobileCore.registerExtension("Signal");
    }
}
