/*
 * Animates, moves and resolves fights for one on-screen actor, whose behaviour is picked by kind:
 * 0 is the player, 1 to 3 are enemies that can be stunned and turned into pickups, 4 is a
 * multi-part boss and 5 is a chaser set up by engage. startStage resets an instance and places it.
 * After that a caller drives it once per tick through chooseMove or setAction, moveVertical and
 * tickFrame, and resolves contact between instances with startAttack, resolveHit, bump,
 * grabTarget, tryGrab, tickStun and collectReward. The boss runs its pose sequences through
 * updateBoss and reuses the other instances in the array as projectiles. The static demo and stage
 * flags, the three boss parts and the lookup tables are shared by all instances.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Fighter extends SpriteCursor {
   /**
    * When set, facing is fixed at startStage, collectReward scores nothing and setActive also
    * clears thrown.
    */
   public static boolean demo;
   /**
    * Stage index of the most recent startStage call; updateBoss passes it on when it restarts
    * another instance as a projectile.
    */
   public static int stage;
   /**
    * Spawn tables are read at slot-1, so slots 1 to 6 take the six spawn pairs; slot 7 never
    * reports a defeat.
    */
   public int slot;
   public int kind;
   public boolean facingLeft;
   /**
    * True while tickFrame plays the five-step jump that jumpStep counts.
    */
   private boolean jumping;
   /**
    * Queued by setAction for horizontal actions and consumed by the very next tickFrame, so each
    * request gives at most one step.
    */
   private boolean pendingMove;
   /**
    * Despite the name, marks a vertical move in progress set by moveVertical; setAction will not
    * start a jump while it is set.
    */
   private boolean falling;
   /**
    * Set when tickFrame clamps x to the screen edge or when PlayScreen.hit reports a block;
    * tickFrame clears it after acting on it, and chooseMove uses it to leave the stuck state.
    */
   public boolean bumped;
   public boolean alive;
   /**
    * Starts the eight-tick death animation in tickFrame; tryGrab returns it, so once set it keeps
    * reporting true until startStage clears it.
    */
   private boolean dead;
   public boolean attacking;
   /**
    * Second cursor on the same sheet: the thrown weapon for kind 0, or the lower half drawn under
    * the chaser for kind 5.
    */
   private SpriteCursor weapon;
   /**
    * Direction captured at startAttack, so the weapon keeps flying the same way even if facingLeft
    * changes mid-swing.
    */
   private boolean attackFacing;
   /**
    * One-shot latch for reportDefeat, reset only by startStage.
    */
   private boolean requested;
   /**
    * Enemy has been grabbed and spins for eight ticks before tickFrame turns it into a pickup.
    */
   private boolean defeated;
   /**
    * Granted by pickup frame 43; selects weapon frame 34 and doubles stun hits and boss damage.
    */
   private boolean powered;
   /**
    * Horizontal walk multiplier, 1 normally and 2 after pickup frame 44.
    */
   private int speedScale;
   /**
    * Set on a fighter that another has grabbed or pulled, and also required on the grabber by
    * grabTarget; tickFrame, setAction and bump clear it on release.
    */
   public boolean carried;
   private int introTimer;
   /**
    * Counts blink ticks up to 20; paint draws the body only on odd counts while blinking.
    */
   private int frameCounter;
   private int jumpStep;
   private int idleFrame;
   private int attackTimer;
   /**
    * Counts blocked ticks while carried; the eighth one forces a release in tickFrame.
    */
   private int pullTimer;
   private boolean entering;
   private boolean blinking;
   public int carrierSlot;
   /**
    * Toggled every 10 ticks for the chaser and every 15 ticks in chooseMove, switching between
    * aimed and random movement.
    */
   private boolean homing;
   /**
    * While set, chooseMove keeps returning aiState instead of aiming afresh.
    */
   private boolean stuck;
   private boolean stunned;
   /**
    * Stun level from 0 to 2, shown as frame 35 plus this value; each 15 ticks in tickStun takes
    * one off.
    */
   private int hitsLeft;
   /**
    * Set when repeated hits push hitsLeft to 2; a stunned, dying enemy can be bumped, and
    * startAttack and resolveHit skip it.
    */
   public boolean dying;
   /**
    * Rotation index 0 to 3, used for the spin frames 10 to 13 and the bump frames 37 to 40.
    */
   private int facingIndex;
   /**
    * Marks an instance launched by the boss; tickFrame deactivates it when it lands on row 136
    * after a bump.
    */
   private boolean thrown;
   /**
    * Direction code repeated while stuck; it alternates between 2 and 5 each time chooseMove gets
    * stuck.
    */
   private int aiState;
   private int lastY;
   private int tick;
   private int waitTimer;
   private int flashTimer;
   private int deathTimer;
   private int deathAnim;
   private int randomRoll;
   /**
    * Set once the fighter has become a pickup, and required by collectReward, so an enemy that was
    * only killed cannot be collected.
    */
   private boolean finished;
   /**
    * Cumulative thresholds for the pickup roll of 0 to 3: roll 0 gives drop 0, roll 1 gives drop
    * 1, and rolls 2 and 3 give drop 2, so drop 2 comes up half the time.
    */
   private static int[] dropWeights = new int[]{1, 2, 4};
   /**
    * Boss phase 0 to 2; it selects the health, action weights, projectile kind, throw ranges, the
    * part-2 sprite and spawnPoints row (phase+1)*5-1, which is row 4, 9 or 14.
    */
   private int phase;
   /**
    * Pose currently applied, kept so that setPose can undo its body offset before applying the
    * next one.
    */
   private int pose;
   /**
    * Boss sub-sprites. Index 2 is drawn behind the body and 0 and 1 in front; setPose positions
    * all three from poseOffsets.
    */
   private static SpriteCursor[] parts;
   /**
    * One row per boss action, listing the pose shown on each updateBoss tick; the row length sets
    * how long the action lasts.
    */
   private static int[][] attackSequences;
   /**
    * Per pose: body offset in [0..1], part 0 in [2..3], part 1 in [4..5], and part 2 in one pair
    * per phase at [6..11].
    */
   private static int[][] poseOffsets;
   /**
    * Per pose: body frame, part 0 frame, part 1 frame, then one part-2 frame for each of the three
    * phases.
    */
   private static int[][] poseFrames;
   /**
    * Rows 4, 9 and 14 hold the boss path points for phases 0 to 2; rows are otherwise taken as
    * stageIndex % 15 and give x,y pairs for slots 1 to 6.
    */
   private static int[][] spawnPoints;
   private int pathIndex;
   /**
    * Per-tick displacement of a thrown projectile; updateBoss subtracts it, so it points from the
    * landing spot back to the start.
    */
   private int velX;
   private int velY;
   /**
    * Min and max pairs for a projectile's landing x; yRange holds four such pairs for landing y.
    */
   private static int[] xRange;
   private static int[] yRange;
   /**
    * Per phase and boss path point, an (xRange pair, yRange pair) index couple picking where
    * projectiles land.
    */
   private static int[][] attackTypes;
   /**
    * Per phase, cumulative upper bounds for a 0 to 9 roll. For phase 0 {4,7,10,10}, rolls 0-3 give
    * action 0, 4-6 give action 1 and 7-9 give action 2, so action 3 only comes up in phase 2, on a
    * roll of 9.
    */
   private static int[][] actionThresholds;
   private static int[] healths;
   private int health;
   /**
    * Index into the current attackSequences row; it reaching the row length ends the action.
    */
   private int step;
   private int throwsLeft;
   private static int[] projectileTypes;
   /**
    * For the boss, the attackSequences row being played; for other kinds, the movement code last
    * given to setAction.
    */
   public int action;
   /**
    * Pool for random movement in chooseMove: code 2 and code 5 each appear four times, 1 and 8
    * once each.
    */
   private static int[] aiChoices;

   public Fighter(SpriteSheet sheet, int slot) {
      super(sheet);
      // The weapon cursor lives as long as the fighter and is only hidden and shown again, never
      // rebuilt.
      this.weapon = new SpriteCursor(sheet);
      // parts is static and every construction replaces it with empty slots. startStage with kind
      // 4 must run after the last Fighter is built, before setPose or paint touch it.
      parts = new SpriteCursor[3];
      this.slot = slot;
   }

   /**
    * Resets every per-stage flag and places the fighter according to kind; a fighter that is still
    * alive keeps its power and speed pickups.
    */
   public final void startStage(SpriteSheet sheet, int kind, int stageIndex) {
      this.setSpriteSet(sheet);
      this.kind = kind;
      stage = stageIndex;
      if (demo) {
         this.facingLeft = true;
      } else {
         // A coin flip either keeps the facing left from the previous stage or flips it.
         this.facingLeft = GameApp.randomInt(0, 2) == 0 ? this.facingLeft : !this.facingLeft;
      }

      switch (this.kind) {
         case 0:
            if (demo) {
               this.facingLeft = false;
            }

            this.entering = true;
            this.introTimer = 0;
            this.frameCounter = 1;
            this.setFrame(31);
            // Row 136 is where a released carried fighter drops and where thrown projectiles are
            // retired.
            this.setPosition(demo ? 32 : 68, 136);
            this.setMargins(-4, -12, -4, 0);
            break;
         case 1:
            this.setFrame(this.facingLeft ? 4 : 9);
            // Slot 7 and demo instances keep their current position; for example slot 2 on stage 3
            // reads spawnPoints[3][2] and [3][3], giving (48, 64).
            if (!demo && this.slot < 7) {
               this.setPosition(spawnPoints[stageIndex % 15][(this.slot - 1) * 2], spawnPoints[stageIndex % 15][(this.slot - 1) * 2 + 1]);
            }

            this.setMargins(-2, -12, -2, 0);
            break;
         case 2:
            this.setFrame(this.facingLeft ? 4 : 9);
            if (!demo && this.slot < 7) {
               this.setPosition(spawnPoints[stageIndex % 15][(this.slot - 1) * 2], spawnPoints[stageIndex % 15][(this.slot - 1) * 2 + 1]);
            }

            this.setMargins(-2, -12, -2, 0);
            break;
         case 3:
            this.setFrame(this.facingLeft ? 4 : 9);
            if (!demo && this.slot < 7) {
               this.setPosition(spawnPoints[stageIndex % 15][(this.slot - 1) * 2], spawnPoints[stageIndex % 15][(this.slot - 1) * 2 + 1]);
            }

            this.setMargins(-2, -12, -2, 0);
            break;
         case 4:
            // Only the parts are created here; updateBoss(fighters, phase) places the boss and
            // must run before setPose or paint use these parts.
            for(int part = 0; part < 3; ++part) {
               parts[part] = new SpriteCursor(sheet);
            }

            this.setMargins(12, 8, 0, 8);
      }

      this.weapon.visible = false;
      // A fighter that is still alive keeps powered and speedScale from the previous stage.
      if (!this.alive) {
         this.powered = false;
         this.speedScale = 1;
      }

      this.setActive(true);
      this.tick = 0;
      this.finished = false;
      this.thrown = false;
      this.dead = false;
      this.defeated = false;
      this.carried = false;
      this.dying = false;
      this.stunned = false;
      this.stuck = false;
      this.homing = false;
      this.requested = false;
      this.attacking = false;
      this.bumped = false;
      this.falling = false;
      this.pendingMove = false;
      this.jumping = false;
      // Starting at 2 means the first stuck turn in chooseMove switches to 5.
      this.aiState = 2;
      this.action = 0;
   }

   public final void setActive(boolean active) {
      if (demo) {
         this.thrown = false;
      }

      this.alive = active;
      this.visible = active;
   }

   /**
    * Turns this instance into the kind 5 chaser at (64, 16), blinking, with the weapon cursor
    * drawn below it; show false just hides both sprites.
    */
   public final void engage(Fighter target, boolean show) throws IOException {
      if (show) {
         this.kind = 5;
         this.setMargins(0, 0, 0, 16);
         // Frames 46/47 face left and 49/50 face right; the weapon frame alternates by tick
         // parity, so it animates every tick.
         this.setFrame(this.x > target.x ? 46 : 49);
         this.weapon.setFrame((this.x > target.x ? 47 : 50) + this.tick % 2);
         this.setPosition(64, 16);
         this.weapon.setPosition(this.x, this.y + this.height);
         this.blinking = true;
         this.frameCounter = 0;
      }

      this.visible = show;
      this.weapon.visible = show;
   }

   /**
    * Runs one chaser tick and returns whether the target is dead, which also covers a death set
    * elsewhere.
    */
   public final boolean attackOpponent(Fighter target) {
      if (this.visible && this.kind == 5) {
         if (this.blinking) {
            ++this.frameCounter;
            if (this.frameCounter != 20) {
               return false;
            }

            this.blinking = false;
            // Setting tick to 9 makes the next increment reach 10, so homing flips on the first
            // active tick.
            this.tick = 9;
         }

         if (!this.blinking) {
            ++this.tick;
            if (this.tick % 10 == 0) {
               this.homing = !this.homing;
            }

            this.setFrame(this.x > target.x ? 46 : 49);
            this.weapon.setFrame((this.x > target.x ? 47 : 50) + this.tick % 2);
            if (this.homing) {
               // When homing, the chaser closes 4 px per axis each tick; otherwise it drifts 0 or
               // 1 px per axis toward the target.
               this.move(this.x > target.x ? -4 : 4, this.y > target.y ? -4 : 4);
            } else {
               this.move(this.x > target.x ? -GameApp.randomInt(0, 2) : GameApp.randomInt(0, 2), this.y > target.y ? -GameApp.randomInt(0, 2) : GameApp.randomInt(0, 2));
            }

            this.weapon.setPosition(this.x, this.y + this.height);
            // The target is immune while entering, blinking or carried.
            if (target.alive && !target.entering && !target.blinking && !target.carried && this.overlaps(target)) {
               target.dead = true;
               target.deathTimer = 0;
            }
         }

         return target.dead;
      } else {
         return false;
      }
   }

   /**
    * Starts a boss phase at path point 0, playing action 1 from step 1; the nested call then shows
    * pose 1 at once.
    */
   public final void updateBoss(Fighter[] fighters, int bossPhase) throws IOException {
      this.phase = bossPhase;
      this.health = healths[bossPhase];
      this.pathIndex = 0;
      this.setPosition(spawnPoints[(bossPhase + 1) * 5 - 1][this.pathIndex * 2], spawnPoints[(bossPhase + 1) * 5 - 1][this.pathIndex * 2 + 1]);
      this.action = 1;
      this.step = 1;
      this.updateBoss(fighters);
   }

   /**
    * Each call shows one pose and moves on one step; the call on which step equals the row length
    * shows nothing and instead picks the next action, so each action takes one extra tick.
    */
   public final void updateBoss(Fighter[] fighters) throws IOException {
      if (this.alive) {
         // Zero health switches to action 4 once, and alive is cleared after that row's six poses
         // have played.
         if (this.health <= 0 && !this.dead) {
            this.dead = true;
            this.action = 4;
            this.step = 0;
         }

         if (this.step == attackSequences[this.action].length) {
            if (!this.dead) {
               // weighted pick of the next action for the current phase
               this.action = GameApp.randomInt(0, 10);

               int next;
               // Example for phase 1 {3,6,10,10}: a roll of 5 fails 5 >= 6 at index 1, so action 1
               // is next.
               for(next = 0; this.action >= actionThresholds[this.phase][next]; ++next) {
               }

               this.action = next;
            } else {
               this.alive = false;
            }

            this.step = 0;
         } else {
            switch (this.action) {
               case 1:
                  if (this.step == 6) {
                     // On step 6 the boss jumps to a neighbouring path point; adding pointCount-1
                     // and taking the modulus steps back by one. With 3 points, index 0 goes to 2
                     // or to 1.
                     int pointCount = spawnPoints[(this.phase + 1) * 5 - 1].length / 2;
                     if (GameApp.randomInt(0, 2) == 0) {
                        this.pathIndex += pointCount - 1;
                     } else {
                        ++this.pathIndex;
                     }

                     this.pathIndex %= pointCount;
                     this.setPosition(spawnPoints[(this.phase + 1) * 5 - 1][this.pathIndex * 2], spawnPoints[(this.phase + 1) * 5 - 1][this.pathIndex * 2 + 1]);
                  }
                  break;
               case 2:
                  if (this.step >= 3) {
                     if (this.step == 3) {
                        // A roll of 0 to 2 followed by the decrement-then-check below gives one to
                        // three projectiles.
                        this.throwsLeft = GameApp.randomInt(0, 3);

                        for(int index = 1; index < 8; ++index) {
                           // Only instances that are neither alive nor visible are reused, which
                           // leaves standing enemies and uncollected pickups alone.
                           if (!fighters[index].alive && !fighters[index].visible) {
                              // startStage may throw IOException from loading the sprite, and it
                              // makes the instance visible and alive; alive is cleared again below
                              // so the projectile cannot act in flight.
                              fighters[index].startStage(GameScreen.loadSprite(projectileTypes[this.phase], null), projectileTypes[this.phase], stage);
                              fighters[index].setPosition(this.x, this.y);
                              // Speed is one sixth of the distance to a random landing spot. The
                              // moves on steps 3 to 8 are six moves, so the projectile ends close
                              // to that spot, short by what the division drops.
                              fighters[index].velX = (fighters[index].x - GameApp.randomInt(xRange[attackTypes[this.phase][this.pathIndex * 2] * 2], xRange[attackTypes[this.phase][this.pathIndex * 2] * 2 + 1])) / 6;
                              fighters[index].velY = (fighters[index].y - GameApp.randomInt(yRange[attackTypes[this.phase][this.pathIndex * 2 + 1] * 2], yRange[attackTypes[this.phase][this.pathIndex * 2 + 1] * 2 + 1])) / 6;
                              fighters[index].alive = false;
                              fighters[index].thrown = true;
                              --this.throwsLeft;
                              if (this.throwsLeft < 0) {
                                 break;
                              }
                           }
                        }
                     }

                     for(int index = 1; index < 8; ++index) {
                        // Reused instances that are in flight: not alive, visible, and marked
                        // thrown.
                        if (!fighters[index].alive && fighters[index].visible && fighters[index].thrown) {
                           fighters[index].move(-fighters[index].velX, -fighters[index].velY);
                           switch (fighters[index].kind) {
                              case 1:
                                 fighters[index].facingIndex = (fighters[index].facingIndex + 4 - 1) % 4;
                                 fighters[index].setFrame(10 + fighters[index].facingIndex);
                                 break;
                              case 2:
                                 fighters[index].facingIndex = (fighters[index].facingIndex + 4 - 1) % 4;
                                 fighters[index].setFrame(10 + fighters[index].facingIndex);
                                 break;
                              case 3:
                                 fighters[index].facingIndex = (fighters[index].facingIndex + 4 - 1) % 4;
                                 fighters[index].setFrame(10 + fighters[index].facingIndex);
                           }

                           if (this.step == 8) {
                              // Step 8 is the last step of action 2, so after the sixth move the
                              // projectile becomes an ordinary live enemy.
                              fighters[index].alive = true;
                           }
                        }
                     }
                  }
            }

            this.setPose(attackSequences[this.action][this.step]);
            ++this.step;
         }
      }

   }

   /**
    * Body offsets are relative to a fixed anchor: undoing the old pose before applying the new one
    * keeps x,y from drifting across pose changes.
    */
   private void setPose(int newPose) {
      this.move(-poseOffsets[this.pose][0], -poseOffsets[this.pose][1]);
      this.pose = newPose;
      this.setFrame(poseFrames[this.pose][0]);
      this.move(poseOffsets[this.pose][0], poseOffsets[this.pose][1]);
      parts[0].setFrame(poseFrames[this.pose][1]);
      parts[0].setPosition(this.x + poseOffsets[this.pose][2], this.y + poseOffsets[this.pose][3]);
      parts[1].setFrame(poseFrames[this.pose][2]);
      parts[1].setPosition(this.x + poseOffsets[this.pose][4], this.y + poseOffsets[this.pose][5]);
      parts[2].setFrame(poseFrames[this.pose][3 + this.phase]);
      // With phase p, part 2 reads offset index (3+p)*2; phase 1 uses offsets 8 and 9 and frame
      // column 4.
      parts[2].setPosition(this.x + poseOffsets[this.pose][(3 + this.phase) * 2], this.y + poseOffsets[this.pose][(3 + this.phase) * 2 + 1]);
   }

   /**
    * Kills this fighter if it touches an active enemy that is neither stunned nor defeated;
    * entering, blinking and carried fighters are immune.
    */
   public final boolean tryGrab(Fighter other) {
      if (this.alive && !this.entering && !this.blinking && !this.carried && other.alive && !other.stunned && !other.defeated && this.overlaps(other)) {
         this.dead = true;
         this.deathTimer = 0;
      }

      return this.dead;
   }

   /**
    * Collects a pickup on overlap and returns its score. Frame 43 grants power, 44 double speed,
    * 45 scores 200, and demo mode scores nothing.
    */
   public final int collectReward(Fighter item) {
      if (this.alive && !item.alive && item.visible && item.finished && this.overlaps(item)) {
         item.setActive(false);
         item.finished = false;
         switch (item.currentFrame() - 43) {
            case 0:
               this.powered = true;
               return demo ? 0 : 100;
            case 1:
               this.speedScale = 2;
               return demo ? 0 : 100;
            case 2:
               return demo ? 0 : 200;
            default:
               return 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * Needs this fighter to be carried; what happens then depends on the target's kind.
    */
   public final void grabTarget(Fighter target) {
      if (this.carried && target.alive && !target.dead && this.overlaps(target)) {
         switch (target.kind) {
            case 0:
               // A kind 0 target that is already carried is left alone, and one still entering
               // cannot be picked up.
               if (!target.carried) {
                  if (target.entering) {
                     return;
                  }

                  target.setPosition(this.x, this.y);
                  target.facingLeft = this.facingLeft;
                  target.carried = true;
                  target.pullTimer = 0;
                  target.action = 0;
                  target.carrierSlot = this.slot;
                  return;
               }
               break;
            case 1:
            case 2:
            case 3:
               // Defeating an enemy starts its spin in tickFrame. If it was stunned, flashTimer 14
               // and hitsLeft 0 make tickStun reach 15 and go below zero at once, restoring its
               // own sprite set before the spin.
               if (target.defeated) {
                  return;
               }

               target.facingLeft = !this.facingLeft;
               target.defeated = true;
               target.deathAnim = 0;
               if (target.stunned) {
                  target.flashTimer = 14;
                  target.hitsLeft = 0;
                  target.tickStun();
                  return;
               }
               break;
            case 4:
               // Touching the boss costs this fighter its life and takes 10 from the boss's
               // health.
               this.carried = false;
               this.dead = true;
               this.deathTimer = 0;
               target.health -= 10;
         }
      }

   }

   /**
    * Returns true only once for each stage after this fighter stops being alive. In demo mode a
    * kind 4 instance instead reports !alive on every call.
    */
   public final boolean reportDefeat() {
      if (demo && this.kind == 4) {
         if (!this.alive) {
            return true;
         } else {
            return false;
         }
      } else if (this.slot == 7) {
         return false;
      } else {
         if (!this.alive && !this.requested) {
            this.requested = true;
            return this.requested;
         } else {
            return false;
         }
      }
   }

   public final void bump(Fighter other, boolean pull) {
      // Applies to a stunned, dying enemy that overlaps, or to any carried fighter; a carried kind
      // 0 does not even need to overlap.
      if (other.alive && other.dying && !other.defeated && this.overlaps(other) || other.carried && (other.kind == 0 || this.overlaps(other))) {
         if (!pull) {
            // A push lands only if the other fighter is less than 16 px ahead in the facing
            // direction, or if it is carried.
            if (this.facingLeft && this.x > other.x && this.x - other.x < 16 || !this.facingLeft && other.x > this.x && other.x - this.x < 16 || other.carried) {
               if (other.kind != 0) {
                  other.facingIndex = (other.facingIndex + 4 + (this.facingLeft ? -1 : 1)) % 4;
                  other.setFrame(37 + other.facingIndex);
                  // Each push rotates the enemy's frame one quarter turn; PlayScreen.hit decides
                  // whether it is blocked, and only an unblocked enemy slides 4 px.
                  other.bumped = PlayScreen.hit(other, this.facingLeft, 2);
                  other.move(!other.bumped ? (this.facingLeft ? -4 : 4) : 0, 0);
               } else {
                  other.setFrame((this.facingLeft ? 13 : 21) + other.idleFrame++ % 4);
               }

               // A carried enemy is pushed a second time in the same call. A carried kind 0 is
               // kept on this fighter's position and jumps free once this fighter is inactive or
               // dead.
               if (other.carried) {
                  if (other.kind != 0) {
                     other.bumped = PlayScreen.hit(other, this.facingLeft, 2);
                     other.move(!other.bumped ? (this.facingLeft ? -4 : 4) : 0, 0);
                  } else {
                     other.setPosition(this.x, this.y);
                     if (!this.alive || this.dead) {
                        other.falling = false;
                        other.jumping = false;
                        other.setAction(2);
                     }
                  }
               }
            }
         } else {
            // Pull mode attaches the other fighter facing the same way and resets this fighter's
            // action to idle.
            other.facingLeft = this.facingLeft;
            other.carried = true;
            other.pullTimer = 0;
            this.action = 0;
         }
      }

   }

   /**
    * Counts 15-tick periods of stun while not carried; hitsLeft 1 lasts 30 ticks, then the enemy
    * gets its own sprite set back.
    */
   public final void tickStun() {
      if (this.stunned && !this.carried && this.alive) {
         ++this.flashTimer;
         if (this.flashTimer == 15) {
            --this.hitsLeft;
            if (this.hitsLeft < 0) {
               switch (this.kind) {
                  case 1:
                     this.setSpriteSet(GameScreen.sprites[1]);
                     break;
                  case 2:
                     this.setSpriteSet(GameScreen.sprites[2]);
                     break;
                  case 3:
                     this.setSpriteSet(GameScreen.sprites[3]);
               }

               this.stunned = false;
            } else {
               this.dying = false;
               // Each period removes one hit, so the fighter is no longer dying and shows the
               // lower stun frame.
               this.setFrame(35 + this.hitsLeft);
            }

            this.flashTimer = 0;
         }
      }

   }

   /**
    * Reach is 0 to 55 px ahead; the vertical test requires the target's span to cover at least 16
    * px at and below this fighter's top.
    */
   public final boolean startAttack(Fighter target) {
      // target must be vertically aligned and within reach in the facing direction
      if (!this.entering && !this.carried && !this.attacking && !this.jumping && target.y - 16 <= this.y && target.y + target.height >= this.y + 16 && (this.facingLeft && this.x - target.x < 56 && this.x - target.x >= 0 || !this.facingLeft && target.x - this.x < 56 && target.x - this.x >= 0) && target.alive && !target.dead && !target.dying && !target.defeated) {
         switch (this.kind) {
            case 0:
               this.setFrame(this.facingLeft ? 17 : 25);
               this.weapon.setFrame(this.powered ? 34 : 33);
               // Kind 0 puts the weapon 12 px inside its own facing edge, centred vertically; the
               // swing starts from there.
               this.weapon.setPosition(this.x + (this.facingLeft ? -this.weapon.width + 4 + 8 : this.width - 4 - 8), this.y + (this.height - this.weapon.height) / 2);
               break;
            case 1:
               this.setFrame(this.facingLeft ? 17 : 25);
               break;
            case 2:
               this.setFrame(this.facingLeft ? 17 : 25);
               break;
            case 3:
               this.setFrame(this.facingLeft ? 17 : 25);
         }

         this.attacking = true;
         this.weapon.visible = true;
         this.attackFacing = this.facingLeft;
         this.attackTimer = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * On contact a hit ends the swing. Otherwise, with swinging set, the weapon flight moves on one
    * tick.
    */
   public final void resolveHit(Fighter target, boolean swinging) {
      if (target.alive && !target.dead && !target.dying && !target.defeated && this.weapon.overlaps(target)) {
         this.attacking = false;
         this.setFrame(this.facingLeft ? 13 : 21);
         this.weapon.visible = false;
         if (target.kind != 4) {
            if (!target.stunned) {
               target.stunned = true;
               // A first hit stuns at level 0, or level 1 if powered; the sprite borrowing is
               // explained below.
               target.hitsLeft = this.powered ? 1 : 0;
               // The stunned target borrows the attacker's sprite set so that frames 35-37 come
               // from it. tickStun restores the per-kind set.
               target.setSpriteSet(this.spriteSet);
            } else {
               // Further hits add 1, or 2 if powered, capped at 2, which marks the enemy as dying;
               // for example 1 + 2 = 3 is capped to 2.
               target.hitsLeft += this.powered ? 2 : 1;
               if (target.hitsLeft >= 2) {
                  target.hitsLeft = 2;
                  target.dying = true;
               }
            }

            target.setFrame(35 + target.hitsLeft);
            target.flashTimer = 0;
         } else {
            // The boss is never stunned and just loses 1 health, or 2 if powered.
            target.health -= this.powered ? 2 : 1;
         }
      } else if (swinging) {
         ++this.attackTimer;
         if (this.attackTimer == 9) {
            this.attacking = false;
            this.weapon.visible = false;
            return;
         }

         if (this.attackTimer == 1) {
            this.setFrame(this.facingLeft ? 13 : 21);
         }

         // Ticks 1 to 5 move the weapon 8 px outward, 40 px in all; ticks 6 to 8 move it a further
         // 3, 2 and 1 px outward and the same amounts down, and tick 9 ends the swing.
         this.weapon.move(this.attackTimer < 6 ? (this.attackFacing ? -8 : 8) : (this.attackFacing ? -(9 - this.attackTimer) : 9 - this.attackTimer), this.attackTimer < 6 ? 0 : 9 - this.attackTimer);
      }

   }

   /**
    * Returns a movement code for an enemy, or -1 if it is stunned, defeated or inactive.
    */
   public final int chooseMove(Fighter target) {
      if (!this.stunned && !this.defeated && this.alive) {
         ++this.tick;
         if (this.tick % 15 == 0) {
            this.homing = !this.homing;
         }

         if (this.homing) {
            if (!this.stuck) {
               // In homing mode there is a 1 in 10 chance of going straight for the target's side,
               // 2 if the target is left and 5 if right.
               if (GameApp.randomInt(0, aiChoices.length) == 0) {
                  return this.x > target.x ? 2 : 5;
               } else if (this.y > target.y) {
                  return 1;
               } else if (this.y < target.y) {
                  this.stuck = true;
                  this.waitTimer = 0;
                  this.lastY = this.y;
                  this.aiState = this.aiState == 2 ? 5 : 2;
                  return this.aiState;
               } else {
                  return this.x > target.x ? 2 : 5;
               }
            } else {
               ++this.waitTimer;
               if (this.waitTimer % 15 == 0 || this.y != this.lastY) {
                  this.stuck = false;
               }

               if (this.bumped) {
                  this.stuck = false;
               }

               return this.aiState;
            }
         } else {
            return aiChoices[GameApp.randomInt(0, aiChoices.length)];
         }
      } else {
         return -1;
      }
   }

   /**
    * Codes 1 to 3 start a jump, 1 and 4 step left, 3 and 6 step right and 0 is idle; code 1 both
    * jumps and steps left.
    */
   public final void setAction(int newAction) {
      this.action = newAction;
      if ((this.action == 1 || this.action == 2 || this.action == 3) && !this.jumping && !this.falling) {
         this.jumping = true;
         this.jumpStep = 0;
         // Jumping releases a carried kind 0 and starts its 20-tick blink.
         if (this.kind == 0 && this.carried) {
            this.blinking = true;
            this.frameCounter = 0;
            this.carried = false;
         }
      }

      // A carried kind 0 ignores the step and facing changes from the action.
      if (this.kind != 0 || !this.carried) {
         if (this.action == 1 || this.action == 4) {
            this.facingLeft = true;
            this.pendingMove = true;
         }

         if (this.action == 3 || this.action == 6) {
            this.facingLeft = false;
            this.pendingMove = true;
         }

         if (this.action == 0 && !this.jumping && !this.falling) {
            this.idleFrame = 0;
            switch (this.kind) {
               case 0:
                  this.setFrame(this.facingLeft ? 13 : 21);
                  break;
               case 1:
                  this.setFrame(this.facingLeft ? 0 : 5);
                  break;
               case 2:
                  this.setFrame(this.facingLeft ? 0 : 4);
                  break;
               case 3:
                  this.setFrame(this.facingLeft ? 0 : 5);
            }
         }

      }
   }

   /**
    * Moves the fighter vertically unless it is jumping, dead or inactive; dy 0 only restores the
    * standing frame after a vertical move.
    */
   public final void moveVertical(int dy) {
      if (!this.dead && this.alive) {
         if (!this.jumping) {
            if (dy != 0) {
               this.move(0, dy);
               if (!this.falling) {
                  switch (this.kind) {
                     case 0:
                        this.setFrame(this.facingLeft ? 18 : 26);
                        break;
                     case 1:
                        if (!this.stunned) {
                           this.setFrame(this.facingLeft ? 4 : 9);
                        }
                        break;
                     case 2:
                        if (!this.stunned) {
                           this.setFrame(this.facingLeft ? 4 : 9);
                        }
                        break;
                     case 3:
                        if (!this.stunned) {
                           this.setFrame(this.facingLeft ? 4 : 9);
                        }
                  }

                  // falling marks a vertical move in progress, so the moving frame is set once and
                  // the standing frame is restored only when dy returns to 0.
                  this.falling = true;
               }
            } else {
               if (!this.falling) {
                  return;
               }

               switch (this.kind) {
                  case 0:
                     this.setFrame(this.facingLeft ? 13 : 21);
                     break;
                  case 1:
                     if (!this.stunned) {
                        this.setFrame(this.facingLeft ? 0 : 5);
                     }
                     break;
                  case 2:
                     if (!this.stunned) {
                        this.setFrame(this.facingLeft ? 0 : 4);
                     }
                     break;
                  case 3:
                     if (!this.stunned) {
                        this.setFrame(this.facingLeft ? 0 : 5);
                     }
               }

               this.falling = false;
            }

         }
      }
   }

   /**
    * The order matters: the intro, the defeated spin and the death animation each return early, so
    * only a fighter in none of these walks, jumps, gets clamped and has its bump handled.
    */
   public final void tickFrame() {
      if (this.alive) {
         if (this.kind == 0 && this.entering) {
            ++this.introTimer;
            // The intro flickers between frames 31 and 32 for 10 ticks, then blinking begins.
            if (this.introTimer == 10) {
               this.entering = false;
               this.blinking = true;
               this.setFrame(this.facingLeft ? 13 : 21);
            } else {
               this.setFrame(31 + this.introTimer % 2);
            }
         } else {
            if (this.kind == 0 && this.blinking) {
               ++this.frameCounter;
               if (this.frameCounter == 20) {
                  this.blinking = false;
               }
            }

            if (this.defeated) {
               if (this.deathAnim == 8) {
                  // turn into a random pickup, weighted by dropWeights
                  this.setSpriteSet(GameScreen.sprites[0]);
                  this.randomRoll = GameApp.randomInt(0, 4);

                  int drop;
                  for(drop = 0; this.randomRoll >= dropWeights[drop]; ++drop) {
                  }

                  this.setFrame(43 + drop);
                  // Recentres the sprite in a 24 px box; a 16 px wide sprite moves 4 px right.
                  this.move((24 - this.width) / 2, (24 - this.height) / 2);
                  this.setMargins(0, 0, 0, 0);
                  this.defeated = false;
                  this.alive = false;
                  this.thrown = false;
                  this.finished = true;
                  return;
               }

               switch (this.kind) {
                  case 1:
                     this.facingIndex = this.facingIndex + 4 + (this.facingLeft ? -1 : 1);
                     this.facingIndex %= 4;
                     this.setFrame(10 + this.facingIndex);
                     break;
                  case 2:
                     this.facingIndex = this.facingIndex + 4 + (this.facingLeft ? -1 : 1);
                     this.facingIndex %= 4;
                     this.setFrame(10 + this.facingIndex);
                     break;
                  case 3:
                     this.facingIndex = this.facingIndex + 4 + (this.facingLeft ? -1 : 1);
                     this.facingIndex %= 4;
                     this.setFrame(10 + this.facingIndex);
               }

               ++this.deathAnim;
               return;
            } else if (this.dead && this.alive) {
               // The death animation takes deathTimer 0 to 7, eight ticks, and the fighter is
               // deactivated on the ninth.
               if (this.deathTimer == 8) {
                  this.setActive(false);
                  return;
               }

               switch (this.kind) {
                  case 0:
                     if (this.deathTimer == 0) {
                        // Kind 0 shows its death 16 px higher.
                        this.move(0, -16);
                     }

                     this.setFrame(29 + this.deathTimer % 2);
                     break;
                  case 1:
                  case 2:
                  case 3:
                     this.setFrame(41 + this.deathTimer % 2);
                     if (this.deathTimer == 0) {
                        this.move((24 - this.width) / 2, (24 - this.height) / 2);
                     }
               }

               ++this.deathTimer;
               return;
            }

            // The jump rises 16 px on steps 0 and 1 and holds still on steps 2 to 4; this method
            // moves it no lower.
            if (this.jumping) {
               switch (this.kind) {
                  case 0:
                     switch (this.jumpStep) {
                        case 0:
                           this.setFrame(this.facingLeft ? 18 : 26);
                           this.move(0, -16);
                           break;
                        case 1:
                           this.setFrame(this.facingLeft ? 18 : 26);
                           this.move(0, -16);
                           break;
                        case 2:
                           this.setFrame((this.facingLeft ? 18 : 26) + 1);
                           this.move(0, 0);
                           break;
                        case 3:
                           this.setFrame((this.facingLeft ? 18 : 26) + 2);
                           this.move(0, 0);
                           break;
                        case 4:
                           this.setFrame(this.facingLeft ? 18 : 26);
                           this.move(0, 0);
                           this.jumping = false;
                     }
                     break;
                  case 1:
                  case 2:
                  case 3:
                     switch (this.jumpStep) {
                        case 0:
                        case 1:
                           this.move(0, -16);
                           break;
                        case 2:
                        case 3:
                        case 4:
                           this.move(0, 0);
                           if (this.jumpStep == 4) {
                              this.jumping = false;
                           }
                     }
               }

               // The horizontal jump step is 8 px and only applies on a tick that has a queued
               // move.
               this.move(this.pendingMove && !this.bumped ? (this.facingLeft ? -8 : 8) : 0, 0);
               ++this.jumpStep;
               this.pendingMove = false;
            } else if (this.pendingMove) {
               switch (this.kind) {
                  case 0:
                     if (!this.stunned) {
                        this.setFrame((this.facingLeft ? 13 : 21) + this.idleFrame++ % 4);
                     }
                     break;
                  case 1:
                     if (!this.stunned) {
                        this.setFrame((this.facingLeft ? 0 : 5) + this.idleFrame++ % 4);
                     }
                     break;
                  case 2:
                     if (!this.stunned) {
                        this.setFrame((this.facingLeft ? 0 : 5) + this.idleFrame++ % 4);
                     }
                     break;
                  case 3:
                     if (!this.stunned) {
                        this.setFrame((this.facingLeft ? 0 : 5) + this.idleFrame++ % 4);
                     }
               }

               // The step is 4 px toward the facing side, doubled after the speed pickup.
               this.move((!this.bumped ? (this.facingLeft ? -4 : 4) : 0) * this.speedScale, 0);
               this.pendingMove = false;
            }

            // x is kept between -4 and 140 and y + height at or above 160; reaching a side counts
            // as a bump.
            if (this.x < -4) {
               this.move(-4 - this.x, 0);
               this.bumped = true;
            } else if (this.x > 140) {
               this.move(140 - this.x, 0);
               this.bumped = true;
            }

            if (this.y + this.height > 160) {
               this.move(0, 160 - (this.y + this.height));
            }

            if (this.bumped) {
               if (this.carried) {
                  // The ++pullTimer runs only while y is not 136. A carried fighter is let go on
                  // reaching row 136 or on its 8th blocked tick; otherwise it turns around. A
                  // released player jumps (action 2), and any other kind dies.
                  if (this.y == 136 || ++this.pullTimer == 8) {
                     if (this.kind == 0) {
                        this.falling = false;
                        this.jumping = false;
                        this.setAction(2);
                     } else {
                        this.dead = true;
                        this.deathTimer = 0;
                     }

                     this.carried = false;
                  } else {
                     this.facingLeft = !this.facingLeft;
                  }
               }

               // A thrown projectile that hits a side while on row 136 leaves play without
               // becoming a pickup.
               if (this.thrown && this.y == 136 && !this.dead) {
                  this.setActive(false);
               }

               this.bumped = false;
            }

         }
      }
   }

   /**
    * Drawing order is boss part 2, then body, then parts 0 and 1, then the weapon.
    */
   public final void paint(Graphics g) {
      if (this.kind == 4) {
         parts[2].paint(g);
      }

      // blink for the 20 ticks after the intro or engage
      if (!this.blinking || this.blinking && this.frameCounter % 2 == 1) {
         super.paint(g);
      }

      if (this.kind == 4) {
         parts[0].paint(g);
         parts[1].paint(g);
      }

      // The chaser's weapon sprite blinks with the body; for other kinds it is drawn only during
      // an attack.
      if (this.attacking && this.weapon.visible || this.kind == 5 && (!this.blinking || this.blinking && this.frameCounter % 2 == 1)) {
         this.weapon.paint(g);
      }

   }

   static {
      // Row 2, action 2, holds pose 5 for steps 2 to 8, which covers the throw and the projectile
      // flight.
      attackSequences = new int[][]{{0, 0, 0, 0, 0, 0}, {0, 1, 0, 2, 2, 2, 2, 2, 0, 1}, {0, 1, 5, 5, 5, 5, 5, 5, 5}, {0, 6, 7, 7, 7}, {0, 3, 3, 3, 3, 4}};
      poseOffsets = new int[][]{{0, 0, -11, 19, -4, 29, -13, -2, -13, -3, -13, -3}, {0, 2, -8, 19, -4, 28, -14, 0, -14, -1, -14, -1}, {0, -16, -12, 11, 2, 30, -13, -2, -13, -3, -13, -3}, {-7, 8, -9, 21, 7, 28, -16, 1, -16, 1, -16, 1}, {-5, 6, -8, 24, 11, 28, -17, 15, -18, 10, -16, 13}, {0, 0, -12, 11, -4, 29, -13, -2, -13, -3, -13, -3}, {0, 2, -12, 11, -4, 21, 0, 0, 0, 0, -13, -3}, {0, 0, -8, 19, -4, 29, 0, 0, 0, 0, -14, -1}};
      poseFrames = new int[][]{{0, 10, 15, 3, 5, 7}, {0, 11, 16, 3, 5, 7}, {0, 12, 17, 3, 5, 7}, {1, 13, 18, 3, 5, 7}, {2, 14, 19, 4, 6, 8}, {0, 12, 15, 3, 5, 7}, {0, 12, 16, 3, 5, 7}, {0, 11, 15, 3, 5, 9}};
      // The boss rows hold three, three and four points, so pathIndex wraps at those counts.
      spawnPoints = new int[][]{{56, 32, 88, 32, 104, 88, 40, 112, 40, 88, 72, 64}, {48, 16, 120, 40, 32, 72, 40, 112, 120, 64, 96, 88}, {64, 16, 120, 40, 96, 88, 24, 112, 16, 64, 128, 64}, {128, 40, 48, 64, 72, 88, 96, 112, 32, 24, 0, 112}, {80, 100, 128, 52, 120, 100}, {112, 16, 32, 64, 32, 112, 104, 112, 136, 40, 0, 88}, {128, 88, 40, 64, 104, 64, 8, 88, 136, 40, 136, 88}, {104, 32, 56, 64, 16, 96, 120, 96, 40, 32, 112, 56}, {104, 16, 120, 40, 32, 64, 16, 112, 120, 64, 72, 88}, {88, 100, 128, 52, 128, 100}, {88, 16, 40, 40, 24, 88, 112, 88, 120, 40, 16, 112}, {24, 32, 88, 32, 136, 56, 24, 80, 96, 88, 48, 112}, {16, 24, 128, 24, 16, 96, 128, 96, 136, 48, 32, 72}, {24, 16, 112, 16, 16, 88, 120, 88, 104, 40, 24, 112}, {88, 36, 96, 100, 128, 76, 128, 100}};
      xRange = new int[]{32, 72};
      // Index pairs: 0 is 40-64, 1 is 96-120, 2 is 24-64 and 3 is 64-96. Phase 0 at path point 0
      // uses attackTypes {0,2}, so projectiles land at x 32-72 and y 24-64.
      yRange = new int[]{40, 64, 96, 120, 24, 64, 64, 96};
      attackTypes = new int[][]{{0, 2, 0, 1, 0, 2}, {0, 2, 0, 1, 0, 2}, {0, 2, 0, 1, 0, 3, 0, 1}};
      actionThresholds = new int[][]{{4, 7, 10, 10}, {3, 6, 10, 10}, {2, 5, 9, 10}};
      // Boss starting health by phase; a normal hit removes 1 and a powered hit 2.
      healths = new int[]{100, 250, 500};
      // The kind given to projectiles, per phase.
      projectileTypes = new int[]{1, 2, 3};
      aiChoices = new int[]{1, 2, 2, 2, 2, 8, 5, 5, 5, 5};
   }
}
