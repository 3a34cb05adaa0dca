package com.norrator.room

/**
 * Marker interface.
 */
interface Marker
