// Stand-in for the MSA (MIIT) device-id SDK's JLibrary (not served by any registry): nothing to
// load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    public static void InitEntry(Context context) {
    }
}
