/*
 * Lands one piece on another: piece A's rect is cut to its lowest 15 pixels, and if it then
 * overlaps B, A is moved to sink 2 pixels into B's top, grounded, and both pieces are marked
 * collided.
 */
package unnamed;

public class Collider {

	public static byte	STANDING	= 0;
	public static byte	WALKING	= 1;
	public static byte	JUMPING	= 2;
	public static byte	FALLING	= 3;

	public short			targetId	= -1;
	
	
	public static void resolveCollision(Piece pieceA, Piece pieceB) {
		short rectA[] = pieceA.getRect();
		short rectB[] = pieceB.getRect();
		rectA[1]=(short)(rectA[3]-15);//adjust player rect y to only  stand on ground
		
		if (GameUtils.rectsOverlap(rectA, rectB)) {
			
			if(pieceA.getType() == 3 || pieceA.getType() == 4 
					|| pieceA.getType() == 5 || pieceA.getType() == 9 
					|| pieceA.getType() == 8){ 
				return;
			} 
			short topOffset = (short)(pieceB.y - rectB[1]);
			short bottomOffset = (short)(rectA[3] - pieceA.y);
			// This works out to y + (rectB[1] - rectA[3]) + 2, so A's bottom ends 2 pixels below
			// B's top; for example, with B.y 100, rectB[1] 90, rectA[3] 95 and A.y 80, A.y becomes
			// 77 and its bottom becomes 92.
			pieceA.y = pieceB.y  - topOffset - bottomOffset + 2;
			pieceA.lastY = pieceA.y;
			pieceA.grounded = true;
			
			// notify the active stage that the piece has landed
			if(pieceA.hasFlag(64) || (pieceA.hasFlag(128) && (
					pieceA.getType() == 1 || pieceA.getType() == 6 || pieceA.getType() == 11))){
				GameScreen3.activeStage.onLanded(pieceA);
			}
			
			pieceA.collided = true;
			pieceB.collided = true;
			
			
		}

	}

	



}
