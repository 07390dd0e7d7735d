package ws.readwords.kids.lite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
