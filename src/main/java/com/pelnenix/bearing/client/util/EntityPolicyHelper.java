/*
 * Declares a public class that has no fields or methods.
 */
package com.pelnenix.bearing.client.util;

public class EntityPolicyHelper {
}
