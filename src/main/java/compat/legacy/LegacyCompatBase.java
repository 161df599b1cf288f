/*
 * Empty subclass that carries base.CompatBase into this package unchanged.
 */
package compat.legacy;

public class LegacyCompatBase extends base.CompatBase {
}
