/*
 * Declares an empty class with no fields or methods.
 */
package com.quararex.storage.security;

public class EncryptionUtil {
}
