package io.fabric.sdk.android;

/**
 * Stand-in for Fabric: a kit handed to Fabric.with.
 */
public abstract class Kit {
}
