package com.tencent.tmgp.mmvshero;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
