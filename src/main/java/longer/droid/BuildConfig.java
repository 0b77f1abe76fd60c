package longer.droid;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "longer.droid";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 870;
    public static final String VERSION_NAME = "8.70";
}
