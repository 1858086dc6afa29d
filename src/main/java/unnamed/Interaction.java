/*
 * Declares callbacks for a piece colliding with a piece, colliding with a component in a phase, or
 * entering the map, plus state codes 0 to 3.
 */
package unnamed;

public abstract class Interaction {
	public static int STATE_IDLE=0;
	public static int STATE_ACTIVE=1;
	public static int STATE_DONE=2;
	public static int STATE_CANCEL=3;
	public abstract void onPieceCollide(Piece actor,Piece main);
	public abstract void onComponentCollide(Piece actor, Piece main, int phase);
	public abstract void onEnterMap(Piece actor);
	
}
