// Stand-in for Fabric (not served by any registry): Fabric.with keeps the kits it is given, one of
// each kind, and starts nothing, since no crash-report service is rebuilt.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric sInstance;

    private final List<Kit> mKits = new ArrayList<Kit>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) {
            sInstance = new Fabric();
        }
        for (Kit kit : kits) {
            if (sInstance.getKit(kit.getClass()) == null) {
                sInstance.mKits.add(kit);
            }
        }
        return sInstance;
    }

    private Kit getKit(Class<? extends Kit> kitClass) {
        for (Kit kit : mKits) {
            if (kit.getClass() == kitClass) {
                return kit;
            }
        }
        return null;
    }
}
