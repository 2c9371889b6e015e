/*
 * Declares an empty class with no fields or methods.
 */
package com.altavel.adsdk;

public class Ad_Type {
}
