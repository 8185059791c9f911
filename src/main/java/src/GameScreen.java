/*
 * Runs one play session of a side-scrolling game on a MIDP Canvas. reset loads the images and
 * applies stored power-ups. update advances scrolling, speed, missiles, wave spawns, achievements
 * and timers on each tick. render draws the field and also runs the collision checks for gems,
 * wave entries and missiles. The input handlers set the holding flag that velocityLogic reads, and
 * they drive the in-game menu and the card-pick phase that follows a crash; that phase ends in
 * dispose, which saves gems, best distance and pending power-ups and sends the listener to the
 * intro state. reset must run before update or render, because it creates the arrays and images
 * they use.
 */
package src;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// GUI for game
public final class GameScreen {
	// This is global class constructor.
	GameScreen(GameCanvas listener) {
		// The listener is the object dispose later switches to the intro state; nothing is loaded
		// here, so reset has to be called before the first update or render.
		this.listener = listener;
	}

	// This is global method for reseting class.
	public final void reset() {
		// All timers and session counters go back to zero, so a restarted session does not inherit
		// missile, bonus or notification state from the last one.
		spawnTimer = 0;
		time = 0;
		shakeTime = 0;
		shaking = false;
		goldCount = 0;
		notifyCurShowTime = 0;
		chefV_state = 0;
		inflateTime = 0;
		timeImmune = 0;
		timerTravel = 0;
		cardNotifications.removeAllElements();
		// -1 means no notification is on screen; update dequeues the next one only while this is
		// -1.
		curNotification = -1;
		notifyCurShowTime = 0;
		disposed = false;
		gameMenu = false;
		gameScore = 0;
		frozen = false;
		gameAssets = new Assets();
		targetWaveEvent = null;
		spawnWaveTime = 0;
		patternPrepare = new SpawnGrid();
		timeToWave = new int[2];
		timeToWave[0] = 30;
		timeToWave[1] = 0;
		cardImages = new Image[8];
		asteroids = new Wave[3];
		// The grid is tileColumns by tileRows (10 by 8), one image per background cell, loaded
		// below as world_column_row.
		planetsImages = new Image[10][8];
		hasPills = hasSwipe = hasForce = hasTeleport = false;
		caughtBonus = -1;
		// Power-ups start locked and are switched on again below only from the pending flags
		// stored in GameState.
		for (int i = 0; i < unlocked.length; i++) {
			unlocked[i] = false;
		}

		for (int i = 0; i < tileColumns; i++) {
			for (int j = 0; j < tileRows; j++) {
				planetsImages[i][j] = GameState.loadImage("/world_" + i + "_" + j + ".png");
			}
		}

		for (int i = 0; i < asteroids.length; i++) {
			asteroids[i] = new Wave();
		}

		for (int i = 0; i < cardImages.length; i++) {
			cardImages[i] = GameState.loadImage("/card_" + i + ".png");
		}

		backImage = GameState.loadImage("/bkcmd.png");
		cardTop = GameState.loadImage("/cardtop.png");
		speed = 0;
		cardState = -1;
		isFlying = false;
		isCollision = false;
		enemiesImages = Assets.loadObstacleImages();
		bonusImages = Assets.loadBonusImages();
		shieldImage = GameState.loadImage("/shield.png");
		stabilizerImage = GameState.loadImage("/stabilizzer.png");
		wingsImage = GameState.loadImage("/wings.png");
		// The attachment drawn for power-up 0 reuses the bonus image at KIND_EMPTY, not a separate
		// file.
		towerImage = bonusImages[Assets.KIND_EMPTY];
		rocketImages = new Image[3];
		rocketImages[0] = GameState.loadImage("/fly.png");
		rocketImages[1] = GameState.loadImage("/fly_dn.png");
		rocketImages[2] = GameState.loadImage("/fly_up.png");
		// The chef's hitbox and layout use the first rocket frame's size for all three frames.
		chefWidth = rocketImages[0].getWidth();
		chefHeight = rocketImages[0].getHeight();
		// Background layout, scrolling and spawn columns all step by the size of the first world
		// tile.
		tileWidth = planetsImages[0][0].getWidth();
		frontTileHeight = planetsImages[0][0].getHeight();
		metersImage = GameState.loadImage("/metergui.png");
		starsImage = GameState.loadImage("/gemsgui.png");
		gemImage = GameState.loadImage("/gem.png");
		firebutton = GameState.loadImage("/button.png");
		firebuttonSel = GameState.loadImage("/button_sel.png");
		explodeImage = GameState.loadImage("/explosion.png");
		// Vertical margin that centres the 8 tile rows; for a 320 pixel screen with 32 pixel tiles
		// it is (320 - 256) / 2 = 32. The same formula reappears in chefAtBoundary and render.
		int offsetY = (GameState.screenHeight - tileRows * frontTileHeight) / 2;
		// Without room above the field the HUD falls back to plain text.
		if (offsetY < starsImage.getHeight() - 5) {
			starsImage = null;
			metersImage = null;
		}
		// Index 0 is pills, 1 teleport, 2 swipe, 3 force. Each stored flag is applied to this
		// session and then cleared, so a bought or won power-up lasts for one session only.
		pendingPowerUps = GameState.pendingPowerUps;
		for (int i = 0; i < pendingPowerUps.length; i++) {
			if (pendingPowerUps[i]) {
				if (i == 1) {
					hasTeleport = true;
					// Restarting timeImmune opens the ten second window after which update takes
					// teleport away again.
					timeImmune = 0;
				}
				if (i == 0)
					hasPills = true;
				if (i == 2)
					hasSwipe = true;
				if (i == 3)
					hasForce = true;

				unlocked[i] = true;
			}

			pendingPowerUps[i] = false;
		}

		// The cleared flags are written back and saved at once, so the pending power-ups are used
		// up even if the session is left early.
		GameState.pendingPowerUps = pendingPowerUps;
		GameState.saveData();
		firstMissile = GameState.loadImage("/missile.png");
		secondMissile = GameState.loadImage("/missilesmoke.png");
		missileAlarm = GameState.loadImage("/missilealert.png");
		// Scrolling starts at 120 pixels per second; update raises it toward maxSpeed.
		speed = startSpeed;
	}

	public GameScreen() {
	}

	// This method opens game menu.
	public final void openMenu() {
		// Selection starts on the first item, which both pointer and key confirm treat as closing
		// the menu.
		menuSelection = 0;
		gameMenu = true;
	}

