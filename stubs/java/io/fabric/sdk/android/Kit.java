// Stand-in for the Fabric SDK (not served on Maven Central): base class of the kits that
// io.fabric.sdk.android.Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
