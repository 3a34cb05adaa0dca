package com.norrator.base;

/**
 * An intentionally empty class.
 */
public final class EmptyMarkerOne {}
