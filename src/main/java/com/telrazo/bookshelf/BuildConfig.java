package com.telrazo.bookshelf;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "obbetra.filexpert";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1017;
  public static final String VERSION_NAME = "1017";
}
