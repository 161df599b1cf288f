/*
 * Empty subclass that carries helper.CompatHelper into this package unchanged.
 */
package compat.legacy;

public class LegacyCompatHelper extends helper.CompatHelper {
}
