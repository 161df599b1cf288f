package support;

import platform.PlatformService;

/**
 * The app's PlatformService.
 */
public class PlatformServiceImpl implements PlatformService {
}
