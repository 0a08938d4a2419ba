package com.talvatia.solutionist.artistry;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
