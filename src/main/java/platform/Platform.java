package platform;

import android.app.Application;

import services.ServiceRegistry;

/**
 * Holds the application and the PlatformService registered for it. init runs after the registry is
 * filled, and fails if no PlatformService was registered.
 */
public final class Platform {
    private static Application application;
    private static PlatformService service;

    private Platform() {
    }

    public static void init(Application app) {
        PlatformService registered = ServiceRegistry.INSTANCE.get(PlatformService.class);
        if (registered == null) {
            throw new IllegalStateException("PlatformService must be registered before Platform.init");
        }
        application = app;
        service = registered;
    }
}
