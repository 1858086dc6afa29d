/*
 * Moves pieces back and forth between the edges of their movement bounds, one Mover per target
 * piece held in a Hashtable. addMover registers a target once, and each updateMovers call advances
 * every Mover by step pixels. A Mover turns at each bound, carries the player along when the
 * target's carriesPlayer is set, and can park at its start point depending on maxDist: below 0 it
 * parks while the player's collision rectangle does not overlap the target's, above 0 while the
 * player is farther than maxDist along x, and at 0 it never parks.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class PieceMovers {

    /**
     * Keyed by the target piece, so one target never gets two movers.
     */
    private Hashtable trackers;

    public PieceMovers(){
        trackers = new Hashtable();
    }

    public void addMover(Piece leader, Piece target, int range, int vertical, int startX, int startY, int delay, int groupId, int initialDir, int maxDist){
        Mover mover = null;
        // A second call for a target already present is ignored and the first settings stay.
        if(!trackers.containsKey(target)){
            mover = new Mover();
            trackers.put(target, mover);
            mover.init(leader, target, range, vertical, startX, startY, delay, groupId, initialDir, maxDist);
        }
    }

    public void updateMovers(){
        Mover mover = null;
        // Hashtable enumeration order is unspecified, so the order in which movers step can differ
        // between calls.
        for (Enumeration enumer = trackers.elements(); enumer.hasMoreElements();) {
            mover = (Mover)enumer.nextElement();
            mover.update();
        }
    }

    private class Mover {

        /**
         * 0 moves along x, any other value along y.
         */
        public int vertical;
        public int startX;
        public int startY;
        public int curX;
        public int curY;
        public int range;
        /**
         * 1 moves toward larger x or y, 0 toward smaller; flipped each time a bound is reached.
         */
        public int dir;
        /**
         * The direction given at init; parking is only tried while dir equals it.
         */
        private int initDir;
        public Piece target;
        public int groupId;
        public int delay;
        public Piece leader;
        public int maxDist;
        private short playerRect[];
        private short targetRect[];
        private int dist;
        /**
         * Pixels per update; init sets 2, and a carried player moves by the same amount.
         */
        public int step;
        /**
         * How far the last step left the mover from its start point along its axis.
         */
        public int lastOffset;
        public final PieceMovers owner = PieceMovers.this;

        public void update(){
            // Nothing moves with no player or target, or while the stage phase is 6.
            if(GameScreen3.activeStage.player == null || target == null || GameScreen3.activeStage.state.phase == 6){
                return;
            }
            if(maxDist <= -1){
                playerRect = GameScreen3.activeStage.player.getCollisionRect();
                targetRect = target.getCollisionRect();
                // Parking happens only once the target is back at its start, within one step, while
                // moving in its initial direction, so a trip already under way is always finished
                // first; the position it moves from is reset to the start too.
                if(!GameUtils.rectsOverlap(playerRect, targetRect) && dir == initDir){
                    if(vertical == 0){
                        if(dir == 0){
                            // With dir 0 the window is (startX - step, startX], so for startX 100
                            // and step 2 a target at 100 or 99 snaps to 100 and stays there for
                            // this update.
                            if(curX <= startX && curX > startX - step){
                                target.setPosition(curX = startX, curY = startY);
                                return;
                            }
                        } else
                        if(curX >= startX && curX < startX + step){
                            target.setPosition(curX = startX, curY = startY);
                            return;
                        }
                    } else
                    if(dir == 0){
                        if(curY <= startY && curY > startY - step){
                            target.setPosition(curX = startX, curY = startY);
                            return;
                        }
                    } else
                    if(curY >= startY && curY < startY + step){
                        target.setPosition(curX = startX, curY = startY);
                        return;
                    }
                }
            } else
            if(maxDist != 0){
                // Only the x distance counts, even for a vertical mover; with maxDist 80 and the
                // player 100 away, the target may park.
                dist = Math.abs(target.getX() - GameScreen3.activeStage.player.getX());
                if(dist > maxDist && dir == initDir){
                    if(vertical == 0){
                        if(dir == 0){
                            if(curX <= startX && curX > startX - step){
                                target.setPosition(curX = startX, curY = startY);
                                return;
                            }
                        } else
                        if(curX >= startX && curX < startX + step){
                            target.setPosition(curX = startX, curY = startY);
                            return;
                        }
                    } else
                    if(dir == 0){
                        if(curY <= startY && curY > startY - step){
                            target.setPosition(curX = startX, curY = startY);
                            return;
                        }
                    } else
                    if(curY >= startY && curY < startY + step){
                        target.setPosition(curX = startX, curY = startY);
                        return;
                    }
                }
            }
            // Bounds and collision rect use [left, top, right, bottom]; a step is taken only while
            // the edge facing the move is short of the bound's edge, otherwise dir flips.
            short border[] = target.getMoveBounds();
            short tRect[] = target.getCollisionRect();
            if(dir == 1){
                if(vertical == 0){
                    if(tRect[2] < border[2]){
                        curX += step;
                        lastOffset = curX - startX;
                        // Shifting the player by the same step keeps it in place relative to the
                        // target.
                        if(GameScreen3.activeStage.player != null && target.carriesPlayer){
                            GameScreen3.activeStage.player.setPosition(GameScreen3.activeStage.player.getX() + step, GameScreen3.activeStage.player.getY());
                        }
                        target.setPosition(curX, curY);
                    } else{
                        dir = 0;
                        // The snap puts the collision rect's edge exactly on the bound: with x
                        // 190, rect right 205 and bound right 200, the offset 15 sets x to 185.
                        int offset = tRect[2] - target.getX();
                        target.setPosition(border[2] - offset, target.getY());
                    }
                } else
                if(tRect[3] < border[3]){
                    curY += step;
                    lastOffset = curY - startY;
                    if(GameScreen3.activeStage.player != null && target.carriesPlayer){
                        GameScreen3.activeStage.player.setPosition(GameScreen3.activeStage.player.getX(), GameScreen3.activeStage.player.getY() + step);
                    }
                    target.setPosition(curX, curY);
                } else
                {//到达指定距离，切换方向
                    dir = 0;
                    int offset = tRect[3] - target.getY();
                    target.setPosition(target.getX(), border[3] - offset);
                }
            } else
            if(vertical == 0){
                if(tRect[0] > border[0]){
                    curX -= step;
                    lastOffset = startX - curX;
                    if(GameScreen3.activeStage.player != null && target.carriesPlayer){
                        GameScreen3.activeStage.player.setPosition(GameScreen3.activeStage.player.getX() - step, GameScreen3.activeStage.player.getY());
                    }
                    target.setPosition(curX, curY);
                } else
                {
                    dir = 1;
                    int offset = target.getX() - tRect[0];
                    target.setPosition(border[0] + offset, target.getY());
                }
            } else
            if(tRect[1] > border[1]){
                curY -= step;
                // lastOffset here is negative, unlike the other three directions.
                lastOffset = curY - startY;
                if(GameScreen3.activeStage.player != null && target.carriesPlayer){
                    GameScreen3.activeStage.player.setPosition(GameScreen3.activeStage.player.getX(), GameScreen3.activeStage.player.getY() - step);
                }
                target.setPosition(curX, curY);
            } else
            {//从最上方向最下方移动
                dir = 1;
                int offset = target.getY() - tRect[1];
                target.setPosition(target.getX(), border[1] + offset);
            }
        }

        /**
         * Resets every non-final field to a default and then takes the arguments; curX and curY
         * begin at the start point, initDir copies the starting direction, and step stays 2.
         */
        public void init(Piece newLeader, Piece newTarget, int newRange, int newVertical, int newStartX, int newStartY, int newDelay, int newGroupId, int newDir, int newMaxDist){
            vertical = 0;
            startX = 0;
            startY = 0;
            curX = 0;
            curY = 0;
            range = 100;
            dir = 1;
            initDir = 1;
            target = null;
            groupId = -1;
            delay = -1;
            leader = null;
            maxDist = 0;
            playerRect = null;
            targetRect = null;
            dist = 0;
            step = 2;
            lastOffset = 0;
            leader = newLeader;
            target = newTarget;
            range = newRange;
            vertical = newVertical;
            startX = newStartX;
            startY = newStartY;
            curX = newStartX;
            curY = newStartY;
            delay = newDelay;
            groupId = newGroupId;
            dir = newDir;
            initDir = newDir;
            maxDist = newMaxDist;
        }
    }

}
