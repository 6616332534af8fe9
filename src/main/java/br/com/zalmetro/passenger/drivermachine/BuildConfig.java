package br.com.zalmetro.passenger.drivermachine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.zalmetro.passenger.drivermachine";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_URL = "";
  public static final int VERSION_CODE = 1050;
  public static final String VERSION_NAME = "18.11";
}
