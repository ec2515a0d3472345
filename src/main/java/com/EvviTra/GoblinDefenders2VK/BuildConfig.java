package com.EvviTra.GoblinDefenders2VK;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
