package unnamed;

/**
 * The small language of the rule texts: conditions set condition, effects change the pieces and
 * the game. A text is clauses "name op number": a condition joins them with an ampersand (op is
 * less, greater or equals: "task<1 & gold>30"), an effect with ';' (op = sets, + adds, - takes:
 * "task=1;gold+5"). Names: task (taskFlag), gold, hp, exp, level (the piece's values); the effect
 * "item+CODE" adds one item of that code. An empty condition holds.
 */
public class Script {
	public Toggle condition = new Toggle();

	/** Runs a condition text for actor against main; the result is left in condition. */
	public void run(Piece actor, Piece main, Piece other, String text) {
		// Starts true: every clause must pass, and text with no clauses holds.
		condition.on = true;
		String[] clauses = GameUtils.splitString(text, "&");
		for (int i = 0; i < clauses.length; i++) {
			int at = opIndex(clauses[i]);
			if (at < 0) {
				continue;
			}
			int have = valueOf(clauses[i].substring(0, at), main);
			int want = Integer.parseInt(clauses[i].substring(at + 1).trim());
			char op = clauses[i].charAt(at);
			// A clause fails on the opposite test. For example, "gold>30" with gold 30 fails, and
			// any failed clause makes the whole condition false.
			if (op == '<' ? have >= want : op == '>' ? have <= want : have != want) {
				condition.on = false;
			}
		}
	}

	/** Applies an effect text to target when toggle is on. */
	public void apply(Piece target, String text, Toggle toggle) {
		if (!toggle.on) {
			return;
		}
		String[] clauses = GameUtils.splitString(text, ";");
		for (int i = 0; i < clauses.length; i++) {
			int at = opIndex(clauses[i]);
			if (at < 0) {
				continue;
			}
			String name = clauses[i].substring(0, at).trim();
			String operand = clauses[i].substring(at + 1).trim();
			char op = clauses[i].charAt(at);
			if (name.equals("item")) {
				// The operator and number are ignored; one item is added.
				GameScreen3.addItem(operand, 1);
				continue;
			}
			int value = Integer.parseInt(operand);
			int now = valueOf(name, target);
			value = op == '+' ? now + value : op == '-' ? now - value : value;
			if (name.equals("task")) {
				// task goes to the game-wide flag, not to the piece.
				GameScreen3.taskFlag = value;
			} else {
				target.attributes[slot(name)] = value;
			}
		}
	}

	private static int opIndex(String clause) {
		for (int i = 0; i < clause.length(); i++) {
			// The first operator character splits name and number. So "hp=-5" reads '=' with
			// operand -5, and a name can't contain these characters.
			if ("<>=+-".indexOf(clause.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}

	/** The hero value slot of a name (attributes order of MenuScreen.drawHud). */
	private static int slot(String name) {
		// Names other than gold, hp and exp read and write slot 0.
		return name.equals("gold") ? 9 : name.equals("hp") ? 2 : name.equals("exp") ? 8 : 0;
	}

	private static int valueOf(String name, Piece piece) {
		name = name.trim();
		return name.equals("task") ? GameScreen3.taskFlag : piece.attributes[slot(name)];
	}
}
