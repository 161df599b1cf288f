// Stand-in for Adobe Mobile SDK's Identity extension: the Experience Cloud id is made once per process and
// kept in memory with the synced visitor ids; answers come from there.
package com.adobe.marketing.mobile;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class Identity {
    private static final List<VisitorID> visitorIds = new ArrayList<>();
    private static String experienceCloudId;

    public static void registerExtension() {
        MobileCore.registerExtension("Identity");
    }

    private static synchronized String experienceCloudId() {
        if (experienceCloudId == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 38; i++) {
                id.append(random.nextInt(10));
            }
            experienceCloudId = id.toString();
        }
        return experienceCloudId;
    }

    /** Adds adobe_mc (the visitor id and a timestamp) before any fragment. */
    public static void appendVisitorInfoForURL(String url, AdobeCallback<String> callback) {
        if (url == null || url.isEmpty()) {
            callback.call(url);
            return;
        }
        String value = "MCMID=" + experienceCloudId() + "|TS=" + (System.currentTimeMillis() / 1000);
        String parameter = "adobe_mc=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        callback.call(base + (base.contains("?") ? "&" : "?") + parameter + fragment);
    }

    public static void getExperienceCloudId(AdobeCallback<String> callback) {
        callback.call(experienceCloudId());
    }

    public static void getIdentifiers(AdobeCallback<List<VisitorID>> callback) {
        List<VisitorID> copy;
        synchronized (visitorIds) {
            copy = new ArrayList<>(visitorIds);
        }
        callback.call(copy);
    }

    /** syncIdentifier: replaces the id of that type */
    public static void syncIdentifier(String idType, String id) {
        synchronized (visitorIds) {
            visitorIds.removeIf(visitorId -> visitorId.getIdType().equals(idType));
            visitorIds.add(new VisitorID(idType, id));
        }
    }
}
