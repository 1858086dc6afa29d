package unnamed;

/**
 * Marker for screens that take input: ScreenManager paints and forwards keys only to these.
 */
public interface InputListener {
}
