import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that runs the menus, options, ranking and play modes, chosen by moveMode. entityState
 * rows use [1] and [2] as 8.8 fixed-point x and y (y at the sprite bottom), [0] as type, [5] as
 * state, [6] as frame, [7] as fall speed, [8] as a counter and [9] as death repeats.
 */
class GameScreen extends FullCanvas implements Runnable {
	public MIDlet midlet;
	public Random random = new Random();
	public long startTime;
	public Image[] hudImages;
	public Image[] images;
	public Image canvasImage;
	public Image[] fontImages;
	public int moveMode = -1;
	public int previousMode = -1;
	public boolean scored = false;
	public int bonusFlag;
	public int canvasWidth = 176;
	public int canvasHeight = 208;
	public boolean loadFinished;
	public int level;
	public int score;
	public int lives;
	public int menuIndex;
	public boolean keyDown;
	public int lastKey;
	// [0] - игрок, остальные - враги
	public int[][] entityState;
	public int[] playerFlags = new int[8];
	public int[][] bulletList = new int[10][6];
	public int[] counters = new int[11];
	public int[][] objectTable;
	public boolean[] options = new boolean[3];
	public Sound sound;
	public long lastFireTime;
	public int powerGauge;
	public int currentTrack = -1;
	public Player bgMusic; // текущий медиаплеер
	public int lastBonusScore = 0;
	public byte[][][][] spriteFrames = new byte[15][][][];
	public byte[][][] currentFrames;
	/**
	 * Indexed by entity type; an enemy can hit the player only while its state is below this
	 * limit.
	 */
	public byte[] enemyStateLimits = { 0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1 };
	/**
	 * Indexed by entity type; the player uses its own entry as walking speed.
	 */
	public int[] moveSpeeds = { 450, 1500, 150, 500, 500, 500, 550, 500,
			500, 500, 400, 450, 500, 400, 300 };
	public int continueLevel;
	public String[] rankLines;
	public int rankScroll;

