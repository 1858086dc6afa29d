package unnamed;

/**
 * The small language of the rule texts: conditions set condition, effects change the pieces and
 * the game.
 */
public class Script {
	public Toggle condition = new Toggle();
	public GameScreen3 game;

	public Script(GameScreen3 game) {
		this.game = game;
	}

	/** Runs a condition text for actor against main; the result is left in condition. */
	public void run(Piece actor, Piece main, Piece other, String text) {
	}

	/** Applies an effect text to target when toggle is on. */
	public void apply(Piece target, String text, Toggle toggle) {
	}
}
