// Stand-in for Adobe Mobile SDK's UserProfile extension.
package com.adobe.marketing.mobile;

public class UserProfile {
    public static void registerExtension() {
        MobileCore.registerExtension("UserProfile");
    }
}
