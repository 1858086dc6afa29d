/*
 * Turns one key event into player actions. handleKey drops input unless the stage phase is 0,
 * ignores stages 0 and 38, sends stage 1 to a world-map node selector, and elsewhere, for repeat
 * counts below 2, runs jumps, an air attack, a four-stage ground combo, two skills paid through
 * GameScreen3.consumeSkillMp, two summons and an anger move. Player state bits carry the rules
 * between calls: jump adds 32 and doubleJump 128, 4096 and 16384 mark the air attack, and 8192,
 * 32768 and 65536 stop all further input while set. The static flags live for the whole program
 * and are shared with other classes.
 */
package unnamed;

import main.huluwa;

public class KeyHandler {

    public static boolean dashEnabled = false;
    public static boolean dodgeEnabled = false;
    public static boolean guardEnabled = false;
    /**
     * Set true whenever a ground combo stage starts and false on each jump.
     */
    public static boolean comboActive = false;
    /**
     * While true every key is dropped, world-map keys included.
     */
    public static boolean inputLocked = false;
    /**
     * Set only when the 2048 skill is used in the air; once set that key does nothing, and nothing
     * in this class clears it.
     */
    public static boolean fieldSkillUsed = false;
    /**
     * Same rule as fieldSkillUsed, for the 8192 skill.
     */
    public static boolean rowSkillUsed = false;

