// Stand-in, not the real class: on a device this part of Google Play services installs its network
// provider, and no served library has a class of this form. Here it only checks its argument.
package com.google.android.gms.net;

import android.content.Context;

public final class a_2 {
    /** Throws NullPointerException for a null Context; otherwise there is nothing to install. */
    public static void c(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
    }
}
