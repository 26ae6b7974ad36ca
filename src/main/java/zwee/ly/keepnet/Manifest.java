/*
 * Holds the app's custom cloud-messaging permission name as a constant.
 */
package zwee.ly.keepnet;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "zwee.ly.keepnet.permission.C2D_MESSAGE";
    }
}