    public static void handleKey(Piece player, int keyMask,int repeatCount){
        // These checks come before the stage 1 test, so in those cases the world map gets no keys
        // either.
        if(player.level.state.phase != 0 || GameScreen3.currentStageId == 0 || GameScreen3.currentStageId == 38){
            return;
        }
        if(inputLocked)
            return;
        if(GameScreen3.currentStageId == 1){
            handleWorldMapKey(player, keyMask, repeatCount);
            return;
        }
        // The three states are added by air action 29, the 2048 skill and the 8192 skill, so once
        // one of those starts, every key is dropped until the state is cleared.
        if(player.hasState(8192) || player.hasState(32768) || player.hasState(65536))
            return;
        // A repeat count of 2 or more only logs the key.
        if(repeatCount < 2){
            if(keyMask == 64 || keyMask == 1){
                // With no airborne state the player jumps; if state 64 is already set and
                // neither 128 nor 32 is, the player jumps again, giving a double jump.
                if(!player.hasState(64) && !player.hasState(128) && !player.hasState(32)){
                    jump(player);

                }else if(player.hasState(64) && !player.hasState(128) && !player.hasState(32)){
                    doubleJump(player);
                }
            }
        // Key 128 jumps like key 64 but first turns the player unflipped and adds state 131072;
        // key 32 below does the same with the player flipped.
        if(keyMask == 128){
                if(!player.hasState(64) && !player.hasState(128) && !player.hasState(32)){
                    player.setFlipped(false);
                    jump(player);

                    player.addState(131072);
                    System.out.println("3键 ！= jump1");
                }else if(player.hasState(64) && !player.hasState(128) && !player.hasState(32)){
                    player.setFlipped(false);
                    doubleJump(player);
                    player.addState(131072);
                    System.out.println("3键 = jump1");
                }
            }
            if(keyMask == 32){
                if(!player.hasState(64) && !player.hasState(128) && !player.hasState(32))
                    {
                        player.setFlipped(true);
                        jump(player);
                        player.addState(131072);
                    }
                else if(player.hasState(64) && !player.hasState(128) && !player.hasState(32))
                {
                     player.setFlipped(true);
                     doubleJump(player);

                     player.addState(131072);
                }
            }
            // Airborne branch: the attack keys play the air attack once, with 4096 blocking a
            // repeat until jump clears it. The down keys then allow action 29 only if
            // no air attack (16384) has happened.
            if(player.hasState(64) || player.hasState(128)){
                if(keyMask == 1048576 || keyMask == 512){
                    if(!player.hasState(4096) && !player.hasState(8192)){

                        player.playActions(new int[] {
                            26, 5
                        }, 6);

                        player.addState(4096);
                        player.addState(16384);
                    }
                } else
                if((keyMask == 2 || keyMask == 4096) && !player.hasState(16384) && !player.hasState(8192)){
                    player.playActions(new int[] {
                        29
                    }, 30);
                    player.addState(8192);
                }
            }
            // Tested again after the air branch: in the air the combo below is skipped by the 64
            // and 128 test, but the evadeFlag case still fires.
            if(keyMask == 1048576 || keyMask == 512){
                if(!GameScreen3.evadeFlag){
                    if(!player.hasState(64) && !player.hasState(128)){
                        huluwa.log((new StringBuffer("#")).append(player.getCurrentAction()).toString());
                        // Each stage continues only from the last action of the one before: 0 or 1
                        // starts 17-19, 19 leads to 20-22, 22 to 23-25 and 25 to action 49. A
                        // press while any other action runs, such as 18, does nothing, so the
                        // chain goes on only if the key lands at the right moment.
                        if(player.getCurrentAction() == 0 || player.getCurrentAction() == 1){
                            player.playActions(new int[] {
                                17, 18, 19
                            }, 0);
                            comboActive = true;
                            huluwa.log("1连击");
                        } else
                        if(player.getCurrentAction() == 19){
                            player.playActions(new int[] {
                                20, 21, 22
                            }, 0);
                            comboActive = true;
                            huluwa.log("2连击");
                        } else
                        if(player.getCurrentAction() == 22){
                            player.playActions(new int[] {
                                23, 24, 25
                            }, 0);
                            comboActive = true;
                            huluwa.log("3连击");
                        } else
                        if(player.getCurrentAction() == 25){
                            player.playActions(new int[] {
                                49
                            }, 0);
                            comboActive = true;
                            huluwa.log("4连击");
                        }
                    }
                } else{
                    // With evadeFlag set the attack key starts the anger move at once, in the air
                    // or not, without the AngerCount check key 16 makes and without changing the
                    // count; the return skips every later key test.
                    player.playActions(new int[] {
                        36
                    }, 54);
                    player.setState(0x10000000);
                    GameScreen3.killCount = 0;
                    Level.startAnger();
                    return;
                }
            } else
            if(keyMask == 2048){
                // The cost of 2 is charged only when consumeSkillMp accepts it; on the ground the
                // skill can be repeated, in the air it works once because fieldSkillUsed is then
                // set.
                if(!fieldSkillUsed){
                    if(GameScreen3.consumeSkillMp(2)){
                        if(player.hasState(64) || player.hasState(128)){
                            fieldSkillUsed = true;
                        }

                        player.playActions(new int[] {
                            27, 28
                        }, 6);
                        player.addState(32768);
                    }
                } else{
                    return;
                }
            } else
            if(keyMask == 8192){
                if(rowSkillUsed){
                    return;
                }
                if(GameScreen3.consumeSkillMp(5)){
                    int animations[] = new int[4];
                    animations[0] = 32;
                    animations[1] = 33;
                    animations[2] = 34;
                    animations[3] = 35;
                    // In the air the actions are played with 6 instead of 0 and the skill is
                    // locked through rowSkillUsed; on the ground it stays available.
                    if(player.hasState(64) || player.hasState(128)){
                        rowSkillUsed = true;
                        player.playActions(animations, 6);
                    } else{
                        player.playActions(animations, 0);
                    }
                    player.addState(65536);
                }
            }
            // The summoned piece appears 20 pixels in front of the player, left when flipped and
            // right otherwise, with the player's faction and facing; its type is preloaded before
            // it is added.
            if(keyMask == 16384 && GameScreen3.trySummon(0)){
                int petX = player.getX();
                int petY = player.getY();
                if(player.isFlipped()){
                    petX -= 20;
                } else{
                    petX += 20;
                }
                Piece guardian = new Piece(GameScreen3.activeStage, 25, 0xb, petX, petY, player.faction);
                guardian.setFlipped(false);
                if(player.isFlipped()){
                    guardian.setFlipped(true);
                }
                GameScreen3.activeStage.preloadType(guardian.getTypeId(), false);
                GameScreen3.activeStage.addPiece(guardian);
            }
            // This summon starts 30 pixels above the player and is added before its type is
            // preloaded; summonTimer is reset afterwards.
            if(keyMask == 32768 && GameScreen3.trySummon(1)){
                int petX = player.getX();
                int petY = player.getY() - 30;
                if(player.isFlipped()){
                    petX -= 20;
                } else{
                    petX += 20;
                }
                Piece monster = new Piece(GameScreen3.activeStage, 91, 7, petX, petY, player.faction);
                monster.setFlipped(false);
                if(player.isFlipped()){
                    monster.setFlipped(true);
                }
                GameScreen3.activeStage.addPiece(monster);
                GameScreen3.activeStage.preloadType(monster.getTypeId(), false);
                GameScreen3.summonTimer = 0;
            }
            // The key 16 anger move needs the player in action 0 and not already in state
            // 0x10000000.
            if(player.getCurrentAction() == 0){
                if(keyMask == 16 && !player.hasState(0x10000000)){
                    int angerCount = Integer.parseInt(GameScreen3.activeStage.player.getProperty("AngerCount"));
                    // A shop block counts as holding one charge, so the move always fires there
                    // and AngerCount is then written back as 0; elsewhere a stored count of 2
                    // becomes 1 after use, and 0 blocks the move.
                    if(GameScreen3.isShopBlock(GameScreen3.currentStageId)){
                        angerCount = 1;
                    }
                    if(angerCount > 0){
                        player.playActions(new int[] {
                            36
                        }, 54);
                        GameScreen3.activeStage.player.setProperty("AngerCount", (new StringBuffer()).append(--angerCount).toString());
                        player.setState(0x10000000);
                        GameScreen3.killCount = 0;
                        Level.startAnger();
                    }
                }
            }
        } else{
            huluwa.log("#按键");
        }
    }

