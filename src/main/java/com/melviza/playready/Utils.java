/*
 * Offers Log-style methods, one per priority, that all route through a single chunking routine.
 */
package com.melviza.playready;

public class Utils {
    public static class LargeLog {
        public static void v(String tag, String s) {
            _log(android.util.Log.VERBOSE, tag, s);
        }

        public static void d(String tag, String s) {
            _log(android.util.Log.DEBUG, tag, s);
        }

        public static void i(String tag, String s) {
            _log(android.util.Log.INFO, tag, s);
        }

        public static void w(String tag, String s) {
            _log(android.util.Log.WARN, tag, s);
        }

        public static void e(String tag, String s) {
            _log(android.util.Log.ERROR, tag, s);
        }

        // Splits long messages into chunks so logcat does not truncate them.
        private static void _log(int prio, String tag, String s) {
            final int maxLog = 200;
            int i = 0;
            // Each pass prints s from i up to at most 200 more characters: a 450-character string
            // prints 0-200, 200-400 and 400-450, and an empty string prints nothing.
            for (; i < s.length(); i += maxLog) {
                android.util.Log.println(prio, tag, s.substring(i, Math.min(maxLog, s.length() - i) + i));
            }
        }
    }
}
