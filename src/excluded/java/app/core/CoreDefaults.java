package app.core;

/**
 * The type Core defaults.
 */
public final class CoreDefaults extends CoreBase {

}
