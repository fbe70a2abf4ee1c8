package android.os;

/**
 * What the test JVM's system class loader finds as android.os.Build. RxJava 1 reads
 * Build$VERSION.SDK_INT through that loader, outside Robolectric's sandbox, where the real class
 * fails to initialise (its static block calls native code). The sandbox still loads the real one.
 */
public class Build {
    public static class VERSION {
        public static final int SDK_INT = 35;
    }
}
