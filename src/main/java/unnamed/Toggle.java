package unnamed;

/**
 * The on/off result of a rule condition: the script sets it, RuleSet reads it.
 */
public class Toggle {
	/**
	 * Starts off, so a condition that has never run reads as not met.
	 */
	public boolean on = false;

	public boolean isOn() {
		return on;
	}
}
