package com.zaldenia.docuten;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mobbeel.docuten";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 20241022;
  public static final String VERSION_NAME = "1.5.1";
  public static final String HOST = "https://app.signing.example/";
  public static final String LICENSE = "YOUR_LICENSE_KEY";
  public static final String PUBLIC_KEY = "ZaldeniaTechnologies.pem";
}
