/*
 * Stand-in for the native player's stream metadata (the real SDK library cannot be had here).
 * The stand-in reads no metadata from streams, so this holds nothing.
 */
package com.melviza.mediaplayer;

public class Metadata {
}
