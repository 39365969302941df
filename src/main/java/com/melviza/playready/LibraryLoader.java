/*
 * Loads the native library prhlpr once; every class here with native methods calls this from its
 * static initializer.
 */
package com.melviza.playready;

public class LibraryLoader {
    static boolean mLibLoaded = false;

    public static void loadLibrary() {
        if (!mLibLoaded) {
            System.loadLibrary("prhlpr");
            mLibLoaded = true;
        }
    }
}
