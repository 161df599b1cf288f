package platform;

/**
 * The platform's services as the app registers them in the ServiceRegistry.
 */
public interface PlatformService {
}