	// This is global update method.
	public final void update(int dsec) {
		// Any exception in a tick is printed and swallowed, so one bad frame does not stop the
		// caller's loop.
		try {
			// While the menu is open nothing advances, not even the timers, so missiles, bonuses
			// and notifications pause with it.
			if (gameMenu) {
				return;
			}

			// These timers run even while frozen, which is what lets the bonus freeze and the
			// crash delay end on their own.
			spawnTimer += dsec;
			time += dsec;
			notifyCurShowTime += dsec;
			inflateTime += dsec;
			timeImmune += dsec;
			timerTravel += dsec;
			shakeTime += dsec;

			// frozen (bonus pickup or falling after a hit) and disposed stop scrolling, spawning
			// and achievement checks.
			if (!frozen && !disposed) {
				wheelTime += dsec;
				// Converts speed in pixels per second to pixels for this tick: speed 120 at dsec
				// 50 gives 120 / 20 = 6. The max keeps the divisor at 1 when dsec is above 1000,
				// where 1000 / dsec is 0.
				int step = speed / Math.max(1, 1000 / dsec);
				// hasForce slows the scrolling down to two thirds.
				int move = (hasForce) ? step * 2 / 3 : step;
				// The same move drives the camera, the score and the speed step, so the score is
				// the distance scrolled in pixels.
				cameraOffset += move;
				gameScore += move;
				speedStepCounter += move;
				// Every 2000 pixels the speed rises by 60 up to 480, so from 120 it reaches the
				// cap after six steps. Resetting the counter to 0 drops any overshoot.
				if (speedStepCounter >= speedStepDistance) {
					speedStepCounter = 0;
					speed += speedStep;
					if (speed > maxSpeed) {
						speed = maxSpeed;
					}
				}

				// Velocity changes and missile homing happen at most once per 50 ms of accumulated
				// time, so steering does not speed up with the frame rate; chefAtBoundary still
				// moves the chef every tick.
				if (wheelTime > 50) {
					velocityLogic();
					for (int i = 0; i < asteroids.length; i++) {
						// finished set means the missile is active; while calling it keeps
						// following the chef's height.
						if (asteroids[i].finished == true && asteroids[i].calling == true) {
							asteroids[i].track(chefY);
						}
					}

					wheelTime = 0;
				}

				// Each active missile counts down through phases: between screenTime and delayTime
				// it starts calling and shows the alarm; below screenTime it stops following but
				// keeps the alarm; below zero it flies while any part is on screen; once fully
				// past the left edge it is deactivated.
				for (int i = 0; i < asteroids.length; i++) {
					if (asteroids[i].finished == true) {
						asteroids[i].countdown -= dsec;
						if (asteroids[i].countdown > Wave.screenTime && asteroids[i].countdown < Wave.delayTime
								&& asteroids[i].calling == false) {
							asteroids[i].calling = true;
							asteroids[i].alarm = true;
							continue;
						}

						if (asteroids[i].countdown < Wave.screenTime && asteroids[i].calling == true
								&& asteroids[i].countdown > 0) {
							asteroids[i].calling = false;
							continue;
						}

						if (asteroids[i].countdown < 0 && asteroids[i].x + firstMissile.getWidth() > 0) {
							asteroids[i].alarm = false;
							asteroids[i].animate(dsec);
							continue;
						}

						if (asteroids[i].countdown < 0 && asteroids[i].x + firstMissile.getWidth() < 0) {
							asteroids[i].finished = false;
						}
					}
				}

				chefAtBoundary(dsec);
				// After a full tile has scrolled, the camera returns to 0 and the grid moves one
				// column. With tileWidth 32 and a move of 6, the offset reaches 36 on the sixth
				// tick and the extra 4 pixels are lost.
				if (cameraOffset >= tileWidth) {
					cameraOffset = 0;
					// This section generates gems and enemies.
					if (spawnWaveTime < 0) {
						int pattern = GameState.randomRange(0, patternPrepare.patterns.length);
						int gemRow = GameState.randomRange(2, 6);
						// The pattern is copied because collecting a gem zeroes its cell, and that
						// must not empty the shared pattern.
						patternPrepare.destinationGrid = new int[patternPrepare.patterns[pattern].length];
						for (int i = 0; i < patternPrepare.destinationGrid.length; i++) {
							patternPrepare.destinationGrid[i] = patternPrepare.patterns[pattern][i];
						}
						patternPrepare.row = gemRow;
						// Gems start at column 15, beyond the 10 visible columns, and move one
						// column left per tile step.
						gemsColumn = tileColumns + tileColumns / 2;
						int randWave = GameState.randomRange(0, gameAssets.rows.size());
						// The chosen row holds WaveEntry objects from gameAssets that are reset
						// and reused here, so their done, variant and animation fields are set
						// afresh on each spawn.
						targetWaveEvent = (WaveEntry[]) gameAssets.rows.elementAt(randWave);
						for (int i = 0; i < targetWaveEvent.length; i++) {
							// KIND_BIG entries are bonus pickups. Only a roll of 4 or more shows
							// one; otherwise it is marked done and never drawn. The highest
							// variant rises with completedRows, and variant 0 later grants every
							// locked power-up while variant v grants power-up v - 1.
							if (targetWaveEvent[i].kind == Assets.KIND_BIG) {
								int rand = GameState.randomRange(0, 6);
								if (rand >= 4) {
									int maxWheels;
									if (GameState.completedRows == 0)
										maxWheels = Assets.KIND_SMALL;
									else if (GameState.completedRows == 1)
										maxWheels = Assets.KIND_TRIPLE;
									else
										maxWheels = Assets.KIND_QUAD;
									rand = GameState.randomRange(0, maxWheels);
									targetWaveEvent[i].variant = rand;
									targetWaveEvent[i].done = false;
								} else {
									targetWaveEvent[i].done = true;
								}
							} else {
								// Obstacles get variant -1. counterWalk is staggered by i * 2 so
								// neighbouring obstacles do not switch animation frames on the
								// same render.
								targetWaveEvent[i].variant = -1;
								targetWaveEvent[i].done = false;
								targetWaveEvent[i].counterWalk = i * 2;
							}
						}
						// The wave origin is column 21, right of the screen. The next spawn waits
						// that many tile steps plus the last entry's startColumn plus 2; a last
						// startColumn of 6 gives 29.
						spawnWaveX = tileColumns * 2 + 1;
						spawnWaveTime = spawnWaveX
								+ targetWaveEvent[targetWaveEvent.length - 1].startColumn + 2;
					} else {
						spawnWaveX--;
						spawnWaveTime--;
						gemsColumn--;
					}

					// Advances the background column that render draws first, wrapping after the
					// 10 columns.
					nextRawImageX++;
					if (nextRawImageX >= planetsImages.length) {
						nextRawImageX = 0;
					}
				}

				// A group of one to three missiles is launched every ten seconds.
				if (spawnTimer >= 10000) {
					spawnTimer = 0;
					// Only the first rand missiles are restarted, each 800 ms later than the one
					// before, so their alarms and launches are staggered.
					int rand = GameState.randomRange(1, 4);
					for (int i = 0; i < rand; i++) {
						asteroids[i].reset();
						asteroids[i].countdown = Wave.delayTime + Wave.screenTime + i * 800;
					}
				}

				// A value of 3 means every achievement row is done and no more goals are checked.
				if (GameState.completedRows != 3) {
					// This code is for checking unlock requiments.
					int s = 0;
					for (int i = 0; i < GameState.achievements[GameState.completedRows].length; i++) {
						if (GameState.achievements[GameState.completedRows][i]) {
							s++;
						} else {
							if (i == 0) {
								if (gameScore > GameState.achievementGoals[GameState.completedRows][i]) {
									GameState.achievements[GameState.completedRows][i] = true;
									cardNotifications
											.addElement(new Integer(31 + (GameState.completedRows * 5 + i)));
									goldCount += GameState.achievementRewards[GameState.completedRows];
									s++;
								}
							} else if (i == 1) {
								if (GameState.enemiesPassed > GameState.achievementGoals[GameState.completedRows][i]) {
									GameState.enemiesPassed = 0;
									GameState.achievements[GameState.completedRows][i] = true;
									cardNotifications
											.addElement(new Integer(31 + GameState.completedRows * 5 + i));
									goldCount += GameState.achievementRewards[GameState.completedRows];
									s++;
								}
							} else if (i == 2) {
								if (GameState.hits > GameState.achievementGoals[GameState.completedRows][i]) {
									GameState.hits = 0;
									GameState.achievements[GameState.completedRows][i] = true;
									cardNotifications
											.addElement(new Integer(31 + GameState.completedRows * 5 + i));
									goldCount += GameState.achievementRewards[GameState.completedRows];
									s++;
								}
							} else if (i == 3) {
								if (GameState.gemsCollected > GameState.achievementGoals[GameState.completedRows][i]) {
									GameState.gemsCollected = 0;
									GameState.achievements[GameState.completedRows][i] = true;
									cardNotifications
											.addElement(new Integer(31 + GameState.completedRows * 5 + i));
									goldCount += GameState.achievementRewards[GameState.completedRows];
									s++;
								}
							}

							// Once all four goals are met, the counters reset, the row's final
							// flag and id 31 + row * 5 + 4 are set, and completedRows advances,
							// which widens the bonus variants and prize cards on offer.
							if (s == 4) {
								GameState.hits = 0;
								GameState.enemiesPassed = 0;
								GameState.gemsCollected = 0;
								cardNotifications.addElement(new Integer(31 + GameState.completedRows * 5 + 4));
								GameState.achievements[GameState.completedRows][GameState.achievements[GameState.completedRows].length - 1] = true;
								GameState.completedRows += 1;
								break;
							}
						}
					}
				}

				// Only one notification shows at a time; the next queued id is taken once the last
				// has been cleared after 3000 ms.
				if (curNotification == -1 && !cardNotifications.isEmpty()) {
					curNotification = ((Integer) cardNotifications.elementAt(0)).intValue();
					cardNotifications.removeElementAt(0);
					notifyCurShowTime = 0;
				}

				// The explosion started by pills stays on screen for 1000 ms.
				if (shaking && shakeTime >= 1000) {
					shaking = false;
				}
			}

			if (notifyCurShowTime > 3000) {
				curNotification = -1;
			}

			// After a hit with no power-up to absorb it, the chef keeps falling under
			// velocityLogic, which ignores holding while isFlying, until chefAtBoundary finds the
			// bottom edge and sets isCollision.
			if (isFlying && !isCollision && !disposed) {
				velocityLogic();
				chefAtBoundary(dsec);
			}

			// Two seconds after the crash the card selection opens.
			if (isCollision && !disposed) {
				crashTime += dsec;
				if (crashTime > 2000) {
					crashTime = 0;
					isCollision = false;
					isFlying = false;
					prepareCards(0);
				}
			}

			if (cardState >= 0) {
				cardPhysics(dsec);
			}

			// A caught bonus freezes play for 2000 ms, and render shows the bonus image in the
			// middle of that time. Afterwards variant 0 unlocks every locked power-up and variant
			// v unlocks power-up v - 1, turning on the matching has flag.
			if (inflateTime >= 2000 && caughtBonus != -1 && !disposed) {
				if (caughtBonus == 0) {
					for (int i = 0; i < unlocked.length; i++) {
						if (i == 1 && !unlocked[i] && !hasTeleport) {
							hasTeleport = true;
							timeImmune = 0;
						}
						if (i == 0 && !unlocked[0])
							hasPills = true;
						if (i == 2 && !unlocked[2])
							hasSwipe = true;
						if (i == 3 && !unlocked[3])
							hasForce = true;

						unlocked[i] = true;
					}
				} else {
					if (caughtBonus - 1 == 1 && !unlocked[caughtBonus - 1] && !hasTeleport) {
						hasTeleport = true;
						timeImmune = 0;
					}
					if (caughtBonus - 1 == 0 && !unlocked[0])
						hasPills = true;
					if (caughtBonus - 1 == 2 && !unlocked[2])
						hasSwipe = true;
					if (caughtBonus - 1 == 3 && !unlocked[3])
						hasForce = true;

					unlocked[caughtBonus - 1] = true;
				}

				caughtBonus = -1;
				inflateTime = 0;
				frozen = false;
			}

			// The teleport power-up lasts 10 seconds from when timeImmune was last reset.
			if (hasTeleport && timeImmune > 10000 && !disposed) {
				unlocked[1] = false;
				hasTeleport = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// This section is for card animation.
	private void cardPhysics(int dsec) {
		// Cards move 120 pixels per second, scaled to the tick like the scroll step: dsec 50 gives
		// 6 pixels.
		int add = (120 / Math.max(1, 1000 / dsec));

		// cardState runs -1 (no cards), 0 slide in, 1 wait for a pick, 2 move the picked card to
		// the centre, 3 show the prize, 4 apply it.
		switch (cardState) {

		case 0:
			// Cards 0 to 3 move down (card 3 moves right, since renderCards uses its offset as x);
			// the rest move up or left. prepareCards starts every card the same distance from its
			// rest place, so they all arrive when card 0 does.
			for (int i = 0; i < cardsY.length; i++) {
				if (i <= 3) {
					cardsY[i] += add;
				} else {
					cardsY[i] -= add;
				}
			}

			// On arrival every offset snaps to its rest value: card 4 to minus the card width, so
			// it sits flush with the right margin, and cards 5 to 7 to minus the card height.
			if (cardsY[0] >= 0) {
				for (int i = 0; i < cardsY.length; i++) {
					if (i == 4) {
						cardsY[i] = -cardTop.getWidth();
					} else if (i > 4) {
						cardsY[i] = -cardTop.getHeight();
					} else {
						cardsY[i] = 0;
					}
				}

				cardState = 1;
			}
			break;

		case 1:
			break;

		case 2:
			// The other cards slide back out while the picked card steps toward the centre on each
			// axis; each axis is clamped at the target so it cannot overshoot and swing back and
			// forth.
			for (int i = 0; i < cardsY.length; i++) {
				if (i <= 3) {
					cardsY[i] -= add;
				} else {
					cardsY[i] += add;
				}
			}

			int dstX = GameState.centerX - cardTop.getWidth() / 2;
			int dstY = GameState.centerY - cardTop.getHeight() / 2;

			if (cardsX[curSelectCard][0] > dstX) {
				cardsX[curSelectCard][0] -= add;
				if (cardsX[curSelectCard][0] <= dstX) {
					cardsX[curSelectCard][0] = dstX;
				}
			} else if (cardsX[curSelectCard][0] < dstX) {
				cardsX[curSelectCard][0] += add;
				if (cardsX[curSelectCard][0] >= dstX) {
					cardsX[curSelectCard][0] = dstX;
				}
			}

			if (cardsX[curSelectCard][1] > dstY) {
				cardsX[curSelectCard][1] -= add;
				if (cardsX[curSelectCard][1] <= dstY) {
					cardsX[curSelectCard][1] = dstY;
				}
			} else if (cardsX[curSelectCard][1] < dstY) {
				cardsX[curSelectCard][1] += add;
				if (cardsX[curSelectCard][1] >= dstY) {
					cardsX[curSelectCard][1] = dstY;
				}
			}

			// Both axes at the target starts the 800 ms prize display.
			if (cardsX[curSelectCard][1] == dstY && cardsX[curSelectCard][0] == dstX) {
				timerTravel = 0;
				cardState = 3;
			}
			break;

		case 3:
			if (timerTravel >= 800) {
				cardState++;
			}
			break;

		case 4:
			// Prize 2 resumes play from the crash point instead of ending the session.
			if (prizeCard == 2) {
				cardState = -1;
				isFlying = false;
				isCollision = false;
				frozen = false;
				return;
			}

			// Power-up prizes set pendingPowerUps, which the next reset applies. Prize 1 grants
			// pills and swipe always, teleport from row 1 and force from row 2. Prize 0 has no
			// case and simply ends the session.
			switch (prizeCard) {
			case 1:
				if (GameState.completedRows > 0)
					pendingPowerUps[1] = true;
				pendingPowerUps[0] = true;
				pendingPowerUps[2] = true;
				if (GameState.completedRows > 1)
					pendingPowerUps[3] = true;
				break;

			case 3:
				goldCount += 100;
				break;

			case 4:
				goldCount += 50;
				break;

			case 5:
				pendingPowerUps[2] = true;
				break;

			case 6:
				pendingPowerUps[1] = true;
				break;

			case 7:
				pendingPowerUps[3] = true;
				break;

			}
			// Every prize except 2 ends the session here.
			dispose();
			break;
		}
	}

	// This here we dispose all used resources.
	private void dispose() {
		// disposed is set first so update and render skip all game work once the images below are
		// gone.
		disposed = true;
		gameAssets = null;
		patternPrepare = null;
		timeToWave = null;
		planetsImages = null;
		asteroids = null;
		cardImages = null;
		cardTop = null;
		enemiesImages = null;
		bonusImages = null;
		shieldImage = null;
		stabilizerImage = null;
		wingsImage = null;
		towerImage = null;
		rocketImages = null;
		metersImage = null;
		starsImage = null;
		gemImage = null;
		firstMissile = null;
		secondMissile = null;
		missileAlarm = null;
		bonusCard = null;
		firebutton = null;
		firebuttonSel = null;
		// The session's gold is added to the saved total, and the distance becomes the best only
		// if it is higher.
		GameState.gems += goldCount;
		if (GameState.bestDistance < gameScore)
			GameState.bestDistance = gameScore;
		GameState.pendingPowerUps = pendingPowerUps;
		GameState.saveData();
		listener.setState(GameCanvas.STATE_INTRO);
	}

	// This method controlls chefs boundary.
	private void chefAtBoundary(int dsec) {
		// The position before the move is kept in rocketY_prev, where render draws the power-up
		// attachments.
		rocketY_prev = chefY;
		// Velocity is scaled to the tick: chefV 4 at dsec 50 moves the chef 4 * 30 / 20 = 6 pixels
		// down. chefY is the chef's vertical centre.
		chefY += chefV * 30 / Math.max(1, 1000 / dsec);
		int offsetY = (GameState.screenHeight - tileRows * frontTileHeight) / 2;
		// The top of the field stops the chef and clears its velocity.
		if (chefY - chefHeight / 2 < offsetY) {
			chefY = offsetY + chefHeight / 2;
			chefV = 0;
		}
		if (chefY + chefHeight / 2 > GameState.screenHeight - offsetY) {
			// Reaching the bottom only counts as a crash while falling after a hit; in normal play
			// the chef just rests there.
			if (isFlying && !isCollision) {
				isCollision = true;
			}
			chefY = GameState.screenHeight - offsetY - chefHeight / 2;
			chefV = 0;
		}
	}

	// This method updates the chef's vertical velocity and animation frame.
	private void velocityLogic() {
		// Holding thrusts up by 2 per step (3 with swipe), capped at -6; releasing falls by 1 (2
		// with swipe), capped at 4. From rest, holding gives -2, -4, -6, then -8 clamped to -6,
		// which switches to the up frame (index 2) on that fourth step. The capped fall uses frame
		// 1, and anything else uses frame 0.
		if (holding == true && !isFlying) {
			int halfAxles = (hasSwipe) ? 3 : 2;
			chefV -= halfAxles;
			if (chefV < -6) {
				chefV = -6;
				chefV_state = 2;
			} else {
				chefV_state = 0;
			}
		} else {
			int halfAxles = ((hasSwipe) ? 2 : 1);
			chefV += halfAxles;
			if (chefV > 4) {
				chefV = 4;
				chefV_state = 1;
			} else {
				chefV_state = 0;
			}
		}
	}

	// This here we display all objects on screen.
	public final void render(Graphics g) {
		// The whole screen is filled first, so a disposed screen still paints a plain background.
		g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
		g.setColor(0xFFBB1C);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		if (!disposed) {
			// This is to show background.
			int _y = (GameState.screenHeight - tileRows * frontTileHeight) / 2;
			// Two extra columns cover the partly visible tiles on both sides while cameraOffset
			// shifts the row left.
			final int xTilesNum = (GameState.screenWidth / tileWidth) + 2;
			int tmp_xPic = nextRawImageX;
			for (int a = 0; a < xTilesNum; a++) {
				int tmp_yPic = 0;
				int dstX = a * tileWidth;
				for (int i = 0; i < tileRows; ++i) {
					int dstY = (i * frontTileHeight) + _y;
					g.drawImage(planetsImages[tmp_xPic][tmp_yPic], dstX - cameraOffset, dstY, 0);
					tmp_yPic++;
					if (tmp_yPic >= planetsImages[tmp_xPic].length) {
						tmp_yPic = planetsImages[tmp_xPic].length - 1;
					}
				}
				tmp_xPic++;
				if (tmp_xPic >= planetsImages.length) {
					tmp_xPic = 0;
				}
			}

			// Drawing and collecting gems.
			int chefX = tileWidth + tileWidth / 2 - chefWidth / 2;
			int rocketX = chefX, rocketY = chefY, rocketX2 = rocketX + chefWidth, rocketY2 = rocketY
					- chefHeight / 2, rocketY_2 = rocketY + chefHeight / 2;

			if (patternPrepare.destinationGrid != null) {
				int num = 0, i = 0;
				// Gems are laid out nine per row: cell j sits in column j % 9 and row j / 9, so
				// cell 10 is the second gem of the second row. Overlapping the chef collects a gem
				// during drawing.
				for (int j = 0; j < patternPrepare.destinationGrid.length; j++) {
					if (num == 9) {
						num = 0;
						i++;
					}

					int dstX = ((gemsColumn * tileWidth) - cameraOffset)
							+ ((gemImage.getWidth() + 2) * num);
					int dstY = ((patternPrepare.row * frontTileHeight) + _y)
							+ (i * gemImage.getHeight());
					int dstX2 = dstX + gemImage.getWidth();
					int dstY2 = dstY + gemImage.getHeight();

					if (patternPrepare.destinationGrid[j] == 1) {
						g.drawImage(gemImage, dstX, dstY, 0);
						if (dstX <= rocketX2 && dstX2 >= rocketX && dstY <= rocketY_2
								&& dstY2 >= rocketY2) {
							patternPrepare.destinationGrid[j] = 0;
							goldCount++;
							GameState.gemsCollected++;
						}
					}
					num++;
				}
			}

			if (targetWaveEvent != null) {
				for (int i = 0; i < targetWaveEvent.length; i++) {
					if (targetWaveEvent[i].done) {
						continue;
					}

					Image img = null;
					if (targetWaveEvent[i].kind == Assets.KIND_BIG) {
						img = bonusImages[targetWaveEvent[i].variant];
					} else {
						img = enemiesImages[targetWaveEvent[i].frames[targetWaveEvent[i].frameIndex]];
					}

					int dstX = ((spawnWaveX + targetWaveEvent[i].startColumn) * tileWidth)
							+ (tileWidth / 2) - cameraOffset - (img.getWidth() / 2);
					// Entries still right of the screen are skipped, and their animation counters
					// do not advance until they come into view.
					if (dstX > GameState.screenWidth) {
						continue;
					}

					int dstY = (targetWaveEvent[i].row * frontTileHeight) + (frontTileHeight / 2)
							+ _y - (img.getHeight() / 2);
					int dstX2 = dstX + img.getWidth();
					int dstY2 = dstY + img.getHeight();

					g.drawImage(img, dstX, dstY, 0);
					if (dstX <= rocketX2 && dstX2 >= rocketX) {
						if (dstY <= rocketY_2 && dstY2 >= rocketY2) {
							if (targetWaveEvent[i].kind == Assets.KIND_BIG) {
								// A variant 0 bonus is only marked done when everything is
								// unlocked. Otherwise it freezes play and clears all entries,
								// including this one, and still counts as a hit below.
								if (targetWaveEvent[i].variant == 0) {
									boolean full = true;
									for (int j = 0; j < unlocked.length; j++) {
										if (!unlocked[j]) {
											full = false;
											break;
										}
									}
									if (full) {
										targetWaveEvent[i].done = true;
										continue;
									}

									caughtBonus = targetWaveEvent[i].variant;
									inflateTime = 0;
									frozen = true;
									clearEnemies();
								} else if (!unlocked[targetWaveEvent[i].variant - 1]) {
									caughtBonus = targetWaveEvent[i].variant;
									inflateTime = 0;
									frozen = true;
									clearEnemies();
									break;
								}
							} else {
								// Obstacles harm the chef only without teleport; every touched
								// entry counts toward the hits goal.
								if (!hasTeleport)
									activateClick();
							}

							GameState.hits++;
							targetWaveEvent[i].done = true;
						}
					} else if (dstX2 < 0) {
						GameState.enemiesPassed++;
						targetWaveEvent[i].done = true;
					}

					// counterWalk climbs from 0 to 11 and then flips between frames 0 and 1, so
					// each obstacle changes frame once every 12 renders.
					if (targetWaveEvent[i].counterWalk > 10) {
						targetWaveEvent[i].frameIndex++;
						if (targetWaveEvent[i].frameIndex > 1) {
							targetWaveEvent[i].frameIndex = 0;
						}
						targetWaveEvent[i].counterWalk = 0;
					} else {
						targetWaveEvent[i].counterWalk++;
					}
				}
			}

			// This here we draw chef.
			if (!isFlying && cardState < 0) {
				g.drawImage(rocketImages[chefV_state], rocketX, rocketY, Graphics.LEFT | Graphics.VCENTER);
			} else {
				g.drawImage(rocketImages[1], rocketX, rocketY, 0);
			}

			// This here we drawing power ups at chef.
			for (int i = 0; i < unlocked.length; i++) {
				if (!unlocked[i]) {
					continue;
				}

				int _x = tileWidth + tileWidth / 2;
				switch (i) {
				case 0:
					g.drawImage(towerImage, _x + chefWidth / 2, rocketY_prev + chefHeight / 2,
							Graphics.TOP | Graphics.LEFT);
					break;

				case 1:
					g.drawImage(shieldImage, _x, chefY, Graphics.HCENTER | Graphics.VCENTER);
					break;

				case 2:
					g.drawImage(stabilizerImage, _x + chefWidth / 2, rocketY_prev - chefHeight / 2,
							Graphics.TOP | Graphics.LEFT);
					break;

				case 3:
					g.drawImage(wingsImage, _x - chefWidth / 2, rocketY_prev - chefHeight / 2,
							Graphics.TOP | Graphics.RIGHT);
					break;
				}
			}

			// This section is for drawing missiles and checking their hits.
			int rocketX_1 = rocketX, rocketY_1 = chefY, rocketX_3 = rocketX_1 + chefWidth, rocketY_3 = rocketY_1
					- chefHeight / 2, rocketY__1 = rocketY_1 + chefHeight / 2;

			for (int i = 0; i < asteroids.length; i++) {
				if (asteroids[i].finished == true) {
					// During the alarm phase only the warning is drawn at the missile's position,
					// and no collision is checked.
					if (asteroids[i].alarm == true) {
						g.drawImage(missileAlarm, asteroids[i].x, asteroids[i].y,
								Graphics.RIGHT | Graphics.VCENTER);
					} else {
						int left = asteroids[i].x, top = asteroids[i].y, right = left
								+ firstMissile.getWidth(), bottom = top + firstMissile.getHeight();

						// Two smoke images trail behind the missile at offsets taken from the
						// wave's part1_id and part2_id.
						g.drawImage(secondMissile, right + asteroids[i].part1_id, top, Graphics.LEFT
								| Graphics.VCENTER);
						g.drawImage(secondMissile, right + asteroids[i].part2_id, top, Graphics.LEFT
								| Graphics.VCENTER);
						g.drawImage(firstMissile, asteroids[i].x, asteroids[i].y, Graphics.LEFT
								| Graphics.VCENTER);

						if (left <= rocketX_3 && right >= rocketX_1) {
							if (top <= rocketY__1 && bottom >= rocketY_3) {
								// Teleport makes missiles harmless, but a touching missile is
								// removed either way.
								if (!hasTeleport)
									activateClick();
								asteroids[i].finished = false;
							}
						} else {
							// A missile whose left plus right is below zero, meaning its midpoint
							// has passed x 0, counts as passed and is removed.
							if (left + right < 0) {
								GameState.enemiesPassed++;
								asteroids[i].finished = false;
							}
						}
					}
				}
			}

			if (caughtBonus != -1 && inflateTime >= 500 && inflateTime <= 1500) {
				g.drawImage(bonusImages[caughtBonus], GameState.centerX,
						GameState.centerY, Graphics.HCENTER | Graphics.VCENTER);
			}

			// The HUD falls back to labelled text when reset dropped the meter and star images for
			// lack of space.
			if (metersImage != null) {
				g.drawImage(metersImage, 5, 1, 0);
				GameState.drawText("" + gameScore, 5 + (metersImage.getWidth() / 2), 1
						+ (metersImage.getHeight() / 2), 17);
			} else {
				GameState.drawText(GameState.getString(28) + " " + gameScore, 5, 1, 0);
			}
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

			if (starsImage != null) {
				g.drawImage(starsImage, GameState.screenWidth - 5, 1, Graphics.TOP | Graphics.RIGHT);
				GameState.drawText("" + goldCount, GameState.screenWidth - 5
						- (starsImage.getWidth() / 2), 1 + (starsImage.getHeight() / 2), 17);
			} else {
				GameState.drawText(GameState.getString(29) + " " + goldCount, GameState.screenWidth - 5, 1, 2);
			}

			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			// This here we drawing notifications.
			if (curNotification >= 0) {
				g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
				g.setColor(0xFFEB21);
				// The notification box is the width of the measured text plus 10 and sits just
				// below the HUD.
				int h = GameState.measureText(GameState.getString(curNotification)) + 10;
				g.fillRect(GameState.lineWidth / 2 - h / 2,
						5 + (starsImage == null ? GameState.fontHeight : starsImage.getHeight()), h,
						GameState.fontHeight + 4);
				g.setColor(0);
				g.drawRect(GameState.lineWidth / 2 - h / 2,
						5 + (starsImage == null ? GameState.fontHeight : starsImage.getHeight()), h,
						GameState.fontHeight + 4);

				GameState.drawText(GameState.getString(curNotification), GameState.lineWidth / 2, 7
						+ (starsImage == null ? GameState.fontHeight : starsImage.getHeight()), 5);
			}

			if (shaking) {
				g.drawImage(explodeImage, GameState.screenWidth / 2, GameState.screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			}

			if (cardState >= 0)
				renderCards(g);

			// The back button bounds are recomputed on every frame for handlePointer, so they stay
			// zero until the first render.
			backCmdBounds[0] = GameState.screenWidth - 1 - backImage.getWidth();
			backCmdBounds[1] = GameState.screenHeight - 1 - backImage.getHeight();
			backCmdBounds[2] = backCmdBounds[0] + backImage.getWidth();
			backCmdBounds[3] = backCmdBounds[1] + backImage.getHeight();

			g.drawImage(backImage, GameState.screenWidth - 1, GameState.screenHeight - 1,
					Graphics.BOTTOM | Graphics.RIGHT);

			// The menu is drawn last so it covers the field and the cards.
			if (gameMenu)
				renderMenu(g);
		}
	}

	private void renderMenu(Graphics g) {
		// The panel is two thirds of lineWidth by rowHeight, centred on those values.
		int w = GameState.lineWidth * 2 / 3;
		int h = GameState.rowHeight * 2 / 3;
		int x = GameState.lineWidth / 2 - w / 2;
		int y = GameState.rowHeight / 2 - h / 2;
		g.setColor(0xFFEB26);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		g.drawRect(x, y, w, h);

		final int MENU_ITEMS_COUNT = 2;

		int h_img = firebutton.getHeight();
		// The space left by two buttons is split into three equal gaps: a panel 200 high with 40
		// pixel buttons puts them 40 and 120 pixels below its top.
		int offset_y = (h - (2 * h_img)) / 3;
		y += offset_y;
		int step = offset_y + h_img;

		offset_y = 0;

		for (int i = 0; i < MENU_ITEMS_COUNT; i++) {
			g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
			int dstY = y + offset_y;
			if (i == menuSelection) {
				g.drawImage(firebuttonSel, GameState.screenWidth / 2, dstY, Graphics.TOP
						| Graphics.HCENTER);
			} else {
				g.drawImage(firebutton, GameState.screenWidth / 2, dstY, Graphics.TOP
						| Graphics.HCENTER);
			}

			// Button bounds are stored here for handlePointer, which ignores taps until a menu has
			// been drawn once.
			menuButtons[i][0] = (GameState.screenWidth / 2) - (firebuttonSel.getWidth() / 2);
			menuButtons[i][1] = dstY;
			menuButtons[i][2] = menuButtons[i][0] + firebuttonSel.getWidth();
			menuButtons[i][3] = menuButtons[i][1] + firebuttonSel.getHeight();
			GameState.drawText(GameState.getString((i == 0) ? 58 : 7),
					GameState.textCenterX, dstY + (h_img / 2), 17);
			offset_y += step;
		}
	}

	/**
	 * Ends every obstacle, bonus and missile on screen at once; used by bonus pickups and by
	 * pills.
	 */
	private void clearEnemies() {
		if (targetWaveEvent != null) {
			for (int i = 0; i < targetWaveEvent.length; i++) {
				targetWaveEvent[i].done = true;
			}
		}
		for (int i = 0; i < asteroids.length; i++) {
			asteroids[i].finished = false;
		}
	}

	private void renderCards(Graphics g) {
		// xDel and yDel are the margins that centre a card in one third of the screen, giving a 3
		// by 3 grid with an empty middle: cards 0 to 2 on top, 3 middle left, 4 middle right, 5 to
		// 7 at the bottom.
		int xDel = (GameState.screenWidth / 3 - cardTop.getWidth()) / 2;
		int yDel = (GameState.screenHeight / 3 - cardTop.getHeight()) / 2;

		switch (cardState) {

		case 0:
		case 1:
			// cardsY is the sliding offset: vertical for the top and bottom rows, horizontal for
			// cards 3 and 4. At rest card 4 lands at screenWidth - xDel - cardWidth. Each card's
			// top-left is stored in cardsX for taps and for the move in state 2.
			for (int i = 0; i < cardsY.length; i++) {
				if (i < 3) {
					g.drawImage(cardTop, xDel + ((cardTop.getWidth() + (xDel * 2)) * i), yDel
							+ cardsY[i], 0);
					cardsX[i][0] = xDel + ((cardTop.getWidth() + (xDel * 2)) * i);
					cardsX[i][1] = yDel + cardsY[i];
				}
				if (i == 3) {
					g.drawImage(cardTop, xDel + cardsY[i], yDel * 3 + cardTop.getHeight(), 0);
					cardsX[i][0] = xDel + cardsY[i];
					cardsX[i][1] = yDel * 3 + cardTop.getHeight();
				}
				if (i == 4) {
					g.drawImage(cardTop, GameState.screenWidth - xDel + cardsY[i], yDel * 3
							+ cardTop.getHeight(), 0);
					cardsX[i][0] = GameState.screenWidth - xDel + cardsY[i];
					cardsX[i][1] = yDel * 3 + cardTop.getHeight();
				}
				if (i > 4) {
					g.drawImage(cardTop, xDel + ((cardTop.getWidth() + (xDel * 2)) * (i - 5)),
							GameState.screenHeight - yDel + cardsY[i], 0);
					cardsX[i][0] = xDel + ((cardTop.getWidth() + (xDel * 2)) * (i - 5));
					cardsX[i][1] = GameState.screenHeight - yDel + cardsY[i];
				}
				// Card labels follow the number keys and skip 5.
				int num = i + 1;
				if (i >= 4) {
					num += 1;
				}
				String str = "" + num;
				GameState.drawText("" + str, cardsX[i][0] + (cardTop.getWidth() / 2), cardsX[i][1]
						+ cardTop.getHeight() - 1, 13);
			}
			break;

		case 2:
			for (int i = 0; i < cardsY.length; i++) {
				if (i != curSelectCard) {
					if (i < 3) {
						g.drawImage(cardTop, xDel + ((cardTop.getWidth() + (xDel * 2)) * i), yDel
								+ cardsY[i], 0);
					}
					if (i == 3) {
						g.drawImage(cardTop, xDel + cardsY[i], yDel * 3 + cardTop.getHeight(), 0);
					}
					if (i == 4) {
						g.drawImage(cardTop, GameState.screenWidth - xDel + cardsY[i], yDel * 3
								+ cardTop.getHeight(), 0);
					}
					if (i > 4) {
						g.drawImage(cardTop, xDel + ((cardTop.getWidth() + (xDel * 2)) * (i - 5)),
								GameState.screenHeight - yDel + cardsY[i], 0);
					}
				}
			}
			// The picked card is drawn last, at the position cardPhysics moves, so it slides over
			// the others.
			g.drawImage(cardTop, cardsX[curSelectCard][0], cardsX[curSelectCard][1], 0);
			break;

		case 3:
			g.drawImage(bonusCard, GameState.screenWidth / 2, GameState.screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			break;

		}
	}

	// This here we handle touch events of all kinds.
	public final void handlePointer(int x, int y) {
		int xR = backCmdBounds[0];
		int yR = backCmdBounds[1];
		int xR1 = backCmdBounds[2];
		int yR1 = backCmdBounds[3];

		// The back button toggles the menu before any other handling, even while cards are on
		// screen.
		if (x >= xR && x <= xR1 && y >= yR && y <= yR1) {
			gameMenu = !gameMenu;
			return;
		}

		if (gameMenu) {

			for (int i = 0; i < menuButtons.length; i++) {
				xR = menuButtons[i][0];
				yR = menuButtons[i][1];
				xR1 = menuButtons[i][2];
				yR1 = menuButtons[i][3];

				// A hit on any button ends the scan; button 0 closes the menu and button 1 ends
				// the session.
				if (x >= xR && x <= xR1 && y >= yR && y <= yR1) {
					switch (i) {

					case 0:
						gameMenu = false;
						return;

					case 1:
						dispose();
						return;

					}
					return;
				}
			}
		} else {
			// Touching during play starts the thrust that releaseTouch stops; taps are only
			// checked against cards while they wait in state 1.
			if (cardState < 0) {
				holding = true;
			} else if (cardState == 1) {
				for (int i = 0; i < cardsX.length; i++) {
					xR = cardsX[i][0];
					yR = cardsX[i][1];
					// The tap area uses the first card image's size at each card's stored
					// top-left.
					xR1 = xR + cardImages[0].getWidth();
					yR1 = yR + cardImages[0].getHeight();
					if (x >= xR && x <= xR1 && y >= yR && y <= yR1) {
						curSelectCard = i;
						prepareCards(2);
						break;
					}
				}
			}
		}
	}

	public final void releaseTouch() {
		holding = false;
	}

	// This here we handle key events of all kinds.
	public final void handleKey(int code, int keyCode) {
		if (gameMenu) {
			// Codes 32 and 64 confirm the selected item, 2 and 4 move the selection within 0 and
			// 1, and 128 closes the menu.
			switch (code) {

			case 32:
			case 64:
				switch (menuSelection) {

				case 0:
					gameMenu = false;
					break;

				case 1:
					dispose();
					break;

				}
				break;

			case 2:
				--menuSelection;
				if (menuSelection < 0) {
					menuSelection = 0;
				}
				break;

			case 4:
				++menuSelection;
				if (menuSelection >= 1) {
					menuSelection = 1;
				}
				break;

			case 128:
				gameMenu = false;
				break;

			}
		} else {
			// Code 32 or keypad 5 starts thrust, but only while no cards are shown.
			if ((code == 32 || keyCode == Canvas.KEY_NUM5) && cardState < 0) {
				holding = true;
			}
			if (code == 128 && cardState < 0) {
				gameMenu = true;
				return;
			}

			if (cardState == 1) {
				// Keypad 1 to 4 and 6 to 9 choose cards 0 to 7, matching the labels renderCards
				// draws.
				switch (keyCode) {

				case Canvas.KEY_NUM1:
					curSelectCard = 0;
					prepareCards(2);
					break;

				case Canvas.KEY_NUM2:
					curSelectCard = 1;
					prepareCards(2);
					break;

				case Canvas.KEY_NUM3:
					curSelectCard = 2;
					prepareCards(2);
					break;

				case Canvas.KEY_NUM4:
					curSelectCard = 3;
					prepareCards(2);
					break;

				case Canvas.KEY_NUM6:
					curSelectCard = 4;
					prepareCards(2);
					break;

				case Canvas.KEY_NUM7:
					curSelectCard = 5;
					prepareCards(2);
					break;

				case Canvas.KEY_NUM8:
					curSelectCard = 6;
					prepareCards(2);
					break;

				case Canvas.KEY_NUM9:
					curSelectCard = 7;
					prepareCards(2);
					break;
				}

			}
		}
	}

	// This here we prematurely prepare cards for appearing.
	private void prepareCards(int state) {
		cardState = state;
		switch (cardState) {
		case 0:
			// Cards 0 to 3 start one card height plus the margin ofs before their rest place, and
			// the rest start the same distance past theirs. Card 4's start of ofs + (height -
			// width) is that distance measured from its rest offset of minus the width.
			int ofs = ((GameState.screenHeight / 2 - cardTop.getHeight()) / 2);
			for (int i = 0; i < cardsY.length; i++) {
				if (i <= 3) {
					cardsY[i] = -(cardTop.getHeight() + ofs);
				} else {
					if (i == 4) {
						cardsY[i] = ofs + (cardTop.getHeight() - cardTop.getWidth());
					} else {
						cardsY[i] = ofs;
					}

				}
			}
			break;

		case 1:
			break;

		case 2:
			// A roll above 30 picks a prize card; otherwise card 0, the prize that just ends the
			// session. In row 0 the top bound drops from 8 to 6, and in row 1 to 7.
			if (GameState.randomRange(0, 50) > 30) {
				// The last cards are only offered on later levels.
				int max_cards = cardImages.length;
				if (GameState.completedRows == 0)
					max_cards -= 2;
				else if (GameState.completedRows == 1)
					max_cards -= 1;
				prizeCard = GameState.randomRange(1, max_cards);
				bonusCard = cardImages[prizeCard];
			} else {
				prizeCard = 0;
				bonusCard = cardImages[0];
			}
			break;

		}
	}

	public final void handleKeyRelease(int code, int keyCode) {
		// Releasing the same keys ends thrust, again only outside the card phase.
		if ((code == 32 || keyCode == Canvas.KEY_NUM5) && cardState < 0) {
			holding = false;
		}
	}

	// This here we activating click of specific power up.
	private void activateClick() {
		// A hit uses up pills first, setting off the explosion and clearing the screen. Without
		// pills, swipe is spent before force. With neither, the chef stops scrolling and falls,
		// which leads to the crash and the cards.
		if (hasPills) {
			unlocked[0] = false;
			hasPills = false;
			shakeTime = 0;
			shaking = true;
			clearEnemies();
		} else {
			if (!unlocked[2] && !unlocked[3]) {
				frozen = true;
				isFlying = true;
			} else {
				if (unlocked[2]) {
					unlocked[2] = false;
					hasSwipe = false;
				} else {
					unlocked[3] = false;
					hasForce = false;
				}
			}
		}
	}

	/**
	 * Queue of Integer string ids for achievement notifications, shown one at a time.
	 */
	private Vector cardNotifications = new Vector();
	private int curNotification = -1, notifyCurShowTime = 0;
	private GameCanvas listener;
	/**
	 * Static, so the 50 ms steering interval is shared by all instances and carries across reset.
	 */
	private static int wheelTime;
	private Image[] enemiesImages, bonusImages, cardImages = new Image[8], rocketImages = new Image[3];
	private Image[][] planetsImages;
	private Image shieldImage, stabilizerImage, wingsImage, towerImage, bonusCard,
			starsImage, metersImage, gemImage, firstMissile, secondMissile,
			missileAlarm, firebutton, firebuttonSel, explodeImage, cardTop,
			backImage;
	/**
	 * chefV_state indexes rocketImages: 0 normal, 1 falling at the cap, 2 rising at the cap.
	 */
	private int prizeCard, menuSelection, gameScore = 0, chefV_state = 0;
	private int[] timeToWave;
	/**
	 * cameraOffset is the pixel scroll within the current tile, from 0 up to tileWidth.
	 */
	private int cameraOffset = 0, tileWidth, frontTileHeight, nextRawImageX = 0,
			rocketY_prev, chefY;
	private boolean gameMenu = false, holding = false;
	private int tileColumns = 10, tileRows = 8;
	private Assets gameAssets;
	private int spawnWaveTime = 0;
	private WaveEntry[] targetWaveEvent;
	private SpawnGrid patternPrepare;
	/**
	 * gemsColumn and spawnWaveX are tile columns counted from the left edge, decreased once per
	 * tile step.
	 */
	private int gemsColumn = 0, spawnWaveX = 0, chefV = 0, chefWidth = 0, chefHeight = 0;
	private boolean frozen = false;
	private int goldCount = 0, spawnTimer = 0;
	private Wave[] asteroids = new Wave[3];
	/**
	 * speed is in pixels per second; the step and distance values control how it climbs toward
	 * maxSpeed.
	 */
	private int startSpeed = 120, speedStep = 60, speedStepDistance = 2000,
			speedStepCounter = 0, speed = 0, maxSpeed = 480;
	private int inflateTime = 0, caughtBonus = -1;
	/**
	 * Active power-ups by index: 0 pills, 1 teleport, 2 swipe, 3 force; the has flags mirror them.
	 */
	private boolean[] unlocked = new boolean[4];
	private boolean hasPills = false, hasForce = false, hasSwipe = false, hasTeleport = false;
	private int timeImmune = 0, timerTravel = 0;
	private boolean isFlying = false, isCollision = false;
	/**
	 * cardState -1 means no cards are showing; curSelectCard is the picked card, 0 to 7.
	 */
	private int crashTime = 0, cardState = -1, curSelectCard = 0, shakeTime = 0;
	private int[] cardsY = new int[8];
	private boolean shaking = false;
	/**
	 * Each entry holds a card's top-left x and y, not only x.
	 */
	private int[][] cardsX = new int[8][2];
	private boolean[] pendingPowerUps;
	private boolean disposed = false;
	private int[][] menuButtons = new int[2][4];
	private int[] backCmdBounds = new int[4];
	private static int time;

}
