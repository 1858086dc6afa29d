package unnamed;

/**
 * Play state flags: menuOpen while an in-game menu is up; phase of a level (0 = play, 6 = movers
 * stop); state of a level's controller (0 = hero free); pageState of the menu page requested.
 */
public class PlayState {
	/**
	 * Static: one flag for all levels and states.
	 */
	public static boolean menuOpen = false;
	public int phase = 0;
	public int state = 0;
	public int pageState = 0;
}
