package com.google.android.youtube.player;

/**
 * Stand-in for YouTubeInitializationResult of the YouTube Android Player API (not served). The app
 * uses it only as a parameter type, and the placeholder player never fails to initialize.
 */
public enum YouTubeInitializationResult {
}
