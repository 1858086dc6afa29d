/*
 * A map screen that builds its Level in the constructor from fixed resource files, selects map,
 * hero and scene, and hooks the Level's collision and map-entry callbacks to its own handlers.
 * paint fills the screen green, draws the map and, during script phases 1 or 3, a label from
 * hudText. Held keys reach the hero through KeyHandler on each repeat flush from GameScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WorldScreen extends Widget implements InputListener {
	public Level map = null; // 主地图
	public Piece hero = null; // 主角
	public RuleSet scriptRunner = null;// 脚本管理
	private short phase = 0;
	private String[] hudText = null;

	public WorldScreen(String key, ScreenManager manager) {
		super(key, manager);
		this.map = new Level(manager);
		this.scriptRunner = new RuleSet(manager);
		map.loadAnimation("/a.bin");
		map.loadPieceImage(0, "/hero_hlw.img"); // 设置主角的图片
		map.loadPieceImage(45, "/enemy_wugong.img");
		map.loadTileImage("/xuanfengditukuai3.img", 96, 48);
		map.loadTileImage("/xuanfengditukuai1.img", 128, 256);
		map.loadTileImage("/xuanfengditukuai2.img", 128, 224);
		map.loadTileImage("/xuanfengditukuai2.img", 128, 224);
		map.loadTileImage("/wuli_16x16.img", 256, 32);
		map.loadMapData("/p0.bin", "/c.bin", 0);

		map.loadObjects("/aa.bin");
		map.selectMap(0);
		map.selectHero(1);
		map.selectScene(0);
		map.setSpeed(10);
		map.hero.setDirection(0);
		map.hero.initState();
		map.loadScript("/s.bin");
		map.loadBackground("/shandongbeijing1-0.png");

		// The anonymous Interaction only forwards to this screen's methods, so a reaction is
		// changed by editing those methods.
		this.map.setInteraction(new Interaction() {

			public void onPieceCollide(Piece character1, Piece character2) { // 人物与人物碰撞
				WorldScreen.this.handleInteract(character1, character2);
			}

			public void onComponentCollide(Piece actor, Piece main, int phase) {
				WorldScreen.this.handleComponentCollide(actor, main, phase);
			}

			public void onEnterMap(Piece c) {
				WorldScreen.this.onEnterMap(c);
			}
		});
	}

	public void handleInteract(Piece character1, Piece character2) { // 人物与人物碰撞
		if (character2.kind == 1) {
			// Only an exact key state of 1048576 or 512 (the bits GameScreen.mapKeyCode gives for
			// codes -5 or 20 and for KEY_NUM5) halts a kind 1 piece, turns it toward the first and
			// sets its state to -1; any extra held bit prevents this.
			if (this.map.getKeyState() == 1048576
					|| this.map.getKeyState() == 512) {
				character2.stopMoving();
				character2.faceTo(character1);
				character2.setState(-1);
			}
		}
	}

	public void handleComponentCollide(Piece actor, Piece main, int phase) { // 人物与组件碰撞
	}

	public void onEnterMap(Piece c) {
		if (c == this.map.hero) {
			if (this.map.hero.isOutsideMap()
					&& this.map.hero.isReady() && !this.map.hero.locked) {
				this.dispatch("load");
			}
		}
		if (c.kind == 1) {
			// A kind 1 piece without a target looks one up each time it enters.
			if (c.target == null) {
				c.findTarget();
			}
		}
	}

	public void paint(Graphics g) {
		// 65280 is 0x00FF00, full green.
		g.setColor(65280);
		g.fillRect(0, 0, 240, 320);
		this.map.draw(g);

		if (this.scriptRunner.currentPhase() == 1
				|| this.scriptRunner.currentPhase() == 3) {
			if (hudText != null) {
				g.setColor(65280);
				g.fillRect(0, 0, 100, 20);
				g.setColor(0);
				g.drawString(hudText[0], 2, 2, 0);
			}
		}
	}

	public void onKeyRepeat(int keyMask, int repeatCount) {
		// keyMask and repeatCount come from GameScreen's six-paint repeat flush.
		KeyHandler.handleKey(map.hero, keyMask, repeatCount);
	}

	public void onKeyPressed(int keyCode) {
		System.out.println("db");
	}
}