	public void keyPressed(int keyCode) {
		this.lastKey = keyCode;
		this.keyDown = true;
		switch (this.moveMode) {
		case 0:
			this.moveMode = 1;
			this.startTime = System.currentTimeMillis();
			break;
		case 1:
			this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
			this.moveMode = 2;
			this.playerFlags[0] = 1;
			this.playerFlags[1] = 0;
			this.menuIndex = 0;
			this.entityState = new int[30][12];
			for (int i = 0; i < this.entityState.length; i++) {
				// These entries hold plain pixels, not 8.8 values. The remainder's magnitude is
				// below the bound, so abs gives 0..width-1.
				this.entityState[i][1] = Math.abs(this.random.nextInt()
						% this.canvasWidth);
				this.entityState[i][2] = Math.abs(this.random.nextInt()
						% this.canvasHeight);
				this.entityState[i][0] = Math.abs(this.random.nextInt() % 2);
			}
			break;
		case 2:
			switch (this.lastKey) {
			case -6:
			case -5:
			case 53:
				switch (this.menuIndex) {
				case 0:
					// начать игру
					this.fontImages = null;
					System.gc();
					// Cleared before the thread starts, so a flag the task sets cannot be
					// overwritten by this line.
					this.loadFinished = false;
					new Thread(new GameTask(this)).start();
					this.canvasImage = Image.createImage(176, 143);
					this.moveMode = 6;
					this.score = 0;
					this.level = 0;
					this.lives = 3;
					this.currentTrack = -1;
					this.continueLevel = 0;
					this.powerGauge = 0;
					this.resetRound();
					break;
				case 1:
					// продолжить с сохранённого уровня
					this.level = this.continueLevel;
					this.canvasImage = Image.createImage(176, 143);
					this.loadFinished = false;
					new Thread(new GameTask(this)).start();
					this.moveMode = 6;
					this.score = 0;
					this.lives = 3;
					this.fontImages = null;
					this.currentTrack = -1;
					this.powerGauge = 0;
					this.resetRound();
					break;
				case 2:
					this.loadRanking();
					this.moveMode = 4;
					this.loadImages(new String[] { "/ui/rank.png" });
					this.rankScroll = 15;
					break;
				case 3:
					this.moveMode = 13;
					this.loadImages(new String[] { "/ui/title.png", "/ui/rank.png" });
					break;
				case 4:
					this.moveMode = 5;
					this.loadImages(new String[] { "/ui/rank.png" });
					this.menuIndex = 0;
					break;
				case 5:
					this.midlet.notifyDestroyed();
					break;
				default:
					break;
				}
				break;
			case -4:
			case -2:
				this.menuIndex = (this.menuIndex + 1) % 6;
				break;
			case -3:
			case -1:
				// Adding 5 modulo 6 steps back without a negative result: 0 becomes 5.
				this.menuIndex = (this.menuIndex + 5) % 6;
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (this.lastKey) {
			case -6:
			case -5:
			case 53:
				switch (this.menuIndex) {
				case 0:
					this.images = null;
					this.canvasImage = null;
					this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
					this.moveMode = 2;
					this.playerFlags[0] = 1;
					this.playerFlags[1] = 0;
					this.menuIndex = 0;
					this.entityState = new int[30][12];
					for (int i = 0; i < this.entityState.length; i++) {
						this.entityState[i][1] = Math
								.abs(this.random.nextInt() % this.canvasWidth);
						this.entityState[i][2] = Math
								.abs(this.random.nextInt() % this.canvasHeight);
						this.entityState[i][0] = Math.abs(this.random
								.nextInt() % 2);
					}
					break;
				case 1:
					this.moveMode = this.previousMode;
					if (this.options[1]) {
						this.playAudio(this.bgMusic);
					}
					break;
				default:
					break;
				}
				break;
			case -4:
			case -3:
				this.menuIndex = (this.menuIndex + 1) % 2;
				break;
			default:
				break;
			}
			break;
		case 5:
			switch (this.lastKey) {
			case -7:
				this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
				this.moveMode = 2;
				this.playerFlags[0] = 1;
				this.playerFlags[1] = 0;
				this.menuIndex = 0;
				this.saveRecords("SnowBros");
				break;
			case -4:
			case -3:
				this.options[this.menuIndex] = !this.options[this.menuIndex];
				// Options 0 and 1 exclude each other: switching one on switches the other off.
				if (this.menuIndex == 0 && this.options[0] && this.options[1]) {
					this.options[1] = false;
				}
				if (this.menuIndex == 1 && this.options[0] && this.options[1]) {
					this.options[0] = false;
				}
				break;
			case -2:
				this.menuIndex = (this.menuIndex + 1) % 3;
				break;
			case -1:
				// Same as (index - 1) mod 3 without going negative.
				this.menuIndex = (this.menuIndex + 2) % 3;
				break;
			default:
				break;
			}
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			switch (this.lastKey) {
			case -6:
				// Pause remembers the play mode so resume (mode 3, item 1) can return to it.
				this.previousMode = this.moveMode;
				this.moveMode = 3;
				this.menuIndex = 0;
				if (this.options[1]) {
					this.stopAudio(this.bgMusic);
				}
				break;
			case -5:
			case 53: {
				// Fire is ignored in player states 10 and above.
				if (this.entityState[0][5] >= 10) {
					break;
				}
				int index = 1;
				while (index < this.entityState.length) {
					// Skips inactive slots, slots whose counter [8] is 120 or less, and enemies
					// whose 19x19 box misses the player's 15x15 box. Boxes hang upward from y,
					// hence the height subtraction.
					if (this.entityState[index][0] < 0
							|| this.entityState[index][8] <= 120
							|| !this.rectsOverlap(this.entityState[index][1] >> 8,
									(this.entityState[index][2] >> 8) - 19, 19, 19,
									this.entityState[0][1] >> 8,
									(this.entityState[0][2] >> 8) - 15, 15, 15)) {
						index++;
						continue;
					}
					if (!this.scored) {
						this.scored = true;
						this.bonusFlag = 1;
						this.score += 100;
						// дополнительная жизнь каждые 30000 очков
						if ((this.score - this.lastBonusScore) / 30000 > 0) {
							this.lastBonusScore = this.score - this.score % 30000;
							this.lives++;
						}
					} else {
						this.bonusFlag = 1;
						this.score += 100;
						if ((this.score - this.lastBonusScore) / 30000 > 0) {
							this.lastBonusScore = this.score - this.score % 30000;
							this.lives++;
						}
					}
					if (this.entityState[0][1] > this.entityState[index][1]) {
						this.kickSnowball(index, 0);
					} else {
						this.kickSnowball(index, 1);
					}
					break;
				}
				// The index reaches the length only when nothing was kicked. In toggle-fire mode
				// (options[2]), the key then flips playerFlags[0].
				if (index == this.entityState.length && this.options[2]) {
					if (this.playerFlags[0] != 1) {
						this.playerFlags[0] = 1;
					} else {
						this.playerFlags[0] = 0;
					}
					this.flipSpriteStates();
				}
				break;
			}
			case -1:
			case 50:
				switch (this.entityState[0][5]) {
				case 0:
				case 1:
				case 2:
				case 5:
				case 6:
				case 7:
				case 8:
					this.entityState[0][5] = 3;
					this.entityState[0][6] = 0;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 13:
			if (this.lastKey == -7) {
				this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
				this.moveMode = 2;
				this.playerFlags[0] = 1;
				this.playerFlags[1] = 0;
				this.menuIndex = 0;
				this.entityState = new int[30][12];
				for (int i = 0; i < this.entityState.length; i++) {
					this.entityState[i][1] = Math.abs(this.random.nextInt()
							% this.canvasWidth);
					this.entityState[i][2] = Math
							.abs(this.random.nextInt() % this.canvasHeight);
					this.entityState[i][0] = Math
							.abs(this.random.nextInt() % 2);
				}
			}
			break;
		case 14:
			if (this.lastKey != -7 && this.lastKey != -6 && this.lastKey != -5) {
				break;
			}
			this.images = null;
			this.canvasImage = null;
			System.gc();
			this.moveMode = 13;
			this.loadImages(new String[] { "/ui/title.png", "/ui/rank.png" });
			break;
		default:
			break;
		}
	}

	public void keyReleased(int keyCode) {
		this.keyDown = false;
		switch (this.moveMode) {
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			switch (this.entityState[0][5]) {
			case 1:
				this.entityState[0][5] = 0;
				this.entityState[0][6] = 0;
				break;
			case 5:
				// Chooses the idle state from the two flags: (1,1) gives 8, (1,0) gives 6, (0,1)
				// gives 2, (0,0) gives 0. It also drops the pushed enemy index.
				if (this.playerFlags[0] == 1) {
					if (this.playerFlags[1] == 1)
						this.entityState[0][5] = 8;
					else
						this.entityState[0][5] = 6;
				} else if (this.playerFlags[1] == 1)
					this.entityState[0][5] = 2;
				else
					this.entityState[0][5] = 0;
				this.playerFlags[4] = -1;
				this.entityState[0][6] = 0;
				break;
			case 7:
				this.entityState[0][5] = 6;
				this.entityState[0][6] = 0;
				break;
			case 11:
				this.entityState[0][5] = 12;
				this.entityState[0][6] = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void movePlayer() {
		done: switch (this.moveMode) {
		case 4:
			switch (this.lastKey) {
			case -7:
				this.moveMode = 2;
				this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
				this.playerFlags[0] = 1;
				this.playerFlags[1] = 0;
				this.menuIndex = 0;
				this.rankLines = null;
				break;
			case -2:
			case 56:
				this.rankScroll -= 5;
				// Each ranking line is 14 px. With 20 lines the lowest scroll is 208 - 280 - 14 =
				// -86, and the highest is 15.
				if (this.rankScroll < this.canvasHeight - this.rankLines.length * 14 - 14) {
					this.rankScroll = this.canvasHeight - this.rankLines.length * 14 - 14;
				}
				break;
			case -1:
			case 50:
				this.rankScroll += 5;
				if (this.rankScroll > 15) {
					this.rankScroll = 15;
				}
				break;
			default:
				break;
			}
			break;
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			if (this.entityState[0][5] != 10 && this.entityState[0][5] != 13) {
				switch (this.lastKey) {
				case -5:
				case 53:
					if (!this.options[2]) {
						this.lastFireTime = System.currentTimeMillis();
						if (this.playerFlags[0] != 1) {
							this.playerFlags[0] = 1;
							this.flipSpriteStates();
						}
					}
					break;
				case -4:
				case 54: {
					this.entityState[0][3] = 1;
					switch (this.entityState[0][5]) {
					case 0:
						this.entityState[0][6] = 0;
						break;
					case 1:
						break;
					case 2: {
						if (this.burstEnemyFound()) {
							this.entityState[0][5] = 5;
							this.entityState[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.moveRight(0, 800);
						break done;
					}
					case 3: {
						this.moveRight(0, 600);
						break done;
					}
					case 4: {
						this.moveRight(0, 250);
						break done;
					}
					// Pushes the enemy in playerFlags[4]. The player follows only when that enemy
					// actually moved. The enemy's counter [8] rises on every push step.
					case 5:
						if (this.moveRight(this.playerFlags[4], 350)) {
							this.moveRight(0, 350);
						}
						this.entityState[this.playerFlags[4]][8]++;
						break done;
					// Falls through to state 7 after resetting the frame, so walking from state 6
					// behaves like state 7.
					case 6:
						this.entityState[0][6] = 0;
					case 7: {
						if (this.burstEnemyFound()) {
							this.entityState[0][5] = 5;
							this.entityState[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.entityState[0][5] = 7;
						this.moveRight(0, this.moveSpeeds[this.entityState[0][0]]);
						break done;
					}
					case 8: {
						if (this.burstEnemyFound()) {
							this.entityState[0][5] = 5;
							this.entityState[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.moveRight(0, 800);
						break done;
					}
					case 11:
						this.entityState[0][1] += 512;
						if ((this.entityState[0][1] >> 8)
								+ this.spriteFrames[this.entityState[0][0]][this.entityState[0][5]][this.entityState[0][6]][2] > this.canvasWidth) {
							// Subtraction binds before the shift: a 16 px wide frame gives (176 -
							// 16) << 8 = 40960, so the right edge stays on screen.
							this.entityState[0][1] = this.canvasWidth
									- this.spriteFrames[this.entityState[0][0]][this.entityState[0][5]][this.entityState[0][6]][2] << 8;
						}
						break done;
					case 12:
						this.entityState[0][5] = 11;
						this.entityState[0][6] = 0;
						break done;
					default:
						break done;
					}
					if (this.burstEnemyFound()) {
						this.entityState[0][5] = 5;
						this.entityState[0][6] = 0;
						break;
					}
					this.playerFlags[4] = -1;
					this.entityState[0][5] = 1;
					this.moveRight(0, this.moveSpeeds[this.entityState[0][0]]);
					break;
				}
				case -3:
				case 52: {
					this.entityState[0][3] = 0;
					switch (this.entityState[0][5]) {
					case 0:
						this.entityState[0][6] = 0;
						break;
					case 1:
						break;
					case 2: {
						if (this.burstEnemyFound()) {
							this.entityState[0][5] = 5;
							this.entityState[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.moveLeft(0, 800);
						break done;
					}
					case 3: {
						this.moveLeft(0, 600);
						break done;
					}
					case 4: {
						this.moveLeft(0, 250);
						break done;
					}
					case 5:
						if (this.moveLeft(this.playerFlags[4], 350)) {
							this.moveLeft(0, 350);
						}
						this.entityState[this.playerFlags[4]][8]++;
						break done;
					case 6:
						this.entityState[0][6] = 0;
					case 7: {
						if (this.burstEnemyFound()) {
							this.entityState[0][5] = 5;
							this.entityState[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.entityState[0][5] = 7;
						this.moveLeft(0, this.moveSpeeds[this.entityState[0][0]]);
						break done;
					}
					case 8: {
						if (this.burstEnemyFound()) {
							this.entityState[0][5] = 5;
							this.entityState[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.moveLeft(0, 800);
						break done;
					}
					case 11:
						this.entityState[0][1] -= 512;
						if (this.entityState[0][1] < 0) {
							this.entityState[0][1] = 0;
						}
						break done;
					case 12:
						this.entityState[0][5] = 11;
						this.entityState[0][6] = 0;
						break done;
					default:
						break done;
					}
					if (this.burstEnemyFound()) {
						this.entityState[0][5] = 5;
						this.entityState[0][6] = 0;
						break;
					}
					this.playerFlags[4] = -1;
					this.entityState[0][5] = 1;
					this.moveLeft(0, this.moveSpeeds[this.entityState[0][0]]);
					break;
				}
				case -2:
				case 56:
					if (this.entityState[0][5] == 12) {
						this.entityState[0][2] += 512;
						if (this.entityState[0][2] >> 8 > 164) {
							// 41984 is 164 << 8, which caps the player at 164 px down.
							this.entityState[0][2] = 41984;
						}
					}
					break;
				case -1:
				case 50:
					if (this.entityState[0][5] == 12) {
						this.entityState[0][2] -= 512;
						if ((this.entityState[0][2] >> 8)
								- this.spriteFrames[this.entityState[0][0]][this.entityState[0][5]][this.entityState[0][6]][3] - 32 < 0) {
							// Addition binds before the shift, so this is (height + 32) << 8. It
							// keeps the sprite top below the 32 px top HUD strip.
							this.entityState[0][2] = this.spriteFrames[this.entityState[0][0]][this.entityState[0][5]][this.entityState[0][6]][3] + 32 << 8;
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	public void drawHud(Graphics graphics) {
		graphics.setColor(0);
		// The strip image is drawn once for each band, and the clip keeps each copy inside its 32
		// px band.
		graphics.setClip(0, 0, this.canvasWidth, 32);
		graphics.clipRect(0, 0, this.canvasWidth, this.canvasHeight);
		graphics.fillRect(0, 0, this.canvasWidth, 32);
		graphics.drawImage(this.hudImages[6], 0, 0, 0);
		graphics.setClip(0, 175, this.canvasWidth, 32);
		graphics.clipRect(0, 175, this.canvasWidth, this.canvasHeight);
		graphics.drawImage(this.hudImages[6], 0, 175, 0);
		drawClipped(graphics, this.hudImages[3], 7, 4, 82, 0, 15, 18, false);
		for (int i = 0; i < this.lives; i++) {
			drawClipped(graphics, this.hudImages[3], 25 + 6 * i, 7, 72, 34, 11,
					13, false);
		}
		drawAlignedNumber(graphics, this.canvasWidth >> 1, 7, this.score, 1);
		if (this.level != 6 && this.level != 13 && this.level != 18) {
			drawClipped(graphics, this.hudImages[3], 128, 8, 40, 9, 42, 10,
					false);
			if (this.counters[6] > 0) {
				// Integer math multiplies before dividing: 60 puts the marker at x = 127, and 30
				// puts it at 141.
				drawClipped(graphics, this.hudImages[3], 154 - 27
						* this.counters[6] / 60, 6, 72, 19, 15, 15, false);
			}
		}
		drawClipped(graphics, this.hudImages[3], 0, 185, 0, 2, 40, 17, false);
		drawClipped(graphics, this.hudImages[3], 40, 185, 0, 2, 40, 17, false);
		drawClipped(graphics, this.hudImages[3], 92, 185, 0, 2, 40, 17, true);
		drawClipped(graphics, this.hudImages[3], 132, 185, 0, 2, 40, 17, true);
		drawClipped(graphics, this.hudImages[3], 52, 180, 0, 19, 72, 16, false);
		// 18 px per unit, so 4 units fill the 72 px frame.
		drawClipped(graphics, this.hudImages[3], 52, 184, 0, 35,
				this.powerGauge * 18, 12, false);
	}

	/**
	 * Right-aligned so the last digit ends at x: "305" at x = 100 draws at 73, 82 and 91. The
	 * value must be non-negative, because a minus sign does not parse as a digit.
	 */
	public void drawNumber(Graphics graphics, int x, int y, int value) {
		String text = Integer.toString(value);
		for (int index = 0; index < text.length(); index++) {
			String digit = text.substring(index, index + 1);
			drawClipped(graphics, this.fontImages[1], x - (text.length() - index) * 9, y,
					Integer.parseInt(digit) * 9, 50, 9, 13, false);
		}
	}

	public void drawDigit(Graphics graphics, int x, int y, int digit) {
		drawClipped(graphics, this.hudImages[3], x, y, digit * 9, 47, 9, 12, false);
	}

	public void drawAlignedNumber(Graphics graphics, int x, int y, int value,
			int align) {
		String text = Integer.toString(value);
		if (align == 0) {
			for (int index = 0; index < text.length(); index++) {
				drawDigit(graphics, x + index * 9, y,
						Integer.parseInt(text.substring(index, index + 1)));
			}
			return;
		}
		// выравнивание по центру
		for (int index = 0; index < text.length(); index++) {
			String digit = text.substring(index, index + 1);
			drawDigit(graphics, x - ((text.length() >> 1) - index) * 9, y,
					Integer.parseInt(digit));
		}
	}

	public void updateGame() {
		// сброс стрельбы через 500 мс после нажатия
		if (!this.options[2] && System.currentTimeMillis() - this.lastFireTime > 500L
				&& this.playerFlags[0] != 0) {
			this.playerFlags[0] = 0;
			this.flipSpriteStates();
		}
		// playerFlags[6] is an invulnerability countdown; both collision loops wait for it to
		// reach 0.
		if (this.playerFlags[6] > 0) {
			this.playerFlags[6]--;
		}
		switch (this.entityState[0][5]) {
		case 3:
			// движение наверх после прыжка
			this.entityState[0][2] -= 765;
			if (this.entityState[0][6] >= this.spriteFrames[0][3].length - 1) {
				if (this.playerFlags[0] == 1) {
					this.entityState[0][5] = 9;
					this.entityState[0][7] = 500;
				} else {
					this.entityState[0][5] = 4;
					this.entityState[0][7] = 500;
				}
				this.entityState[0][6] = 0;
			}
			break;
		case 4:
		case 9:
			// движение вниз если нет препятствий
			if (this.isPathClear(0)) {
				this.entityState[0][2] = this.computeWallLimit(
						this.entityState[0][1], this.entityState[0][2], 15,
						this.entityState[0][7]);
				this.entityState[0][7] += 20;
				if ((this.entityState[0][2] >> 8)
						- this.spriteFrames[0][this.entityState[0][5]][this.entityState[0][6]][3] > this.canvasHeight) {
					// Falling off the bottom re-enters at 8192, which is 32 px down.
					this.entityState[0][2] = 8192;
				}
				break;
			}
			if (this.playerFlags[0] == 1) {
				if (this.playerFlags[1] == 1)
					this.entityState[0][5] = 8;
				else
					this.entityState[0][5] = 6;
			} else if (this.playerFlags[1] == 1)
				this.entityState[0][5] = 2;
			else
				this.entityState[0][5] = 0;
			this.entityState[0][6] = 0;
			break;
		case 11:
		case 12:
			this.playerFlags[7]--;
			if (this.playerFlags[7] <= 0) {
				this.entityState[0][5] = 4;
				this.entityState[0][7] = 500;
				this.entityState[0][6] = 0;
			}
			break;
		case 13:
			if (this.entityState[0][6] >= this.spriteFrames[0][13].length - 1) {
				// The animation replays while [9] is still 0 or more, so it runs [9] + 1 more
				// times.
				if (this.entityState[0][9] >= 0) {
					this.entityState[0][9]--;
					this.entityState[0][6] = 0;
					break;
				}
				if (this.lives > 0) {
					this.resetRound();
				} else {
					this.stopAudio(this.bgMusic);
					this.moveMode = 13;
					this.images = null;
					this.canvasImage = null;
					System.gc();
					this.loadImages(new String[] { "/ui/title.png", "/ui/rank.png" });
					this.insertScore();
					this.saveRecords("SnowBros");
				}
				// Returning skips the collision checks for the tick that ends the death or the
				// game.
				return;
			}
			break;
		default:
			break;
		}
		// Starts a fall whenever isPathClear(0) holds and the player is not already airborne,
		// held, dying or in states 11 and 12.
		if (this.moveMode != 7 && this.isPathClear(0)
				&& this.entityState[0][5] != 3 && this.entityState[0][5] != 4
				&& this.entityState[0][5] != 11
				&& this.entityState[0][5] != 12 && this.entityState[0][5] != 4
				&& this.entityState[0][5] != 9 && this.entityState[0][5] != 10
				&& this.entityState[0][5] != 13) {
			if (this.playerFlags[0] == 1) {
				this.entityState[0][5] = 9;
			} else {
				this.entityState[0][5] = 4;
			}
			this.entityState[0][6] = 0;
			this.entityState[0][7] = 500;
		}
		// столкновения игрока с врагами
		for (int enemyIndex = 1; enemyIndex < this.entityState.length
				&& (this.entityState[0][5] <= 9 && this.playerFlags[6] <= 0); enemyIndex++) {
			if (this.entityState[enemyIndex][0] >= 0
					&& this.entityState[enemyIndex][0] != 14
					&& (this.entityState[enemyIndex][0] == -1 || this.entityState[enemyIndex][5] < this.enemyStateLimits[this.entityState[enemyIndex][0]])
					&& this.entityState[enemyIndex][8] <= 0) {
				// (width - 6) >> 1 centres a 6 px wide box; a 16 px frame gives offset 5.
				int enemyOffsetX = this.spriteFrames[this.entityState[enemyIndex][0]][this.entityState[enemyIndex][5]][this.entityState[enemyIndex][6]][2] - 6 >> 1;
				int enemyOffsetY = this.spriteFrames[this.entityState[enemyIndex][0]][this.entityState[enemyIndex][5]][this.entityState[enemyIndex][6]][3] - 6 >> 1;
				int playerOffsetX = this.spriteFrames[this.entityState[0][0]][this.entityState[0][5]][this.entityState[0][6]][2] - 6 >> 1;
				int playerOffsetY = this.spriteFrames[this.entityState[0][0]][this.entityState[0][5]][this.entityState[0][6]][3] - 6 >> 1;
				if (this.rectsOverlap((this.entityState[enemyIndex][1] >> 8) + enemyOffsetX,
						(this.entityState[enemyIndex][2] >> 8) + enemyOffsetY, 6, 15,
						(this.entityState[0][1] >> 8) + playerOffsetX,
						(this.entityState[0][2] >> 8) + playerOffsetY, 6, 15)) {
					// Only enemy type 1 does not kill. It grabs the player (state 10, index kept
					// in playerFlags[5]). On levels 6, 13 and 18 it instead makes the player jump,
					// with 40 ticks of immunity.
					if (this.entityState[enemyIndex][0] != 1) {
						this.lives--;
						this.entityState[0][5] = 13;
						this.entityState[0][6] = 0;
						// [9] counts extra death-animation loops: 8 with lives left, 16 on the
						// last life.
						if (this.lives > 0) {
							this.entityState[0][9] = 8;
						} else {
							this.entityState[0][9] = 16;
						}
						this.resetSlots();
						break;
					}
					if (this.level != 6 && this.level != 13
							&& this.level != 18) {
						this.entityState[0][5] = 10;
						this.entityState[0][6] = 0;
						this.playerFlags[5] = enemyIndex;
					} else {
						this.entityState[0][5] = 3;
						this.entityState[0][6] = 0;
						this.playerFlags[6] = 40;
					}
				}
			}
		}
		// столкновения игрока со снарядами
		for (int bulletIndex = 0; bulletIndex < this.bulletList.length
				&& (this.entityState[0][5] <= 9 && this.playerFlags[6] <= 0); bulletIndex++) {
			if (this.bulletList[bulletIndex][0] >= 0) {
				int playerOffsetX = this.spriteFrames[this.entityState[0][0]][this.entityState[0][5]][this.entityState[0][6]][2] - 6 >> 1;
				int playerOffsetY = this.spriteFrames[this.entityState[0][0]][this.entityState[0][5]][this.entityState[0][6]][3] - 6 >> 1;
				if (this.rectsOverlap(
						this.bulletList[bulletIndex][1] >> 8,
						(this.bulletList[bulletIndex][2] >> 8)
								- this.bulletFrames[this.bulletList[bulletIndex][0]][this.bulletList[bulletIndex][3]][3],
						this.bulletFrames[this.bulletList[bulletIndex][0]][this.bulletList[bulletIndex][3]][2],
						this.bulletFrames[this.bulletList[bulletIndex][0]][this.bulletList[bulletIndex][3]][3],
						(this.entityState[0][1] >> 8) + playerOffsetX,
						(this.entityState[0][2] >> 8) + playerOffsetY - 15, 6,
						15 - (playerOffsetY << 1))) {
					this.lives--;
					this.entityState[0][5] = 13;
					this.entityState[0][6] = 0;
					if (this.lives > 0) {
						this.entityState[0][9] = 8;
					} else {
						this.entityState[0][9] = 16;
					}
					this.resetSlots();
					// One bullet hit per tick; the remaining bullets are not checked.
					return;
				}
			}
		}
	}

}
