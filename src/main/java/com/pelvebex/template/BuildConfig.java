package com.pelvebex.template;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.colegioDemo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "colegioDemo";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "2.6.4";
  public static final String CGM_SENDER_ID = "YOUR_SENDER_ID";
  public static final String CLAVE_APLICACION = "YOUR_APP_KEY";
  public static final boolean APP_CONTENEDORA = false;
}
