/*
 * Stand-in for the Fabric SDK kit base class: what Fabric.Builder.kits takes.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
