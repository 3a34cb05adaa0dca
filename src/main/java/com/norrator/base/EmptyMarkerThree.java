/*
 * Empty final class with no members or behavior.
 */
package com.norrator.base;

public final class EmptyMarkerThree {}
