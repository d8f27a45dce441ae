/*
 * Runs one game session as a state machine: nextScreen loops on the state field and paces each
 * frame-based state with GameApp.syncFrame(200L). The constructor loads saved scores, then
 * initGame builds one SceneNode holding the banner, nine Fighter actors, score digits, HUD sprites
 * and the border map, and setupLevel configures each round from the STAGES table. During play,
 * actor 0 follows key input, actors 1 to 6 follow chooseMove, actor 7 chases the player after a
 * timer, and actor 8 is driven by updateBoss. Collision reads the static viewMap, mapTop, tx and
 * ty, so setupLevel must run before hit, solidAt or lift. paint draws the scene, plus a menu
 * overlay while paused.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayScreen extends GameApp {
   /**
    * States of the nextScreen loop; STATE_DYING, STATE_LEVELUP and STATE_STAGE advance one frame
    * per pass, while STATE_PAUSED and STATE_GAMEOVER wait on keys.
    */
   private static final int STATE_INTRO    = 0;
   private static final int STATE_PAUSED   = 2;
   private static final int STATE_GAMEOVER = 3;
   private static final int STATE_DYING    = 5;
   private static final int STATE_LEVELUP  = 6;
   private static final int STATE_STAGE    = 7;
   private static final int STATE_END      = 9;

   /**
    * Probe points in hit and solidAt are clamped to this size, and mapTop steps by SCREEN_H per
    * round.
    */
   private static final int SCREEN_W = 160;
   private static final int SCREEN_H = 176;

   // Grid origin of the play area.
   private static final int ORIGIN_X = 8;
   private static final int ORIGIN_Y = 22;

   // Sprite set of each of the nine actors, for each of the 15 stages.
   private static final int[][] STAGES = {
      {0,1,1,1,1,1,1,0,0},
      {0,1,1,1,1,1,1,0,0},
      {0,1,1,1,1,1,1,0,0},
      {0,1,1,1,2,1,1,0,0},
      {0,1,1,1,1,1,1,1,4},
      {0,1,1,2,2,2,2,0,0},
      {0,1,1,2,3,2,2,0,0},
      {0,2,2,3,3,2,2,0,0},
      {0,2,2,3,3,2,2,0,0},
      {0,2,2,2,2,2,2,2,4},
      {0,3,3,3,3,3,3,0,0},
      {0,2,2,3,3,3,3,0,0},
      {0,1,1,3,3,3,3,0,0},
      {0,1,2,3,3,3,3,0,0},
      {0,3,3,3,3,3,3,3,4},
   };

   /**
    * Root of everything drawn: actors, HUD sprites and both maps are its children; it is set to
    * null in STATE_END, which is why paint returns early in that state.
    */
   private SceneNode stage;

   // Tile maps.
   private static TileMap viewMap;
   /**
    * Frame map loaded once by loadFrame; setupLevel removes and re-adds it together with viewMap
    * whenever the view map changes.
    */
   private static TileMap border;
   /**
    * Pixel offset of this round's window into viewMap, SCREEN_H times round % 5; round 7 gives 176
    * * 2 = 352, and it is added to every probe y.
    */
   private static int mapTop;
   private static int tx;                    // tile size (cached from viewMap)
   private static int ty;

   // Sprites / HUD.
   private Fighter[] fighters;
   private SpriteCursor life0;
   private SpriteCursor warn;
   private SpriteCursor livesDigit;
   private SpriteCursor watch;
   private DigitView scorebox;
   private DigitView hibox;
   /**
    * Shared message sprite: showFrame centres it with frame 52 or 53, and the game-over and
    * level-up states blink it by toggling visible.
    */
   private SpriteCursor banner;

   // Per-stage state.
   private int state;
   /**
    * Defeats counted this round; the round ends once it reaches spawnTotal - 1.
    */
   private int cleared;
   private int spawnTotal;
   /**
    * Zero-based round: round % 15 picks the STAGES row, round % 5 the map window and round % 15 /
    * 5 the map itself.
    */
   private int round;
   private int score;
   private int hiScore;
   /**
    * Frames spent with actor 7 hidden; at 300 the chase starts.
    */
   private int timer;

   /**
    * Frame counter shared by the round-end delay and the level-up and game-over blinks; setupLevel
    * resets it.
    */
   private int tick;
   /**
    * Also used directly as the frame index of livesDigit.
    */
   private int lives;
   private int opt;                          // pause menu cursor
   private boolean live;                     // false when quitting from the pause menu
   private boolean chasing;                  // set while actor 7 is chasing; selects the music
   /**
    * True only when the target passed to resolveHit is the last actor, index 8.
    */
   private boolean edge;
   /**
    * Move chosen by chooseMove, -1 for none; it is passed to handleAction as both key code and
    * game action.
    */
   private int aiAction;
   /**
    * Frames played in a demo round; once past 150 the session ends.
    */
   private int demoTicks = 0;

   /**
    * Reports whether a screen pixel lies on solid ground. The point is clamped to the screen and
    * shifted by mapTop into the current window. Tile value 0x11 is fully solid, 0x21 only in its
    * right half, 0x41 only in its left half. With tx 8 and px 13, px % tx is 5, at least 4, so a
    * 0x21 tile counts as solid.
    */
   private static boolean hit(int px, int py) {
      if (px < 0)        px = 0;
      else if (px >= SCREEN_W) px = SCREEN_W - 1;
      if (py < 0)        py = 0;
      else if (py >= SCREEN_H) py = SCREEN_H - 1;
      py += mapTop;
      int t = viewMap.tileAt(px / tx, py / ty);
      // Tile index 255 is treated as an empty cell.
      if (t == 255) return false;
      switch (viewMap.getTile(t).value) {
      case 0x11:
         return true;
      case 0x21:
         return (px % tx) >= tx / 2;
      case 0x41:
         return (px % tx) < tx / 2;
      }
      return false;
   }

   /**
    * Returns the vertical shift that STATE_STAGE passes to moveVertical. A fighter whose bottom is
    * past 160 gets a negative value that lifts it back: y 140 and height 30 give a bottom of 170
    * and a result of -10. Otherwise it probes two feet one pixel below the 24-pixel-tall box.
    */
   private int lift(Fighter fighter, int dx) {
      if (fighter.y + fighter.height > 160) {
         System.out.println(" getJumpShift  " + fighter.y);
         return -(160 - (fighter.y + fighter.height));
      }
      // The feet are inset dx from each side of the 24-pixel box; x 40 with dx 5 probes 45 and 59.
      int x0 = fighter.x + dx;
      int x1 = fighter.x + 24 - dx;
      int y = fighter.y + 24 + 1;
      // Neither foot on ground: the result depends on whether ground is found 4, 8 or 12 pixels
      // further down, and is 16 if none is.
      if (!hit(x0, y) && !hit(x1, y)) {
         // Nothing underfoot: fall by the distance to the next floor.
         if (hit(x0, y + 4) || hit(x1, y + 4))      return 4;
         if (hit(x0, y + 8) || hit(x1, y + 8))      return 8;
         if (hit(x0, y + 12) || hit(x1, y + 12))    return 8;
         return 16;
      }
      // On ground: returns 0 when both points about 8 below are clear or both points about 8 above
      // are clear, otherwise 16.
      if (!hit(x0, y + 7) && !hit(x1, y + 8) || !hit(x0, y - 9) && !hit(x1, y - 8)) {
         return 0;
      }
      return 16;
   }

   /**
    * Same tile rules as hit(int, int); used by hit(Fighter, boolean, int) for wall probes.
    */
   private static boolean solidAt(int px, int py) {
      if (px < 0)        px = 0;
      else if (px >= SCREEN_W) px = SCREEN_W - 1;
      if (py < 0)        py = 0;
      else if (py >= SCREEN_H) py = SCREEN_H - 1;
      py += mapTop;
      int t = viewMap.tileAt(px / tx, py / ty);
      if (t == 255) return false;
      switch (viewMap.getTile(t).value) {
      case 0x11:
         return true;
      case 0x21:
         return (px % tx) >= tx / 2;
      case 0x41:
         return (px % tx) < tx / 2;
      }
      return false;
   }

   /**
    * Going hidden switches play into the pause menu, so the game waits for a key when shown again.
    */
   public final void onStateChanged() {
      super.onStateChanged();
      if (getState() == STATE_HIDDEN) {
         state = STATE_PAUSED;
      }
   }

   public final void paint(Graphics g) {
      if (state == STATE_END) {
         return;
      }
      stage.paintChildren(g, ORIGIN_X, ORIGIN_Y);
      if (state == STATE_PAUSED) {
         // Frame 54 is tiled in 24-pixel steps over 8 x 8 cells, 192 x 192 pixels, which covers
         // the 160 x 176 screen.
         for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
               GameScreen.sprites[0].draw(g, 54, col * 24, row * 24);
            }
         }
         GameScreen.sprites[0].draw(g, 55, 36, 147);
         GameScreen.sprites[0].draw(g, 59, 40, 157);
         GameScreen.sprites[0].draw(g, 60, 128, 157);
         // opt 0 to 2 selects frames 56 to 58, marking the highlighted menu entry.
         GameScreen.sprites[0].draw(g, 56 + opt, 48, 155);
      }
      clipToScreen(g);
   }

   /**
    * Builds the scene once per session. loadFrame must run before setupLevel, because setupLevel
    * adds border to the stage on round 0.
    */
   private void initGame() throws IOException {
      live = true;
      round = 0;
      lives = 5;
      stage = new SceneNode();

      banner = new SpriteCursor(GameScreen.loadSprite(0, null));
      banner.visible = false;
      stage.addChild(banner);

      fighters = new Fighter[STAGES[0].length];
      for (int i = 0; i < fighters.length; i++) {
         fighters[i] = new Fighter(GameScreen.loadSprite(0, null), i);
         stage.addChild(fighters[i]);
      }

      score = 0;
      scorebox = new DigitView(GameScreen.loadSprite(0, null), 6, 44, 8);
      stage.addChild(scorebox);
      // The best saved entry seeds hiScore; the constructor loads the entries before calling this.
      hiScore = HighScore.entries[0].score;
      hibox = new DigitView(GameScreen.loadSprite(0, null), 6, 108, 8);
      stage.addChild(hibox);
      // Adding zero draws both counters without changing the score.
      addScore(0);

      life0 = new SpriteCursor(GameScreen.loadSprite(0, null));
      life0.setFrame(11);
      life0.setPosition(108, 0);
      stage.addChild(life0);
      livesDigit = new SpriteCursor(GameScreen.loadSprite(0, null));
      livesDigit.setFrame(lives);
      livesDigit.setPosition(28, 8);
      stage.addChild(livesDigit);
      watch = new SpriteCursor(GameScreen.loadSprite(0, null));
      watch.setFrame(10);
      watch.setPosition(20, 8);
      stage.addChild(watch);
      warn = new SpriteCursor(GameScreen.loadSprite(0, null));
      warn.setFrame(12);
      warn.setPosition(4, 0);
      stage.addChild(warn);

      loadFrame();
      setupLevel();
   }

   /**
    * Adds n, raises hiScore when the score passes it, and redraws both six-digit boxes; n is often
    * 0, from collectReward.
    */
   private void addScore(int n) {
      score += n;
      scorebox.setNumber(score, 0, 6, 0);
      if (score > hiScore) {
         hiScore = score;
      }
      hibox.setNumber(hiScore, 0, 6, 0);
   }

   private void setupLevel() throws IOException {
      cleared = 0;
      tick = 0;
      timer = 0;
      // Every fifth round is a demo round: rounds 4, 9, 14 and so on.
      Fighter.demo = round % 5 == 4;
      // Normal rounds activate 5 + round / 15 actors, capped at 7: round 30 gives 7, round 45
      // would give 8 and is capped; demo rounds use 2.
      spawnTotal = Fighter.demo ? 2 : 5 + round / 15;
      if (spawnTotal > 7) spawnTotal = 7;
      // Each actor reloads its sprite set from this round's STAGES row. In demo rounds only actors
      // 0 and 8 stay, actor 8 receiving updateBoss with the map index; otherwise actors from
      // spawnTotal up are deactivated, so 5 leaves actors 0 to 4.
      for (int i = 0; i < STAGES[0].length; i++) {
         fighters[i].startStage(GameScreen.loadSprite(STAGES[round % 15][i], null),
                             STAGES[round % 15][i], round);
         if (Fighter.demo && i != 0 && i != STAGES[0].length - 1) {
            fighters[i].setActive(false);
            continue;
         }
         if (Fighter.demo && i == STAGES[0].length - 1) {
            fighters[i].updateBoss(fighters, round % 15 / 5);
            continue;
         }
         if (i >= spawnTotal) {
            fighters[i].setActive(false);
         }
      }
      // The map changes every fifth round, and round % 15 / 5 picks map 0, 1 or 2; on round 0
      // nothing has been added yet, so nothing is removed.
      if (round % 5 == 0) {
         if (round != 0) {
            stage.removeChild(viewMap);
            stage.removeChild(border);
         }
         viewMap = GameScreen.loadMenuImage(round % 15 / 5, null);
         stage.addChild(viewMap);
         stage.addChild(border);
      }
      mapTop = SCREEN_H * (round % 5);
      viewMap.setBounds(0, mapTop, SCREEN_W, SCREEN_H);
      // Cached only after the map is chosen, since hit and solidAt divide by them.
      tx = viewMap.tileWidth;
      ty = viewMap.tileHeight;
      GameScreen.sounds[1].play(0);
   }

   private void loadFrame() throws IOException {
      // The "tb" map is loaded first and passed in when loading "mb".
      TileMap tb = TileMap.load("tb", null);
      border = TileMap.load(tb, "mb", null);
      border.setBounds(8, 0, 176, 176);
   }

   // True when the fighter cannot step further left or right.
   public static boolean hit(Fighter fighter, boolean left, int dx) {
      // Fixed play-area limits: moving left stops at x -3 or less, moving right at x 139 or more.
      if (left && fighter.x - 1 <= -4
            || !left && fighter.x + 1 >= 140) {
         return true;
      }
      // Otherwise probes one pixel above the feet line, just inside the leading edge; x 50 with dx
      // 4 moving left probes x 53.
      return solidAt(left ? fighter.x + dx - 1 : fighter.x + 24 - dx + 1,
                     fighter.y + 24 - 1);
   }

   /**
    * Turns a key code and game action into a fighter action, for the player and for AI actors
    * alike. Keys 1 and 3 and the LEFT and RIGHT actions set bumped from the wall probe before the
    * action is applied; UP gives 2, FIRE 5, LEFT 4 and RIGHT 6.
    */
   private void handleAction(Fighter fighter, int key, int game) {
      int dk;
      switch (key) {
      case -6:   // left soft key
         state = STATE_PAUSED;
         // Clearing keys keeps the same press from also acting inside the pause menu.
         GameApp.clearKeys();
         return;
      case Canvas.KEY_STAR:
         toggleSound();
         return;
      case Canvas.KEY_NUM1:
         // The probe inset is 4 for the player (kind 0), else 2.
         fighter.bumped = hit(fighter, true, fighter.kind == 0 ? 4 : 2);
         dk = 1;
         break;
      case Canvas.KEY_NUM3:
         fighter.bumped = hit(fighter, false, fighter.kind == 0 ? 4 : 2);
         dk = 3;
         break;
      case Canvas.KEY_NUM7:
         state = STATE_LEVELUP;
         return;
      case Canvas.KEY_NUM9:
         return;
      default:
         switch (game) {
         case Canvas.UP:
            fighter.setAction(2);
            return;
         case Canvas.LEFT:
            fighter.bumped = hit(fighter, true, fighter.kind == 0 ? 4 : 2);
            fighter.setAction(4);
            return;
         case Canvas.RIGHT:
            fighter.bumped = hit(fighter, false, fighter.kind == 0 ? 4 : 2);
            fighter.setAction(6);
            return;
         case Canvas.FIRE:
            fighter.setAction(5);
            return;
         default:
            return;
         }
      }
      fighter.setAction(dk);
   }

   /**
    * Loops until STATE_END returns null, which ends the session.
    */
   public final GameApp nextScreen() throws Exception {
      while (true) {
         switch (state) {
         case STATE_INTRO:
            lives = 5;
            state = STATE_STAGE;
            setText(GameScreen.strings[4], "");
            continue;
         case STATE_PAUSED:
            // Acts only on a pending key; after handling it, keys are cleared and the frame waits,
            // so one press moves the cursor one step.
            if (GameApp.keyCode != 0) {
               if (GameApp.keyCode == -6 || GameApp.gameAction == Canvas.FIRE) {
                  switch (opt) {
                  case 0:
                     state = STATE_STAGE;
                     break;
                  case 1:
                     state = STATE_GAMEOVER;
                     showFrame(53);
                     break;
                  case 2:
                     live = false;
                     state = STATE_END;
                     break;
                  }
               } else if (GameApp.gameAction == Canvas.UP || GameApp.gameAction == Canvas.LEFT) {
                  // Wraps upward: from 0, (0 - 1 + 3) % 3 gives 2.
                  opt = (opt - 1 + 3) % 3;
               } else if (GameApp.gameAction == Canvas.DOWN || GameApp.gameAction == Canvas.RIGHT) {
                  opt = ++opt % 3;
               } else if (GameApp.keyCode == Canvas.KEY_STAR) {
                  toggleSound();
               }
               GameApp.clearKeys();
               GameApp.syncFrame(200L);
            }
            continue;
         case STATE_GAMEOVER:
            setText(GameScreen.strings[3], "");
            // Blinks the banner each frame until either soft key or FIRE is pressed.
            while (GameApp.keyCode != -6
                   && GameApp.keyCode != -7
                   && GameApp.gameAction != Canvas.FIRE) {
               banner.visible = ++tick % 2 == 0;
               GameApp.syncFrame(200L);
            }
            state = STATE_END;
            continue;
         case STATE_DYING:
            // Keeps animating the player until its alive flag drops, then takes a life.
            if (fighters[0].alive) {
               fighters[0].tickFrame();
               GameApp.syncFrame(200L);
               continue;
            }
            if (--lives == 0) {
               GameScreen.sounds[4].play(1);
               state = STATE_GAMEOVER;
               showFrame(53);
            } else {
               // Restarts the player, sends actor 7 back with engage(false), and resets the timer
               // and music.
               fighters[0].startStage(GameScreen.sprites[0], 0, round);
               fighters[7].engage(fighters[0], false);
               GameScreen.sounds[1].play(0);
               timer = 0;
               chasing = false;
               state = STATE_STAGE;
            }
            livesDigit.setFrame(lives);
            continue;
         case STATE_LEVELUP:
            // The banner blinks for 40 frames before the next round is set up.
            if (++tick == 40) {
               round++;
               setupLevel();
               banner.visible = false;
               state = STATE_STAGE;
            } else {
               banner.visible = tick % 2 == 0;
            }
            GameApp.syncFrame(200L);
            continue;
         case STATE_STAGE:
            // The chase timer runs only while actor 7 is hidden, and never in demo rounds.
            if (!fighters[7].visible && !Fighter.demo) {
               timer++;
               if (timer == 300) {
                  fighters[7].engage(fighters[0], true);
                  chasing = true;
                  GameScreen.sounds[2].play(0);
               }
            }
            for (int i = 0; i < fighters.length; i++) {
               // Inactive actors are skipped, except actor 7, which must still run while hidden.
               if (i != 7 && !fighters[i].alive) {
                  continue;
               }
               if (i == 0) {
                  // Player: attack checks, then input, then pushes, rewards
                  // and capture against every other actor.
                  for (int j = 1; j < fighters.length && !fighters[0].startAttack(fighters[j]); j++) {
                  }
                  for (int j = 1; j < fighters.length; j++) {
                     edge = (j == fighters.length - 1);
                     if (fighters[0].attacking) {
                        fighters[0].resolveHit(fighters[j], edge);
                     }
                  }
                  handleAction(fighters[0], GameApp.keyCode, GameApp.gameAction);
                  for (int j = 1; j < fighters.length; j++) {
                     if (fighters[0].action == 4 || fighters[0].action == 6) {
                        fighters[0].bump(fighters[j], false);
                     }
                     if (fighters[0].action == 5) {
                        fighters[0].bump(fighters[j], true);
                     }
                  }
                  for (int j = 1; j < fighters.length; j++) {
                     addScore(fighters[0].collectReward(fighters[j]));
                     if (fighters[0].tryGrab(fighters[j])) {
                        state = STATE_DYING;
                     }
                  }
                  // Leaves the actor loop so no other actor moves on the frame the player is
                  // caught.
                  if (state == STATE_DYING) {
                     break;
                  }
               } else if (i == 7) {
                  if (fighters[i].attackOpponent(fighters[0])) {
                     state = STATE_DYING;
                     break;
                  }
               } else if (i == 8) {
                  fighters[i].updateBoss(fighters);
               } else {
                  aiAction = fighters[i].chooseMove(fighters[0]);
                  if (aiAction != -1) {
                     handleAction(fighters[i], aiAction, aiAction);
                  }
                  fighters[i].tickStun();
                  if (fighters[i].carried) {
                     handleAction(fighters[i],
                                  fighters[i].facingLeft ? Canvas.LEFT : Canvas.RIGHT,
                                  fighters[i].facingLeft ? Canvas.LEFT : Canvas.RIGHT);
                     fighters[i].bump(fighters[i], false);
                     for (int j = 0; j < fighters.length; j++) {
                        if (i != j) {
                           fighters[i].grabTarget(fighters[j]);
                        }
                     }
                  }
                  if (fighters[0].carried && i == fighters[0].carrierSlot) {
                     fighters[i].bump(fighters[0], false);
                  }
               }
               // Actor 8 skips the frame tick and the gravity step.
               if (i != 8) {
                  fighters[i].tickFrame();
                  if (fighters[i].alive) {
                     fighters[i].moveVertical(lift(fighters[i], 5));
                  }
               }
               // In normal rounds any reported defeat counts for 100; in demo rounds only actor 8
               // counts, for 5000, and its defeat deactivates the other active actors.
               if (fighters[i].reportDefeat() && ((i == 8 && Fighter.demo) || !Fighter.demo)) {
                  cleared++;
                  if (i == 8 && Fighter.demo) {
                     for (int j = 1; j < fighters.length - 1; j++) {
                        if (fighters[j].alive) {
                           fighters[j].setActive(false);
                        }
                     }
                  }
                  addScore(Fighter.demo ? 5000 : 100);
               }
            }
            // The round ends after spawnTotal - 1 defeats, for example 4 of 5. Actor 7 is recalled
            // at once, and 30 frames later the 1000 bonus and level-up banner follow.
            if (cleared >= spawnTotal - 1) {
               if (fighters[7].visible && !Fighter.demo) {
                  fighters[7].engage(fighters[0], false);
                  timer = 0;
                  chasing = false;
               }
               tick++;
               if (tick == 30) {
                  addScore(1000);
                  showFrame(52);
                  state = STATE_LEVELUP;
                  GameScreen.sounds[3].play(1);
               }
            }
            flushKeys();
            GameApp.syncFrame(200L);
            // Demo rounds last 150 frames; then the music stops, a message is shown and play goes
            // to game over.
            if (Fighter.demo && ++demoTicks > 150) {
               MidiPlayer.stopCurrent();
               showMessage("\u904a\u6232\u8a66\u73a9\u5df2\u7d93\u7d50\u675f\uff0c\u60f3\u8981\u7e7c\u7e8c\u904a\u6232\uff0c\u5feb\u53bb\u4e0b\u8f09\u6b63\u5f0f\u7248\uff01( \u5728\u4e3b\u9078\u55ae\u9078\u64c7\"\u96e2\u958b\u904a\u6232\"\u5f8c\u53ef\u4ee5\u76f4\u63a5\u9023\u5230\u904a\u6232\u7db2\u7ad9\u3002)");
               state = STATE_GAMEOVER;
               showFrame(53);
            }
            continue;
         case STATE_END:
            // Drops the maps and scene; the score is recorded only when the session did not end
            // through the menu's quit entry.
            viewMap = null;
            border = null;
            stage = null;
            if (live) {
               GameScreen.sounds[0].play(0);
               HighScore.showHighScores(score, round + 1, true);
            }
            return null;
         default:
            continue;
         }
      }
   }

   private void toggleSound() {
      MidiPlayer.setMuted(!MidiPlayer.isMuted());
      // After toggling, restarts the chase track while actor 7 is chasing, otherwise the normal
      // track.
      int k = chasing ? 2 : 1;
      GameScreen.sounds[k].play(0);
   }

   private void showFrame(int frame) {
      banner.setFrame(frame);
      // Centres the banner: a width of 100 gives x (160 - 100) / 2 = 30.
      banner.setPosition((SCREEN_W - banner.width) / 2,
                        (SCREEN_H - banner.height) / 2);
      banner.visible = true;
   }

   public PlayScreen() throws IOException {
      try {
         // A failed load is ignored and the session starts with whatever entries are already held.
         SavableRecord.loadAll(0, HighScore.entries);
      } catch (IOException ioex) {
      }
      initGame();
   }
}
