package helper;

/**
 * Base of compat.legacy.LegacyCompatHelper.
 */
public class CompatHelper {
}
