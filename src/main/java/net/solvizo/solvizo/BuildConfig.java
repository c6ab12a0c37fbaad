package net.solvizo.solvizo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
