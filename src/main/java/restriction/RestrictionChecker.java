package restriction;

import check.SecurityCheck;
import services.ServiceRegistry;

/** A device is restricted when the registered security check reports it rooted. */
public final class RestrictionChecker {

    private RestrictionChecker() {
    }

    public static boolean isRestricted() {
        return ServiceRegistry.INSTANCE.get(SecurityCheck.class).isRooted();
    }
}
