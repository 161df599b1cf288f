// Stand-in for Adobe Mobile SDK's UserProfile extension.
package com.adobe.marketing.mobile;

public class UserProfile {
    /** registerExtension */
    public static void b() {
        MobileCore.registerExtension("UserProfile");
    }
}
