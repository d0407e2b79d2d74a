package ru.ag.birgetv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.ag.birgetv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 552;
  public static final String VERSION_NAME = "3.0";
}
