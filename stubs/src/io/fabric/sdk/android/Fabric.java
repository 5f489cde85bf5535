// Stand-in for Fabric (not served by any registry): Fabric.with starts none of the kits it is
// given, since no crash-report service is rebuilt.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
