package base;

/**
 * Base of compat.legacy.LegacyCompatBase.
 */
public class CompatBase {
}
