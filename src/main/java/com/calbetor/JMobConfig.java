/*
 * Declares an empty public class with no fields or methods.
 */
package com.calbetor;

public class JMobConfig {
}
