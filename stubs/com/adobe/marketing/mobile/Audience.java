// Stand-in for Adobe Mobile SDK's Audience extension.
package com.adobe.marketing.mobile;

public class Audience {
    /** registerExtension */
    public static void b() {
        MobileCore.registerExtension("Audience");
    }
}
