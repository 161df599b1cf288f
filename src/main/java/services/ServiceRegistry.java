package services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance of each app-wide service, keyed by the type its callers ask for. Filled by
 * MainApplication.initServices at start-up.
 */
public enum ServiceRegistry {
    INSTANCE;

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public <T> T register(Class<T> type, T service) {
        services.put(type, service);
        return service;
    }

    public <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
