/*
 * Stores player settings as string key/value pairs held in native code, with a single shared
 * instance. The class initializer loads the native library through MediaPlayer and runs
 * native_init. getInstance lazily builds the one instance, whose constructor sets up native state.
 * get and set then read and write values by key, and finalization releases that state. The key
 * constants name player and streaming settings and Android system properties describing the
 * device.
 */
package com.melviza.mediaplayer;

/**
 * Configuration class.
 * 
 * Provide basic class to support runtime configuration on the player.
 * 
 *
 */
public class Configuration {
    
    // Configuration keys
    public static final String DICEPLAYER_USE_SOFTWARE_CODEC = "diceplayer.useSoftwareCodec";
    public static final String DICEPLAYER_USE_SOFTWARE_RENDERER = "diceplayer.useSoftwareRenderer";
    public static final String DICEPLAYER_SHOW_PLAYBACK_STATISTICS = "diceplayer.showPlaybackStatistics";

    public static final String PLAYER_STREAMING_SMOOTH_BANDWIDTH_INCREMENT = "player.streaming.bandwidth.smoothIncrement";
    public static final String PLAYER_STREAMING_BANDWIDTH_MAX = "player.streaming.bandwidth.max";
    public static final String PLAYER_STREAMING_BANDWIDTH_MIN = "player.streaming.bandwidth.min";
    public static final String PLAYER_STREAMING_BANDWIDTH_STARTUP = "player.streaming.bandwidth.startup";
    public static final String PLAYER_STREAMING_BANDWIDTH_ESTIMATION_WEIGHT = "player.streamimg.bandwidth.estimationWeight";
    
    // Device specific configuration retrieval
    public static final String DEVICE_MODEL        = "ro.product.model";
    public static final String DEVICE_NAME         = "ro.product.name";
    public static final String DEVICE_PROCESSOR    = "ro.product.processor";
    public static final String DEVICE_PLATFORM     = "ro.board.platform";
    public static final String DEVICE_SDK          = "ro.build.version.sdk";
    
    
	private native void native_setup();
	
    private native void native_release();
    
    private native static void native_init();
    
    /**
     * Reads and writes go through native code as plain strings, keyed by the constants above.
     */
    public native String get(String key);
    public native void set(String key, String value);

    static {
        // Load the native library before initializing it
        MediaPlayer.loadLibrary();
        // Runs once, when the class is first used; the library has to be loaded before this call
        // so the native method can resolve.
        native_init();
    }
    
    private static Configuration gInstance = null;
    
    /**
     * Builds the instance on the first call and returns that same object on later calls.
     */
    public static Configuration getInstance() {
        if (null == gInstance) gInstance = new Configuration(); 
        return gInstance;
    }
    
    private Configuration() {
        native_setup();
    }
    
    /**
     * Frees the native state set up by native_setup when the garbage collector finalizes the
     * instance.
     */
    @Override
    protected void finalize() {
        native_release();
    }
}
