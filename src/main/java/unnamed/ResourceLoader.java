package unnamed;

/**
 * Holder for the resources a ScreenManager loads; the screens load their own images, so it holds
 * nothing yet.
 */
public class ResourceLoader {
}
