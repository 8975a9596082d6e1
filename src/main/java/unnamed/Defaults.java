package unnamed;

/**
 * Holds a shared default instance.
 */
public final class Defaults {

    /**
     * Created once at class initialisation and shared by every caller.
     */
    public final static ComponentFactory DEFAULT_INSTANCE = new PlatformFactory();
}
