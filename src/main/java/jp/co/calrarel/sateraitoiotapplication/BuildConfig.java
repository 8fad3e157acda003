package jp.co.calrarel.sateraitoiotapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "jp.co.calrarel.sateraitoiotapplication";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavor2noZip";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "1.69";
}
