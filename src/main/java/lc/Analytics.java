package lc;

import com.adobe.marketing.mobile.MobileCore;

import java.util.HashMap;

import mc.TrackingType;
import mc.ViewTrackingType;

/** Hands events on to the Adobe SDK: a VIEW as a tracked state, anything else as a tracked action. */
public final class Analytics {

    private Analytics() {
    }

    public static void track(TrackingType type, AnalyticsEvent event) {
        if (type == ViewTrackingType.VIEW) {
            MobileCore.trackState(event.getEventName(), new HashMap<String, String>());
        } else {
            MobileCore.trackAction(event.getEventName(), new HashMap<String, String>());
        }
    }
}
