package com.example.zxls.myapplication;

import android.content.Context;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only stand-in: Fresco's native libraries can't load on the JVM, so SoLoader.init does nothing. */
@Implements(value = com.facebook.soloader.SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {}
}
