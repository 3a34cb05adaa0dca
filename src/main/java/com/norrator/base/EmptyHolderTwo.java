/*
 * Declares an empty final class that has no fields, constructors or methods.
 */
package com.norrator.base;

public final class EmptyHolderTwo {
}
