package net.ixletor.CadiSense;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
