/*
 * Empty final class with no declared fields, methods or constructors.
 */
package com.veldalia.utils;

public final class ReservedUtils {
}