    /**
     * Moves between map nodes 1 to 6: GameScreen3.stageBranch is the current node and each key
     * pair (4/256, 8/1024, 2/4096, 1/64) leads to a fixed node through goToNode. Keys 65536 and
     * 131072, pairs not listed for a node, and branch values outside 1 to 6 cause no move.
     */
    private static void handleWorldMapKey(Piece player, int keyMask, int repeatCount){
        if(keyMask == 65536 || keyMask == 131072)
            return;
        switch(GameScreen3.stageBranch){
        case 1: 
            // From node 1, both 4/256 and 1/64 go to node 2 and 8/1024 to node 3; 2/4096 is not
            // listed, so it falls out of the switch with no move.
            switch(keyMask){
            case 4:
            case 256: 
                GameScreen3.goToNode(player, 103, 2);
                return;

            case 8:
            case 1024: 
                GameScreen3.goToNode(player, 103, 3);
                return;

            case 1:
            case 64:
                GameScreen3.goToNode(player, 103, 2);
                return;
            }
            break;

        case 2:
            switch(keyMask){
            case 8:
            case 1024: 
                GameScreen3.goToNode(player, 103, 3);
                return;

            case 2:
            case 4096: 
                GameScreen3.goToNode(player, 103, 1);
                return;

            case 1:
            case 64:
                GameScreen3.goToNode(player, 103, 5);
                return;
            }
            break;

        case 5:
            switch(keyMask){
            case 8:
            case 1024: 
                GameScreen3.goToNode(player, 103, 3);
                return;

            case 2:
            case 4096: 
                GameScreen3.goToNode(player, 103, 2);
                return;

            case 1:
            case 64:
                GameScreen3.goToNode(player, 103, 4);
                return;
            }
            break;

        case 4:
            switch(keyMask){
            case 8:
            case 1024: 
                GameScreen3.goToNode(player, 103, 6);
                return;

            case 2:
            case 4096: 
                GameScreen3.goToNode(player, 103, 5);
                return;

            // Key 1 returns at once; key 64 is not listed for this node, so it also ends with no
            // move.
            case 1:
                return;
            }
            break;

        case 6:
            switch(keyMask){
            case 4:
            case 256: 
                GameScreen3.goToNode(player, 103, 4);
                return;

            case 2:
            case 4096: 
                GameScreen3.goToNode(player, 103, 3);
                return;

            case 1:
                return;
            }
            break;

        case 3:
            switch(keyMask){
            case 4:
            case 256: 
                GameScreen3.goToNode(player, 103, 5);
                return;

            case 1:
            case 64:
                GameScreen3.goToNode(player, 103, 6);
                return;

            case 2:
            case 4096: 
                GameScreen3.goToNode(player, 103, 1);
                return;
            }
            break;
        }
    }

    /**
     * Starts the jump actions, leaves the ground and adds state 32, which fails both jump tests in
     * handleKey; clearing 4096 allows one more air attack, and any combo is cancelled. It also
     * spawns a type-101 piece at the player's position playing action 3, added before its type is
     * preloaded.
     */
    private static void jump(Piece player){
        player.playActions(new int[] {
            2, 3, 4, 5
        }, 6);
        player.grounded = false;
        player.addState(32);
        player.clearState(4096);
        comboActive = false;
        Piece bullet = new Piece(GameScreen3.activeStage, 101, 3, player.getX(), player.getY());
        GameScreen3.activeStage.addPiece(bullet);
        GameScreen3.activeStage.preloadType(101, false);
        bullet.playActions(new int[] {
            3
        }, -1);
    }

    /**
     * Like jump but adds state 128 instead of 32, which also fails both jump tests, and spawns no
     * extra piece.
     */
    private static void doubleJump(Piece player){
        player.playActions(new int[] {
            8, 9, 5
        }, 6);
        player.grounded = false;
        player.addState(128);
        player.clearState(4096);
        comboActive = false;
    }

}
