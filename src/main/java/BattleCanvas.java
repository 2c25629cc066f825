/*
 * Runs the game's three battle stages on one full-screen canvas, where paint both advances the
 * game and draws it. The key handlers only set shared fields (keyDir, shootState, stepIndex,
 * begun, paused), and the next paint reads them; tick requests repaints and moves stage 3's shot
 * through updateProjectile. In stages 1 and 2 the player steers a sight and fires at enemies that
 * drift across or pop up, with kills counted against a clock and a damage limit. Stage 3 is a
 * turn-based duel: the player fixes an angle and a power on sweeping gauges, wind shifts the shot,
 * and the enemy fires back. Each stage swaps images and copies a layout into the live enemy
 * arrays, through resetGame for stage 1 and loadLevel2 or loadLevel3 (both ending in resetLevel)
 * for the others.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BattleCanvas extends FullCanvas {

   /**
    * Owning MIDlet; read for the screen size, soundSetting and the three sounds, display, and
    * menuCanvas's images and choiceLimit.
    */
   GenghisKhan_N60 midlet;
   /**
    * 1, 2 or 3; picks the paint branch, the intro text, the score slot and what a fire press on
    * the results popup does.
    */
   byte stage;
   /**
    * 0 is play, 1 the results popup, 2 a one-paint hand-over that paint turns back into 0 after
    * keyPressed has loaded the next stage.
    */
   byte state;
   int screenWidth;
   int screenHeight;
   /**
    * Set on the first showNotify so that startGame's call runs once; nothing in this class clears
    * it.
    */
   boolean started;
   /**
    * Paints counted during play; every timer in paint is a multiple test on it (20, 30, 40, 50,
    * 70). In stage 3 it only counts during the player's turn, and resetLevel zeroes it.
    */
   int frameCount;
   int totalScore;
   /**
    * Drops by one on every 20th counted frame, so 99 lasts 1980 frames; reaching 0 records the
    * score and opens the results popup.
    */
   int timeLeft = 99;
   /**
    * Kills in the current stage only; resetLevel zeroes it. In stage 3 it counts soldiers, not the
    * index-0 target, and is shown as the bonus.
    */
   int killCount;
   int level1Score;
   int level2Score;
   int level3Score;
   /**
    * Kills over the whole run; only resetGame clears it.
    */
   int killTotal;
   /**
    * While true, paint draws only the PAUSED band and stage-3 flight stops; only the pound key or
    * code −7 changes it.
    */
   boolean paused;
   Random random = new Random();
   Image cannonball;
   Image enemySoldier;
   Image skyBackground;
   Image sight;
   Image enemyArcher;
   Image enemyDead;
   Image ground;
   Image panel;
   /**
    * castleWall, mountainImage and castleGate are loaded from different files by the constructor,
    * loadLevel2 and loadLevel3, so each field is a different picture per stage; in stage 3
    * castleGate holds /mt.png, the file stage 1 uses for mountainImage.
    */
   Image castleWall;
   Image mountainImage;
   Image castleGate;
   Image castleTower;
   Image weaponImage;
   Image enemyWeapon;
   Image fireImage;
   Image earImage1;
   Image earImage2;
   Image popupImage;
   Image windLeftIcon;
   Image windNoneIcon;
   Image windRightIcon;
   /**
    * Shared by every instance; null until buildSineTable runs, which only loadLevel3 triggers.
    */
   static Hashtable angleTable;
   /**
    * Static scratch shared by angleSine and angleCosine; every call overwrites both.
    */
   static int lookupKey;
   static int lookupValue;
   /**
    * The player's bow by shot step in stages 1 and 2, the player's launcher in stage 3.
    */
   Image[] playerFrames;
   /**
    * Six frames in stage 1, indexed by stepIndex 0..5; loadLevel3 replaces them with four enemy
    * launcher frames indexed by stepIndex 0..3.
    */
   Image[] soldierFrames;
   /**
    * Two explosion frames for stage 3, drawn on burstStep 0 and 1.
    */
   Image[] burstFrames;
   /**
    * Stages 1 and 2: the sight's top-left corner. Stage 3: the shot's screen position, rewritten
    * by tick and updateProjectile and parked at ±5000 by paint after a burst.
    */
   int posX;
   int posY;
   /**
    * Stage 3: screen x at which the camera started following the shot; the shot stays pinned there
    * while scrollX moves.
    */
   int savedX;
   /**
    * Stage 3: 0 until savedX is latched, then 1; reset on every turn change.
    */
   int phase;
   /**
    * 0 when idle, else 2, 4, 6 or 8 for up, left, right or down, as on the keypad; paint moves 8
    * px per frame while it is set.
    */
   int keyDir;
   /**
    * Stage 1 ends at 150, stages 2 and 3 at 80; each stage scales its health bar to its own limit.
    */
   int damage;
   /**
    * Stage 3 flight outcome: 0 in flight, 1 a target hit (an enemy target, or the player's weapon
    * on the enemy's turn), 2 a scenery hit. tick waits for 0 before switching turns.
    */
   int hitState;
   /**
    * Stage 1: the sight's per-frame jitter. Stage 3: the point the shot struck, used to place the
    * burst.
    */
   int arrowX;
   int arrowY;
   /**
    * Sweep direction of the stage-3 angle gauge: 0 rising, 1 falling.
    */
   int angleDir;
   /**
    * Sweep direction of the stage-3 power gauge: 0 rising, 1 falling.
    */
   int powerDir;
   /**
    * Power of the player's last shot; the power marker shows it during the enemy's turn, when
    * power holds the enemy's value.
    */
   int savedPower;
   int windIndex;
   /**
    * Wind shown on screen, −3..3; its sign picks the left, none or right icon and windSpeed holds
    * the matching force.
    */
   int windSign;
   /**
    * Stage 1: where the enemy is drawn relative to its rider frame, chosen together with
    * stepIndex.
    */
   int offsetX;
   int offsetY;
   /**
    * Horizontal offsets of the two tiled ground and mountain strips in stage 1.
    */
   int groundScroll;
   int mountainScroll;
   /**
    * How far the intro popup has slid up, 0..208 in steps of 8.
    */
   int introOffset;
   /**
    * World scroll in pixels, subtracted from scenery and enemy x. Stage 2 keeps it within 0..176;
    * stage 3 sets 0 on the player's side and 176 on the enemy's.
    */
   int scrollX;
   /**
    * Stages 1 and 2: shot animation step, 0 idle and 1..8 while shooting. Stage 3: 0 while the
    * angle gauge sweeps, 1 once the angle is fixed.
    */
   int shootState;
   /**
    * Stage 3: pixels the camera moved on the last update; also offsets scenery bursts.
    */
   int scrollDelta;
   /**
    * Stage 1: rider animation frame 0..5. Stage 3: launch sequence, 0 aiming, 1 pressed, 2 fired,
    * 3 in flight, and also the launcher frame index.
    */
   int stepIndex;
   /**
    * Explosion progress 0, 1, 2; each paint advances it, so a burst lasts three paints.
    */
   int burstStep;
   /**
    * Stage-1 layout that resetGame copies in: five riders starting at x 176 on rows 20 px apart,
    * all in state 0 with drift −40.
    */
   int[] initialX;
   int[] enemyDrift;
   int[] initialDrift;
   int[] initialY;
   int[] initialStates;
   /**
    * Stage-2 layout that loadLevel2 copies: fifteen places, all starting hidden (state 0).
    */
   int[] levelXs;
   int[] levelYs;
   int[] levelStates;
   private boolean fired;
   private boolean begun;
   /**
    * Stage-3 launch angle in degrees; kept a multiple of 3 within 0..90 so that every value is a
    * sine-table key.
    */
   private int angle;
   /**
    * Stage-3 launch power: the player's sweeps 10..28, the enemy's is 21, 23 or 25.
    */
   private int power;
   private int randomChoice;
   /**
    * Horizontal wind added to velocityX, in the same units; set to 0 for the enemy's shot.
    */
   private int windSpeed;
   /**
    * Launch speeds: a table value (sine or cosine × 100000) times power, so pixels per tick ×
    * 100000.
    */
   private int velocityX;
   private int velocityY;
   /**
    * Ticks since launch; the flight formulas work from it, not from the previous position.
    */
   private int flightTime;
   /**
    * Live enemy positions and states for the current stage; each set-up method replaces these
    * arrays with fresh copies of its layout.
    */
   int[] enemyX;
   int[] enemyY;
   /**
    * Stage-3 targets copied by loadLevel3: losing index 0 ends the stage with a 50-point bonus,
    * and indexes 1 and 2 are soldiers that count as kills.
    */
   int[] castleXs;
   int[] castleYs;
   int[] enemyStates;
   int[] castleStates;
   /**
    * x positions of the two wall pieces that stage 3 hit-tests, both at y 113.
    */
   int[] towerXs;
   /**
    * Scratch results of the latest hit tests in paint.
    */
   boolean arrowHit;
   /**
    * Stage 3: false on the player's turn, true on the enemy's; only tick flips it.
    */
   boolean enemyTurn;
   boolean towerHit;
   boolean groundHit;
   boolean mountainHit;


   /**
    * enemyX, enemyY and enemyStates start with two, two and three entries; stage 1 paint indexes
    * all of them up to enemyStates.length, so it needs the equal five-entry arrays that resetGame
    * copies in.
    */
   public BattleCanvas(GenghisKhan_N60 midlet) {
      this.initialX = new int[]{176, 176, 176, 176, 176};
      this.enemyDrift = new int[]{-40, -40, -40, -40, -40};
      this.initialDrift = new int[]{-40, -40, -40, -40, -40};
      this.initialY = new int[]{73, 93, 113, 133, 153};
      this.initialStates = new int[]{0, 0, 0, 0, 0};
      this.levelXs = new int[]{200, 132, 164, 70, 296, 296, 330, 67, 241, 116, 175, 118, 162, 208, 253};
      this.levelYs = new int[]{35, 35, 74, 84, 33, 88, 123, 137, 111, 111, 111, 156, 156, 156, 156};
      this.levelStates = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      this.fired = false;
      this.angle = 45;
      this.power = 10;
      this.enemyX = new int[]{130, 300};
      this.enemyY = new int[]{156, 156};
      this.castleXs = new int[]{285, 232, 333};
      this.castleYs = new int[]{113, 95, 95};
      this.enemyStates = new int[]{1, 1, 1};
      this.castleStates = new int[]{1, 1, 1};
      this.towerXs = new int[]{223, 321};
      this.midlet = midlet;
      this.screenWidth = midlet.width;
      this.screenHeight = midlet.height;
      this.posX = this.screenWidth / 2;
      this.posY = this.screenHeight / 2;

      // A single try covers every load, so the first failing file skips all the later ones and
      // leaves their fields null.
      try {
         this.panel = Image.createImage("/panel.png");
         this.soldierFrames = new Image[6];
         this.soldierFrames[0] = Image.createImage("/h11.png");
         this.soldierFrames[1] = Image.createImage("/h12.png");
         this.soldierFrames[2] = Image.createImage("/h13.png");
         this.soldierFrames[3] = Image.createImage("/h14.png");
         this.soldierFrames[4] = Image.createImage("/h15.png");
         this.soldierFrames[5] = Image.createImage("/h16.png");
         this.playerFrames = new Image[9];
         this.playerFrames[0] = Image.createImage("/h1.png");
         this.playerFrames[1] = Image.createImage("/h2.png");
         this.playerFrames[2] = Image.createImage("/h3.png");
         this.playerFrames[3] = Image.createImage("/h4.png");
         this.playerFrames[4] = Image.createImage("/h5.png");
         this.playerFrames[5] = Image.createImage("/h6.png");
         this.playerFrames[6] = Image.createImage("/h7.png");
         this.playerFrames[7] = Image.createImage("/h8.png");
         this.playerFrames[8] = Image.createImage("/h9.png");
         this.skyBackground = Image.createImage("/bg3.png");
         this.castleWall = Image.createImage("/bg1.png");
         this.mountainImage = Image.createImage("/mt.png");
         this.ground = Image.createImage("/gd.png");
         this.sight = Image.createImage("/zx.png");
         this.enemyArcher = Image.createImage("/en1.png");
         this.enemyDead = Image.createImage("/en1d.png");
         this.fireImage = Image.createImage("/efire1.png");
         this.earImage1 = Image.createImage("/ear1.png");
         this.earImage2 = Image.createImage("/ear2.png");
         this.popupImage = Image.createImage("/popup.png");
      } catch (Exception ex) {
         System.out.println("Error in image loading" + ex);
      }

   }

   /**
    * Calls MainCanvas.runGarbageCollection only on the first call; later calls do nothing.
    */
   public final void startGame() {
      if(!this.started) {
         MainCanvas.runGarbageCollection();
         this.started = true;
      }

   }

   /**
    * The platform calls this each time the canvas is shown, so the first showing runs startGame's
    * one-time step.
    */
   public final void showNotify() {
      this.startGame();
   }

   // Box overlap test between the first image at (x, y) and the second at (targetX, targetY).
   private static boolean overlapsImages(Image mover, Image target, int x, int y, int targetX, int targetY) {
      int width = mover.getWidth();
      int height = mover.getHeight();
      int targetWidth = target.getWidth();
      int targetHeight = target.getHeight();
      boolean hit;
      // Each branch pairs one horizontal arrangement of the first box's edges against the second's
      // with one vertical arrangement. All comparisons except one branch's are inclusive, so boxes
      // that only touch at an edge count as a hit.
      if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x > targetX && x < targetX + targetWidth && x + width < targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   // Same test with the first box shrunk slightly.
   private static boolean overlapsInset(Image mover, Image target, int x, int y, int targetX, int targetY) {
      int width = mover.getWidth();
      int height = mover.getHeight();
      int targetWidth = target.getWidth();
      int targetHeight = target.getHeight();
      // The first box loses 1 px on the left and top and 2 px on the right and bottom; a 10-px
      // sight at (50, 50) is tested as 7 px from (51, 51).
      x += 1;
      width -= 3;
      y += 1;
      height -= 3;
      boolean hit;
      if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x > targetX && x < targetX + targetWidth && x + width < targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   /**
    * Same edge tests as overlapsImages with neither box changed; stage 3 uses it for the wall
    * pieces.
    */
   private static boolean overlapsSimple(Image mover, Image target, int x, int y, int targetX, int targetY) {
      int width = mover.getWidth();
      int height = mover.getHeight();
      int targetWidth = target.getWidth();
      int targetHeight = target.getHeight();
      boolean hit;
      if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x > targetX && x < targetX + targetWidth && x + width < targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   /**
    * Again the unchanged overlapsImages test; stage 3 uses it for the ground strip and
    * mountainImage.
    */
   private static boolean overlapsScenery(Image mover, Image target, int x, int y, int targetX, int targetY) {
      int width = mover.getWidth();
      int height = mover.getHeight();
      int targetWidth = target.getWidth();
      int targetHeight = target.getHeight();
      boolean hit;
      if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x > targetX && x < targetX + targetWidth && x + width < targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   // Same test with both boxes shrunk: the first slightly, the second by a margin.
   private static boolean overlapsOffset(Image mover, Image target, int x, int y, int targetX, int targetY) {
      int width = mover.getWidth();
      int height = mover.getHeight();
      int targetWidth = target.getWidth();
      int targetHeight = target.getHeight();
      x += 1;
      width -= 3;
      y += 1;
      height -= 3;
      // The target loses 2 px on each side and 5 px top and bottom: a 20×30 target at (100, 40)
      // becomes 16×20 at (102, 45).
      targetX += 2;
      targetWidth -= 4;
      targetY += 5;
      targetHeight -= 10;
      boolean hit;
      if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x > targetX && x < targetX + targetWidth && x + width < targetX + targetWidth && y >= targetY && y <= targetY + targetHeight && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height <= targetY + targetHeight) {
         hit = true;
      } else if(x <= targetX && x + width >= targetX && x + width <= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else if(x >= targetX && x <= targetX + targetWidth && x + width >= targetX + targetWidth && y <= targetY && y + height >= targetY && y + height >= targetY + targetHeight) {
         hit = true;
      } else {
         hit = false;
      }

      return hit;
   }

   /**
    * During play each paint updates state (movement, timers, enemy states, shot steps) as well as
    * drawing, so game speed follows how often paint runs.
    */
   public final void paint(Graphics graphics) {
      if(!this.paused) {
         // Clears a fixed 250×250 area, not the canvas size.
         graphics.setColor(0, 0, 0);
         graphics.fillRect(0, 0, 250, 250);
         switch(this.state) {
         case 0:
            switch(this.stage) {
            case 1:
               // Until a fire press sets begun, the stage shows its sliding intro instead of play.
               if(!this.begun) {
                  this.drawIntro(graphics);
                  break;
               }

               // Bounds are tested before the 8-px step, so the last step can pass them; for
               // example posY 4 moving up ends at −4.
               switch(this.keyDir) {
               case 2:
                  if(this.posY > 0) {
                     this.posY -= 8;
                  }
                  break;
               case 4:
                  if(this.posX > 0) {
                     this.posX -= 8;
                  }
                  break;
               case 6:
                  if(this.posX < 164) {
                     this.posX += 8;
                  }
                  break;
               case 8:
                  if(this.posY < 192) {
                     this.posY += 8;
                  }
               }

               ++this.frameCount;
               // Cycles 0..5, one step per paint, matching the six rider frames.
               if(this.stepIndex < 5) {
                  this.stepIndex = this.stepIndex + 1;
               } else {
                  this.stepIndex = 0;
               }

               // Each step moves both the sight (arrowX, arrowY) and the enemy's drawing point
               // (offsetX, offsetY), so aim and target shift together with the rider frame.
               switch(this.stepIndex) {
               case 0:
                  this.arrowX = 0;
                  this.arrowY = 0;
                  this.offsetX = 9;
                  this.offsetY = -11;
                  break;
               case 1:
                  this.arrowX = 4;
                  this.arrowY = 4;
                  this.offsetX = 8;
                  this.offsetY = -11;
                  break;
               case 2:
                  this.arrowX = 4;
                  this.arrowY = 8;
                  this.offsetX = 10;
                  this.offsetY = -12;
                  break;
               case 3:
                  this.arrowX = 4;
                  this.arrowY = 4;
                  this.offsetX = 6;
                  this.offsetY = -11;
                  break;
               case 4:
                  this.arrowX = 4;
                  this.arrowY = 8;
                  this.offsetX = 7;
                  this.offsetY = -11;
                  break;
               case 5:
                  this.arrowX = 4;
                  this.arrowY = 4;
                  this.offsetX = 7;
                  this.offsetY = -11;
               }

               // The strip is drawn twice, 176 px apart, so an offset of 0..176 wraps without a
               // gap; it advances 1 px per paint.
               if(this.mountainScroll < 176) {
                  this.mountainScroll = this.mountainScroll + 1;
               } else {
                  this.mountainScroll = 0;
               }

               // Cycles 44, 88, 132, 176, 0, jumping 44 px per paint.
               if(this.groundScroll < 176) {
                  this.groundScroll = this.groundScroll + 44;
               } else {
                  this.groundScroll = 0;
               }

               graphics.drawImage(this.skyBackground, 0, 20, 20);
               graphics.drawImage(this.castleWall, 0, 72, 20);
               graphics.drawImage(this.mountainImage, 0 - this.mountainScroll, 42, 20);
               graphics.drawImage(this.mountainImage, 176 - this.mountainScroll, 42, 20);

               // The loop is bounded by enemyStates.length but also indexes enemyX, enemyY and
               // enemyDrift, so all four arrays must have the same length.
               for(int i = 0; i < this.enemyStates.length; ++i) {
                  graphics.drawImage(this.soldierFrames[this.stepIndex], this.enemyX[i], this.enemyY[i], 20);
                  // An enemy past x −21 re-enters at 176 as 1 or 2, keeping its drift.
                  if(this.enemyX[i] > -21) {
                     this.enemyX[i] = this.enemyX[i] - this.enemyDrift[i];
                  } else {
                     this.enemyX[i] = 176;
                     this.enemyStates[i] = Math.abs(this.random.nextInt() % 2) + 1;
                  }

                  // Only state 0 at or past 176 gets a new drift of 3..7 px per paint. At the
                  // start every enemy is state 0 with drift −40, so the first paint moves it from
                  // 176 to 216 and this branch then sets its real speed.
                  if(this.enemyStates[i] == 0 && this.enemyX[i] >= 176) {
                     this.enemyDrift[i] = 3 + Math.abs(this.random.nextInt() % 5);
                     this.enemyStates[i] = Math.abs(this.random.nextInt() % 2) + 1;
                  }

                  // State 1 is drawn and can be hit; the test uses overlapsOffset on the jittered
                  // sight and the enemy's drawn position.
                  if(this.enemyStates[i] == 1) {
                     graphics.drawImage(this.enemyArcher, this.enemyX[i] + this.offsetX + this.enemyDrift[i], this.enemyY[i] + this.offsetY, 20);
                     this.arrowHit = overlapsOffset(this.sight, this.enemyArcher, this.posX + this.arrowX, this.posY + this.arrowY, this.enemyX[i] + this.offsetX + this.enemyDrift[i], this.enemyY[i] + this.offsetY);
                     // Kills only on shootState 5. keyPressed sets 1 and each paint raises it
                     // after this loop, so the fifth paint after the press sees 5.
                     if(this.arrowHit && this.shootState == 5) {
                        this.enemyStates[i] = 3;
                     }
                  }

                  // State 2 draws the enemy shooting; it is hit the same way, with the test box 4
                  // px further right.
                  if(this.enemyStates[i] == 2) {
                     graphics.drawImage(this.midlet.menuCanvas.arrowImage, this.enemyX[i] + this.offsetX + 4 + this.enemyDrift[i] + 6, this.enemyY[i] + this.offsetY + 2, 33);
                     graphics.drawImage(this.fireImage, this.enemyX[i] + this.offsetX + 4 + this.enemyDrift[i], this.enemyY[i] + this.offsetY + 1, 20);
                     this.arrowHit = overlapsOffset(this.sight, this.enemyArcher, this.posX + this.arrowX, this.posY + this.arrowY, this.enemyX[i] + this.offsetX + this.enemyDrift[i] + 4, this.enemyY[i] + this.offsetY + 1);
                     if(this.arrowHit && this.shootState == 5) {
                        this.enemyStates[i] = 3;
                     }

                     // Every 20th frame each shooting enemy adds 1 damage, so two shooters at once
                     // add 2.
                     if(this.frameCount % 20 == 0) {
                        graphics.drawImage(this.earImage1, this.enemyX[i] + this.offsetX + this.enemyDrift[i] + 5, this.enemyY[i] + this.offsetY + 10, 24);
                        ++this.damage;
                     }

                     // Every 30th frame shooters return to 1; apart from re-entering at 176, this
                     // is the only change between 1 and 2.
                     if(this.frameCount % 30 == 0) {
                        this.enemyStates[i] = 1;
                     }
                  }

                  // State 3 lasts one paint: the fallen picture is drawn once, both kill counters
                  // rise, and the enemy drops to 0, still drifting with its rider but with no
                  // target until it re-enters.
                  if(this.enemyStates[i] == 3) {
                     graphics.drawImage(this.enemyDead, this.enemyX[i] + this.offsetX + 2 + this.enemyDrift[i], this.enemyY[i] + this.offsetY - 1, 20);
                     ++this.killCount;
                     ++this.killTotal;
                     this.enemyStates[i] = 0;
                  }
               }

               graphics.drawImage(this.ground, 0 - this.groundScroll, 159, 20);
               graphics.drawImage(this.ground, 176 - this.groundScroll, 159, 20);
               graphics.drawImage(this.sight, this.posX + this.arrowX, this.posY + this.arrowY, 20);
               // Each paint raises steps 1..7 by one, and the paint that finds 8 stops the sound
               // and returns to 0; earImage2 flashes near the sight on step 4.
               if(this.shootState >= 1 && this.shootState < 8) {
                  ++this.shootState;
                  if(this.shootState == 4) {
                     graphics.drawImage(this.earImage2, this.posX + 8, this.posY + 10, 24);
                  }
               } else if(this.shootState == 8) {
                  // Sound calls run only when soundSetting is 0, and any exception they throw is
                  // dropped, here and at every other start or stop.
                  if(this.midlet.soundSetting == 0) {
                     try {
                        this.midlet.shotSound.stop();
                     } catch (Exception ex) {
                     }
                  }

                  this.shootState = 0;
               }

               // playerFrames is indexed by shootState 0..8 here, so stages 1 and 2 need all
               // nine frames loaded.
               graphics.drawImage(this.playerFrames[this.shootState], -20 + this.arrowX, 208 + this.arrowY, 36);
               graphics.drawImage(this.panel, this.screenWidth / 2, 0, 17);
               graphics.drawImage(this.panel, this.screenWidth / 2, 208, 33);
               if(this.frameCount % 20 == 0 && this.timeLeft > 0) {
                  --this.timeLeft;
               }

               graphics.setColor(255);
               BitmapFont.drawText(graphics, "Health", 7, 190, 0);
               BitmapFont.drawText(graphics, "time:" + this.timeLeft, 110, 194, 0);
               BitmapFont.drawText(graphics, "killed:" + this.killCount, 12, 9, 0);
               graphics.setColor(255, 255, 255);
               graphics.fillRect(7, 197, 80, 5);
               graphics.setColor(255, 0, 0);
               // damage 0..150 is scaled onto 80 px: 75 gives 40 px.
               graphics.fillRect(7, 197, this.damage * 80 / 150, 5);
               graphics.setColor(0, 0, 0);
               graphics.drawRect(7, 197, 80, 5);
               // Health lost: the score is recorded and returnToMenu sets screen 17, with no
               // results popup.
               if(this.damage >= 150) {
                  this.recordScore();
                  this.returnToMenu();
               }

               // Time up: the score is recorded and the results popup opens; the next fire press
               // decides whether the stage is passed.
               if(this.timeLeft == 0) {
                  this.recordScore();
                  this.state = 1;
               }
               break;
            case 2:
               if(!this.begun) {
                  this.drawIntro(graphics);
                  break;
               }

               // With scrollX at 0 the sight roams x 0..88, with scrollX at 176 it roams 88..164;
               // in between, left and right scroll the world by 8 and the sight stays put. From
               // posX 88 and scrollX 0, holding right scrolls for 22 paints to 176, then moves the
               // sight on to 164.
               switch(this.keyDir) {
               case 2:
                  if(this.posY > 0) {
                     this.posY -= 8;
                  }
                  break;
               case 4:
                  if(this.scrollX >= 176 && this.posX > 88 || this.scrollX <= 0 && this.posX > 0) {
                     this.posX -= 8;
                     break;
                  }

                  if(this.posX >= 88 && this.scrollX <= 176) {
                     this.scrollX -= 8;
                  }
                  break;
               case 6:
                  if(this.posX >= 88 && this.scrollX < 176) {
                     this.scrollX += 8;
                     break;
                  }

                  if(this.posX < 88 && this.scrollX <= 0 || this.scrollX >= 176 && this.posX < 164) {
                     this.posX += 8;
                  }
                  break;
               case 8:
                  if(this.posY < 192) {
                     this.posY += 8;
                  }
               }

               ++this.frameCount;
               graphics.drawImage(this.skyBackground, 0, 20, 20);
               graphics.drawImage(this.castleWall, 135 - this.scrollX, 26, 20);
               graphics.drawImage(this.castleWall, 180 - this.scrollX, 26, 20);
               graphics.drawImage(this.castleWall, 285 - this.scrollX, 25, 20);
               graphics.drawImage(this.castleWall, 59 - this.scrollX, 75, 20);
               graphics.drawImage(this.mountainImage, 120 - this.scrollX, 49, 20);
               graphics.drawImage(this.castleGate, 119 - this.scrollX, 73, 20);
               graphics.drawImage(this.castleTower, 0 - this.scrollX, 45, 20);

               // Enemy states: 0 hidden, 1 standing, 2 shooting, 3 just killed, 4 waiting to
               // reappear; moves between them are random rolls on multiples of frameCount.
               for(int i = 0; i < this.enemyStates.length; ++i) {
                  // Hidden enemies roll 0 or 1 on every 20th frame, so about half appear each
                  // time.
                  if(this.enemyStates[i] == 0) {
                     if(this.frameCount % 20 == 0) {
                        this.enemyStates[i] = Math.abs(this.random.nextInt() % 2);
                     }
                  } else if(this.enemyStates[i] == 1) {
                     // Standing enemies are hit on shootState 4, the fourth paint after the press,
                     // and roll 0, 1 or 2 on every 70th frame.
                     graphics.drawImage(this.enemyArcher, this.enemyX[i] - this.scrollX, this.enemyY[i], 20);
                     this.arrowHit = overlapsInset(this.sight, this.enemyArcher, this.posX, this.posY, this.enemyX[i] - this.scrollX, this.enemyY[i]);
                     if(this.arrowHit && this.shootState == 4) {
                        this.enemyStates[i] = 3;
                     }

                     if(this.frameCount % 70 == 0) {
                        this.enemyStates[i] = Math.abs(this.random.nextInt() % 3);
                     }
                  } else if(this.enemyStates[i] == 2) {
                     // A shooter is drawn, and deals 1 damage on every 30th frame, only while its
                     // screen x is within 1..160; off-screen shooters deal none.
                     if(this.enemyX[i] - this.scrollX > 0 && this.enemyX[i] - this.scrollX <= 160) {
                        graphics.drawImage(this.midlet.menuCanvas.arrowImage, this.enemyX[i] - this.scrollX + 7, this.enemyY[i] - 2, 33);
                        graphics.drawImage(this.fireImage, this.enemyX[i] - this.scrollX, this.enemyY[i] + 1, 20);
                        if(this.frameCount % 30 == 0) {
                           graphics.drawImage(this.earImage1, this.enemyX[i] - this.scrollX + 8, this.enemyY[i] + 10, 24);
                           ++this.damage;
                        }
                     }

                     // A shooter's hit box has fireImage's size, not enemyArcher's.
                     this.arrowHit = overlapsInset(this.sight, this.fireImage, this.posX, this.posY, this.enemyX[i] - this.scrollX, this.enemyY[i] + 1);
                     if(this.arrowHit && this.shootState == 4) {
                        this.enemyStates[i] = 3;
                     }

                     if(this.frameCount % 50 == 0) {
                        this.enemyStates[i] = Math.abs(this.random.nextInt() % 2);
                     }
                  } else if(this.enemyStates[i] == 3) {
                     // Killed enemies show the fallen picture for one paint, count once and then
                     // wait in state 4.
                     graphics.drawImage(this.enemyDead, this.enemyX[i] - this.scrollX, this.enemyY[i], 20);
                     ++this.killCount;
                     ++this.killTotal;
                     this.enemyStates[i] = 4;
                  } else if(this.enemyStates[i] == 4 && this.frameCount % 40 == 0) {
                     // Waiting enemies roll 0 or 1 on every 40th frame.
                     this.enemyStates[i] = Math.abs(this.random.nextInt() % 2);
                  }
               }

               graphics.drawImage(this.sight, this.posX, this.posY, 20);
               if(this.shootState >= 1 && this.shootState < 8) {
                  ++this.shootState;
                  if(this.shootState == 4) {
                     graphics.drawImage(this.earImage2, this.posX + 8, this.posY + 10, 24);
                  }
               } else if(this.shootState == 8) {
                  if(this.midlet.soundSetting == 0) {
                     try {
                        this.midlet.shotSound.stop();
                     } catch (Exception ex) {
                     }
                  }

                  this.shootState = 0;
               }

               // In stage 2 the player frame is drawn without jitter.
               graphics.drawImage(this.playerFrames[this.shootState], -20, 208, 36);
               graphics.drawImage(this.panel, this.screenWidth / 2, 0, 17);
               graphics.drawImage(this.panel, this.screenWidth / 2, 208, 33);
               graphics.setColor(0, 0, 0);
               graphics.fillRect(this.screenWidth, this.screenHeight, 250, 250);
               if(this.frameCount % 20 == 0 && this.timeLeft > 0) {
                  --this.timeLeft;
               }

               BitmapFont.drawText(graphics, "Health", 7, 190, 0);
               BitmapFont.drawText(graphics, "time:" + this.timeLeft, 110, 194, 0);
               BitmapFont.drawText(graphics, "killed:" + this.killCount, 12, 9, 0);
               graphics.setColor(255, 255, 255);
               graphics.fillRect(7, 197, 80, 5);
               graphics.setColor(255, 0, 0);
               // The width is damage itself, so 80 both fills the bar and ends the run.
               graphics.fillRect(7, 197, this.damage, 5);
               graphics.setColor(0, 0, 0);
               graphics.drawRect(7, 197, 80, 5);
               if(this.damage >= 80) {
                  this.recordScore();
                  this.returnToMenu();
               }

               if(this.timeLeft == 0) {
                  this.recordScore();
                  this.state = 1;
               }
               break;
            case 3:
               if(!this.begun) {
                  this.drawIntro(graphics);
                  break;
               }

               // enemyTurn false is the player's turn, true the enemy's. tick switches turns when a
               // shot lands or leaves the screen.
               if(!this.enemyTurn) {
                  // The clock and frame count run only on the player's turn, so the enemy's turn
                  // costs no time.
                  ++this.frameCount;
                  if(this.frameCount % 20 == 0 && this.timeLeft > 0) {
                     --this.timeLeft;
                  }

                  graphics.drawImage(this.skyBackground, 0, 20, 20);
                  graphics.drawImage(this.castleGate, 0 - this.scrollX / 3, 143, 20);
                  graphics.drawImage(this.castleGate, 176 - this.scrollX / 3, 143, 20);
                  // Launch sequence: keyPressed sets stepIndex 1, this paint makes it 2 and fires,
                  // the next makes it 3, and it stays 3 for the rest of the flight.
                  if(this.stepIndex <= 2 && this.stepIndex > 0) {
                     ++this.stepIndex;
                     if(this.stepIndex == 2) {
                        this.fired = true;
                        // Example: angle 45 and power 10 give 70711 × 10 = 707110 for both speeds,
                        // about 7 px per tick each way.
                        this.velocityY = angleSine(this.angle) * this.power;
                        this.velocityX = angleCosine(this.angle) * this.power;
                        if(this.midlet.soundSetting == 0) {
                           try {
                              this.midlet.fireSound.start();
                           } catch (Exception ex) {
                           }
                        }
                     }
                  }

                  // Flight: hitState 0 draws and tests the shot, while 1 and 2 play a three-paint
                  // burst.
                  if(this.stepIndex > 2) {
                     switch(this.hitState) {
                     case 0:
                        graphics.drawImage(this.cannonball, this.posX, this.posY, 20);
                        // Only live targets (state 1) are tested and drawn; a hit marks the target
                        // 2 and the shot 1.
                        for(int i = 0; i < this.enemyStates.length; ++i) {
                           if(this.enemyStates[i] == 1) {
                              // Every target, index 0 included, is tested with enemySoldier's
                              // size, though index 0 is drawn with enemyArcher.
                              this.arrowHit = overlapsImages(this.cannonball, this.enemySoldier, this.posX, this.posY, this.enemyX[i] - this.scrollX, this.enemyY[i]);
                              graphics.drawImage(i == 0 ? this.enemyArcher : this.enemySoldier, this.enemyX[i] - this.scrollX, this.enemyY[i], 20);
                              if(this.arrowHit) {
                                 this.enemyStates[i] = 2;
                                 this.hitState = 1;
                              }
                           }
                        }

                        // Scenery tests run after the target tests, so a paint that hits both ends
                        // with hitState 2, and that burst then clears the target to 0 without
                        // counting a kill.
                        for(int i = 0; i < this.towerXs.length; ++i) {
                           this.towerHit = overlapsSimple(this.cannonball, this.castleWall, this.posX, this.posY, this.towerXs[i] - this.scrollX, 113);
                           if(this.towerHit) {
                              this.arrowX = this.posX;
                              this.arrowY = this.posY;
                              this.hitState = 2;
                           }
                        }

                        // The ground box is fixed at (0, 165) with the ground image's size and
                        // does not follow scrollX.
                        this.groundHit = overlapsScenery(this.cannonball, this.ground, this.posX, this.posY, 0, 165);
                        if(this.groundHit) {
                           this.arrowX = this.posX;
                           this.arrowY = this.posY;
                           this.hitState = 2;
                        }

                        // mountainImage is tested 16 px below where it is drawn (133 against 117).
                        this.mountainHit = overlapsScenery(this.cannonball, this.mountainImage, this.posX, this.posY, 251 - this.scrollX, 133);
                        if(this.mountainHit) {
                           this.arrowX = this.posX;
                           this.arrowY = this.posY;
                           this.hitState = 2;
                        }

                        // Drawn after the shot, so the walls and mountainImage cover it.
                        graphics.drawImage(this.castleWall, 223 - this.scrollX, 113, 20);
                        graphics.drawImage(this.castleWall, 321 - this.scrollX, 113, 20);
                        graphics.drawImage(this.mountainImage, 251 - this.scrollX, 117, 20);
                        break;
                     case 1:
                        // Target burst: three paints at the target, then the target is removed
                        // (state 0, moved to −5000).
                        for(int i = 0; i < this.enemyStates.length; ++i) {
                           if(this.enemyStates[i] == 1) {
                              graphics.drawImage(i == 0 ? this.enemyArcher : this.enemySoldier, this.enemyX[i] - this.scrollX, this.enemyY[i], 20);
                           } else if(this.enemyStates[i] == 2) {
                              if(i > 0) {
                                 graphics.drawImage(this.enemyDead, this.enemyX[i] - this.scrollX, this.enemyY[i] + 7, 20);
                              }

                              switch(this.burstStep) {
                              case 0:
                                 if(this.midlet.soundSetting == 0) {
                                    try {
                                       this.midlet.hitSound.start();
                                    } catch (Exception ex) {
                                    }
                                 }

                                 graphics.drawImage(this.burstFrames[0], this.enemyX[i] - this.scrollX - 5, this.enemyY[i], 20);
                                 this.burstStep = 1;
                                 break;
                              case 1:
                                 graphics.drawImage(this.burstFrames[1], this.enemyX[i] - this.scrollX - 5, this.enemyY[i], 20);
                                 this.burstStep = 2;
                                 break;
                              case 2:
                                 // Index 0 adds nothing to the kill counters; losing it ends the
                                 // stage instead.
                                 if(i > 0) {
                                    ++this.killCount;
                                    ++this.killTotal;
                                 }

                                 this.enemyStates[i] = 0;
                                 this.hitState = 0;
                                 this.burstStep = 0;
                                 this.enemyX[i] = -5000;
                                 this.enemyY[i] = -5000;
                                 // Parking the shot does not end the turn by itself:
                                 // updateProjectile recomputes posY from flightTime on every tick,
                                 // and tick switches turns once posY reaches 175.
                                 this.posX = -5000;
                                 this.posY = -5000;
                              }
                           }
                        }

                        graphics.drawImage(this.castleWall, 223 - this.scrollX, 113, 20);
                        graphics.drawImage(this.castleWall, 321 - this.scrollX, 113, 20);
                        graphics.drawImage(this.mountainImage, 251 - this.scrollX, 117, 20);
                        break;
                     case 2:
                        // Scenery burst: walls and live targets are drawn first, then the burst on
                        // top of them.
                        graphics.drawImage(this.castleWall, 223 - this.scrollX, 113, 20);
                        graphics.drawImage(this.castleWall, 321 - this.scrollX, 113, 20);
                        graphics.drawImage(this.mountainImage, 251 - this.scrollX, 117, 20);

                        for(int i = 0; i < this.enemyStates.length; ++i) {
                           if(this.enemyStates[i] == 1) {
                              graphics.drawImage(i == 0 ? this.enemyArcher : this.enemySoldier, this.enemyX[i] - this.scrollX, this.enemyY[i], 20);
                           }
                        }

                        switch(this.burstStep) {
                        case 0:
                           if(this.midlet.soundSetting == 0) {
                              try {
                                 this.midlet.hitSound.start();
                              } catch (Exception ex) {
                              }
                           }

                           // The burst sits at the impact point, shifted left by the last camera
                           // step and up-left by 15 px.
                           graphics.drawImage(this.burstFrames[0], this.arrowX - this.scrollDelta - 15, this.arrowY - 15, 20);
                           this.burstStep = 1;
                           break;
                        case 1:
                           graphics.drawImage(this.burstFrames[1], this.arrowX - this.scrollDelta - 15, this.arrowY - 15, 20);
                           this.burstStep = 2;
                           break;
                        case 2:
                           // Any target marked 2 in the same paint is cleared here without a kill.
                           for(int i = 0; i < this.enemyStates.length; ++i) {
                              if(this.enemyStates[i] == 2) {
                                 this.enemyStates[i] = 0;
                              }
                           }

                           // posX 5000 is past the 176 bound that tick uses to end the player's
                           // turn.
                           this.arrowX = 5000;
                           this.arrowY = 5000;
                           this.posX = 5000;
                           this.posY = 5000;
                           this.hitState = 0;
                           this.burstStep = 0;
                        }
                     }
                  }

                  // The launcher frame follows stepIndex 0..3.
                  graphics.drawImage(this.playerFrames[this.stepIndex], 28 - this.scrollX, 173, 40);
                  graphics.drawImage(this.weaponImage, 0 - this.scrollX, 158, 20);
                  graphics.drawImage(this.soldierFrames[3], 350 - this.scrollX, 148, 24);
                  graphics.drawImage(this.enemyWeapon, 350 - this.scrollX, 158, 24);
                  if(this.timeLeft == 0) {
                     this.recordScore();
                     this.state = 1;
                  }
               } else {
                  // Enemy's turn: same scene, with the player's launcher fixed on frame 3 and the
                  // enemy's stepping with stepIndex.
                  graphics.drawImage(this.skyBackground, 0, 20, 20);
                  graphics.drawImage(this.castleGate, 0 - this.scrollX / 3, 143, 20);
                  graphics.drawImage(this.castleGate, 176 - this.scrollX / 3, 143, 20);

                  for(int i = 0; i < this.enemyStates.length; ++i) {
                     if(this.enemyStates[i] == 1) {
                        graphics.drawImage(i == 0 ? this.enemyArcher : this.enemySoldier, this.enemyX[i] - this.scrollX, this.enemyY[i], 20);
                     }
                  }

                  graphics.drawImage(this.castleWall, 223 - this.scrollX, 113, 20);
                  graphics.drawImage(this.castleWall, 321 - this.scrollX, 113, 20);
                  graphics.drawImage(this.mountainImage, 251 - this.scrollX, 117, 20);
                  graphics.drawImage(this.playerFrames[3], 28 - this.scrollX, 173, 40);
                  graphics.drawImage(this.weaponImage, 0 - this.scrollX, 158, 20);
                  // The enemy launches over three paints: 1 picks the power, 2 fires at 45°, 3
                  // does nothing, and the flight branch starts on the following paint.
                  if(this.stepIndex <= 2) {
                     ++this.stepIndex;
                     switch(this.stepIndex) {
                     case 1:
                        // The enemy picks one of three shot strengths.
                        this.randomChoice = Math.abs(this.random.nextInt() % 3);
                        switch(this.randomChoice) {
                        case 0:
                           this.power = 23;
                           break;
                        case 1:
                           this.power = 25;
                           break;
                        case 2:
                           this.power = 21;
                        }
                        break;
                     case 2:
                        this.fired = true;
                        // Example: power 23 gives 70711 × 23 = 1626353, about 16 px per tick each
                        // way; tick set windSpeed to 0, so wind does not move this shot.
                        this.velocityY = angleSine(45) * this.power;
                        this.velocityX = angleCosine(45) * this.power;
                        if(this.midlet.soundSetting == 0) {
                           try {
                              this.midlet.fireSound.start();
                           } catch (Exception ex) {
                           }
                        }
                     }
                  } else {
                     switch(this.hitState) {
                     case 0:
                        graphics.drawImage(this.cannonball, this.posX, this.posY, 20);
                        // The target is the player's weapon at (−scrollX, 158); each hit adds 20
                        // damage, so four hits reach the 80 limit.
                        this.arrowHit = overlapsImages(this.cannonball, this.weaponImage, this.posX, this.posY, 0 - this.scrollX, 158);
                        if(this.arrowHit) {
                           this.arrowX = this.posX;
                           this.arrowY = this.posY;
                           this.damage += 20;
                           this.hitState = 1;
                        }

                        // The ground test runs second, so a paint touching both plays the scenery
                        // burst, after the 20 damage has already been added.
                        this.groundHit = overlapsScenery(this.cannonball, this.ground, this.posX, this.posY, 0, 165);
                        if(this.groundHit) {
                           this.arrowX = this.posX;
                           this.arrowY = this.posY;
                           this.hitState = 2;
                        }
                        break;
                     case 1:
                        switch(this.burstStep) {
                        case 0:
                           if(this.midlet.soundSetting == 0) {
                              try {
                                 this.midlet.hitSound.start();
                              } catch (Exception ex) {
                              }
                           }

                           graphics.drawImage(this.burstFrames[0], this.arrowX + 5, this.arrowY - 15, 20);
                           this.burstStep = 1;
                           break;
                        case 1:
                           graphics.drawImage(this.burstFrames[1], this.arrowX + 5, this.arrowY - 15, 20);
                           this.burstStep = 2;
                           break;
                        case 2:
                           // As with the player's shot, the turn ends through tick once the
                           // recomputed position passes its bounds.
                           this.arrowX = 5000;
                           this.arrowY = 5000;
                           this.posX = 5000;
                           this.posY = 5000;
                           this.hitState = 0;
                           this.burstStep = 0;
                        }
                        break;
                     case 2:
                        switch(this.burstStep) {
                        case 0:
                           if(this.midlet.soundSetting == 0) {
                              try {
                                 this.midlet.hitSound.start();
                              } catch (Exception ex) {
                              }
                           }

                           graphics.drawImage(this.burstFrames[0], this.arrowX - this.scrollDelta - 15, this.arrowY - 15, 20);
                           this.burstStep = 1;
                           break;
                        case 1:
                           graphics.drawImage(this.burstFrames[1], this.arrowX - this.scrollDelta - 15, this.arrowY - 15, 20);
                           this.burstStep = 2;
                           break;
                        case 2:
                           this.arrowX = 5000;
                           this.arrowY = 5000;
                           this.posX = 5000;
                           this.posY = 5000;
                           this.hitState = 0;
                           this.burstStep = 0;
                        }
                     }
                  }

                  // The enemy's launcher frame follows stepIndex 0..3.
                  graphics.drawImage(this.soldierFrames[this.stepIndex], 350 - this.scrollX, 148, 24);
                  graphics.drawImage(this.enemyWeapon, 350 - this.scrollX, 158, 24);
               }

               // Ground is drawn last in both turns, over the shot and bursts.
               graphics.drawImage(this.ground, 0 - this.scrollX, 163, 20);
               graphics.drawImage(this.ground, 176 - this.scrollX, 163, 20);
               graphics.drawImage(this.panel, this.screenWidth / 2, 0, 17);
               graphics.drawImage(this.panel, this.screenWidth / 2, 208, 33);
               BitmapFont.drawText(graphics, "angle", 5, 5, 0);
               BitmapFont.drawText(graphics, "power", 5, 13, 0);
               // The icon comes from the sign and the number from the magnitude; tick does not
               // clear windSign for the enemy's shot, so the player's wind stays on screen.
               if(this.windSign < 0) {
                  graphics.drawImage(this.windLeftIcon, 145, 3, 20);
                  BitmapFont.drawText(graphics, "" + Math.abs(this.windSign), 155, 13, 0);
               } else if(this.windSign == 0) {
                  graphics.drawImage(this.windNoneIcon, 145, 3, 20);
                  BitmapFont.drawText(graphics, "" + Math.abs(this.windSign), 150, 13, 0);
               } else if(this.windSign > 0) {
                  graphics.drawImage(this.windRightIcon, 145, 3, 20);
                  BitmapFont.drawText(graphics, "" + Math.abs(this.windSign), 155, 13, 0);
               }

               BitmapFont.drawText(graphics, "damage", 7, 190, 0);
               BitmapFont.drawText(graphics, "time:" + this.timeLeft, 110, 194, 0);
               graphics.setColor(255, 255, 255);
               graphics.fillRect(7, 197, 80, 5);
               graphics.setColor(255, 0, 0);
               graphics.fillRect(7, 197, this.damage, 5);
               graphics.setColor(0, 0, 0);
               graphics.drawRect(7, 197, 80, 5);
               graphics.setColor(255, 255, 0);
               graphics.fillRect(35, 5, 94, 4);
               graphics.setColor(0, 0, 0);
               graphics.drawRect(35, 5, 94, 4);
               graphics.setColor(255, 0, 0);
               graphics.fillRect(35, 13, 94, 4);
               graphics.setColor(0, 0, 0);
               graphics.drawRect(35, 13, 94, 4);
               graphics.setColor(0, 0, 255);
               // Angle marker at x 35 + angle, so 0..90 maps onto 35..125 inside the 94-px gauge.
               graphics.fillRect(37 + this.angle - 2, 5, 4, 4);
               if(!this.enemyTurn) {
                  // Power marker at x 35 + (power − 10) × 5, so 10..28 maps onto 35..125.
                  graphics.fillRect(37 + (this.power - 10) * 5 - 2, 13, 4, 4);
               } else {
                  graphics.fillRect(37 + (this.savedPower - 10) * 5 - 2, 13, 4, 4);
               }

               // The angle gauge sweeps until the first press, then the power gauge.
               switch(this.shootState) {
               case 0:
                  // Starting from 45 and stepping by 3 up to 90 and down to 0, angle always stays
                  // a multiple of 3 in 0..90, the sine table's keys; another start or step would
                  // make angleSine look up a missing key.
                  if(this.stepIndex == 0) {
                     switch(this.angleDir) {
                     case 0:
                        if(this.angle < 90) {
                           this.angle += 3;
                        } else {
                           this.angleDir = 1;
                        }
                        break;
                     case 1:
                        if(this.angle > 0) {
                           this.angle -= 3;
                        } else {
                           this.angleDir = 0;
                        }
                     }
                  }
                  break;
               case 1:
                  if(this.stepIndex == 0) {
                     switch(this.powerDir) {
                     case 0:
                        // Power sweeps 10..28 by 1 per paint and reverses at each end.
                        if(this.power - 10 < 18) {
                           ++this.power;
                        } else {
                           this.powerDir = 1;
                        }
                        break;
                     case 1:
                        if(this.power - 10 > 0) {
                           --this.power;
                        } else {
                           this.powerDir = 0;
                        }
                     }
                  }
               }

               // Damage 80 loses the stage through returnToMenu.
               if(this.damage >= 80) {
                  this.recordScore();
                  this.returnToMenu();
               }

               // Index 0 at 0 wins the stage: 50 goes onto level3Score before recordScore, and
               // state 1 keeps this branch from running again.
               if(this.enemyStates[0] == 0) {
                  this.level3Score += 50;
                  this.recordScore();
                  this.state = 1;
               }
               break;
            default:
               break;
            }
            break;
         // Results popup over a solid fill; which stage lines appear depends on stage, and the
         // next fire press is handled by keyPressed.
         case 1:
            graphics.setColor(132, 106, 66);
            graphics.fillRect(0, 0, 320, 320);
            graphics.drawImage(this.popupImage, this.screenWidth / 2, 2, 17);
            switch(this.stage) {
            case 1:
               BitmapFont.drawText(graphics, "Killed:" + this.killCount, this.screenWidth / 2, this.screenHeight / 2 - 20, 20);
               BitmapFont.drawText(graphics, "Level Score:" + this.level1Score, this.screenWidth / 2, this.screenHeight / 2 - 10, 20);
               break;
            case 2:
               BitmapFont.drawText(graphics, "Killed:" + this.killCount, this.screenWidth / 2, this.screenHeight / 2 - 20, 20);
               BitmapFont.drawText(graphics, "Level Score:" + this.level2Score, this.screenWidth / 2, this.screenHeight / 2 - 10, 20);
               break;
            case 3:
               // Stage 3 shows killCount as the bonus, and level3Score with the 50 and the kills
               // included.
               BitmapFont.drawText(graphics, "Bonus Score:" + this.killCount, this.screenWidth / 2, this.screenHeight / 2 - 20, 20);
               BitmapFont.drawText(graphics, "Level Score:" + this.level3Score, this.screenWidth / 2, this.screenHeight / 2 - 10, 20);
            }

            BitmapFont.drawText(graphics, "Total Score:" + this.totalScore, this.screenWidth / 2, this.screenHeight / 2, 20);
            graphics.drawImage(this.midlet.menuCanvas.footerImage, this.midlet.width / 2, this.midlet.height - 4, 33);
            break;
         case 2:
            // A state-2 paint draws nothing more; it restores 0 so that the following paint opens
            // the new stage's intro, begun having been cleared by resetLevel.
            this.state = 0;
         }
      } else {
         // While paused, paint draws only this band and no game state changes.
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, this.screenHeight / 2 - 10, this.screenWidth, 20);
         graphics.setColor(0, 0, 0);
         graphics.drawString("PAUSED", this.screenWidth / 2, this.screenHeight / 2 - 8, 17);
      }

      graphics.setColor(0, 0, 0);
      graphics.fillRect(0 - this.screenWidth, 0, this.screenWidth - this.scrollX, this.screenHeight);
      graphics.fillRect(this.screenWidth + this.screenWidth, 0, this.screenWidth - this.scrollX, this.screenHeight);
   }

   /**
    * Translates keys into fields for paint; each negative code pairs with a keypad key: −7 and #
    * pause, −6 and * leave, −5 and 5 fire, and −1, −2, −3, −4 move like 2, 8, 4, 6.
    */
   public final void keyPressed(int key) {
      switch(key) {
      case -7:
      case KEY_POUND:
         // Works paused or not; the repaint at once shows or clears the PAUSED band.
         this.paused = !this.paused;
         this.repaint();
         break;
      case -6:
      case KEY_STAR:
         if(!this.paused) {
            // Leaves for menuCanvas with screen 15; ignored while paused.
            GenghisKhan_N60.screen = 15;
            this.midlet.display.setCurrent(this.midlet.menuCanvas);
            return;
         }
         break;
      case -5:
      case KEY_NUM5:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               // A press during the intro only sets begun and never fires.
               if(this.begun) {
                  switch(this.stage) {
                  case 1:
                  case 2:
                     // Stages 1 and 2: starts the eight-step shot only when none is running, so
                     // shots never overlap.
                     if(this.shootState == 0) {
                        if(this.midlet.soundSetting == 0) {
                           try {
                              this.midlet.shotSound.start();
                           } catch (Exception ex) {
                           }
                        }
                        this.shootState = 1;
                     }
                     break;
                  case 3:
                     // Stage 3, player's turn only: the first press fixes the angle (shootState
                     // 1), the second fixes the power and starts the launch (stepIndex 1); later
                     // presses do nothing until tick resets both.
                     if(!this.enemyTurn) {
                        switch(this.shootState) {
                        case 0:
                           this.shootState = 1;
                           break;
                        case 1:
                           if(this.stepIndex == 0) {
                              this.stepIndex = 1;
                              this.savedPower = this.power;
                           }
                        }
                     }
                  }
                  break;
               }

               this.begun = true;
               break;
            case 1:
               switch(this.stage) {
               case 1:
                  // Stages 1 and 2 advance only with 50 or more kills; otherwise screen 19 is
                  // set and menuCanvas shown.
                  if(this.killCount >= 50) {
                     this.loadLevel2();
                     this.stage = 2;
                     this.state = 2;
                  } else {
                     GenghisKhan_N60.screen = 19;
                     this.midlet.display.setCurrent(this.midlet.menuCanvas);
                  }
                  break;
               case 2:
                  if(this.killCount >= 50) {
                     this.loadLevel3();
                     this.stage = 3;
                     this.state = 2;
                  } else {
                     GenghisKhan_N60.screen = 19;
                     this.midlet.display.setCurrent(this.midlet.menuCanvas);
                  }
                  break;
               case 3:
                  // Stage 3 reaches results only by winning or by the clock, and either way leaves
                  // with screen 18.
                  GenghisKhan_N60.screen = 18;
                  this.midlet.display.setCurrent(this.midlet.menuCanvas);
               }
            }

            // Runs on every unpaused fire press. After an advance, stage − 1 exceeds choiceLimit
            // once; that raises the limit and calls saveUnlockedLevel.
            if(this.stage - 1 > this.midlet.menuCanvas.choiceLimit) {
               this.midlet.menuCanvas.choiceLimit = this.stage - 1;
               this.midlet.saveUnlockedLevel();
               return;
            }
         }
         break;
      case -4:
      case KEY_NUM6:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.begun) {
                  switch(this.stage) {
                  case 1:
                  case 2:
                     // A direction is taken only while no shot is running, but a key already held
                     // keeps moving the sight during a shot.
                     if(this.shootState == 0) {
                        this.keyDir = 6;
                     }
                  }
               }
            }
            return;
         }
         break;
      case -3:
      case KEY_NUM4:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.begun) {
                  switch(this.stage) {
                  case 1:
                  case 2:
                     if(this.shootState == 0) {
                        this.keyDir = 4;
                     }
                  }
               }
            }
            return;
         }
         break;
      case -2:
      case KEY_NUM8:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.begun) {
                  switch(this.stage) {
                  case 1:
                  case 2:
                     if(this.shootState == 0) {
                        this.keyDir = 8;
                     }
                  }
               }
            }
            return;
         }
         break;
      case -1:
      case KEY_NUM2:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.begun) {
                  switch(this.stage) {
                  case 1:
                  case 2:
                     if(this.shootState == 0) {
                        this.keyDir = 2;
                     }
                  }
               }
            }
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Releasing any of the four direction keys clears keyDir, whichever direction it held. Releases
    * while paused are dropped, so a direction held across a pause keeps moving the sight
    * afterwards until the next release.
    */
   public final void keyReleased(int key) {
      switch(key) {
      case -4:
      case KEY_NUM6:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.begun) {
                  switch(this.stage) {
                  case 1:
                  case 2:
                     this.keyDir = 0;
                  }
               }
            }
            return;
         }
         break;
      case -3:
      case KEY_NUM4:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.begun) {
                  switch(this.stage) {
                  case 1:
                  case 2:
                     this.keyDir = 0;
                  }
               }
            }
         }
         break;
      case -2:
      case KEY_NUM8:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.begun) {
                  switch(this.stage) {
                  case 1:
                  case 2:
                     this.keyDir = 0;
                  }
               }
            }
            return;
         }
         break;
      case -1:
      case KEY_NUM2:
         if(!this.paused) {
            switch(this.state) {
            case 0:
               if(this.begun) {
                  switch(this.stage) {
                  case 1:
                  case 2:
                     this.keyDir = 0;
                  }
               }
            }
            return;
         }
         break;
      default:
         break;
      }
   }

   /**
    * Copies into fresh arrays, so play edits enemyStates while levelStates keeps the layout.
    * playerFrames is reloaded with the nine frames shootState indexes.
    */
   public final void loadLevel2() {
      // The sight goes back to the screen centre for the new stage.
      this.posX = this.screenWidth / 2;
      this.posY = this.screenHeight / 2;
      this.enemyX = new int[this.levelXs.length];
      this.enemyY = new int[this.levelYs.length];
      this.enemyStates = new int[this.levelStates.length];

      for(int i = 0; i < this.levelXs.length; ++i) {
         this.enemyX[i] = this.levelXs[i];
         this.enemyY[i] = this.levelYs[i];
         this.enemyStates[i] = this.levelStates[i];
      }

      try {
         this.enemyArcher = Image.createImage("/en2.png");
         this.enemyDead = Image.createImage("/en2d.png");
         this.fireImage = Image.createImage("/efire2.png");
         this.playerFrames = new Image[9];
         this.playerFrames[0] = Image.createImage("/h1.png");
         this.playerFrames[1] = Image.createImage("/h2.png");
         this.playerFrames[2] = Image.createImage("/h3.png");
         this.playerFrames[3] = Image.createImage("/h4.png");
         this.playerFrames[4] = Image.createImage("/h5.png");
         this.playerFrames[5] = Image.createImage("/h6.png");
         this.playerFrames[6] = Image.createImage("/h7.png");
         this.playerFrames[7] = Image.createImage("/h8.png");
         this.playerFrames[8] = Image.createImage("/h9.png");
         // Stage-2 scenery reuses castleWall and mountainImage and fills castleGate and
         // castleTower, which the constructor does not load.
         this.castleWall = Image.createImage("/castle21.png");
         this.mountainImage = Image.createImage("/castle22.png");
         this.castleGate = Image.createImage("/castle23.png");
         this.castleTower = Image.createImage("/castle24.png");
      } catch (Exception ex) {
         System.out.println("Error in image loading" + ex);
      }

      this.resetLevel();
   }

   /**
    * buildSineTable must run before the first launch; randomizeWind runs before resetLevel, which
    * leaves the wind alone.
    */
   public final void loadLevel3() {
      this.fired = false;
      this.enemyTurn = false;
      this.posY = 149;
      this.velocityX = 0;
      this.velocityY = 0;
      this.flightTime = 0;
      this.power = 10;
      this.scrollDelta = 0;
      this.posX = 15;
      this.scrollX = 0;
      this.phase = 0;
      this.stepIndex = 0;
      this.hitState = 0;
      this.shootState = 0;
      this.angle = 45;
      // Rebuilt on every loadLevel3 call.
      buildSineTable();
      this.enemyX = new int[this.castleXs.length];
      this.enemyY = new int[this.castleYs.length];
      this.enemyStates = new int[this.castleStates.length];

      for(int i = 0; i < this.castleXs.length; ++i) {
         this.enemyX[i] = this.castleXs[i];
         this.enemyY[i] = this.castleYs[i];
         this.enemyStates[i] = this.castleStates[i];
      }

      try {
         this.cannonball = Image.createImage("/paodan3.png");
         this.enemySoldier = Image.createImage("/en3.png");
         this.enemyDead = Image.createImage("/en3d.png");
         this.castleWall = Image.createImage("/castle31.png");
         this.mountainImage = Image.createImage("/castle32.png");
         this.castleGate = Image.createImage("/mt.png");
         this.weaponImage = Image.createImage("/weapon3.png");
         this.enemyArcher = Image.createImage("/flag3.png");
         // playerFrames shrinks to four, matching stepIndex's 0..3 range in stage 3.
         this.playerFrames = new Image[4];
         this.playerFrames[0] = Image.createImage("/ps0.png");
         this.playerFrames[1] = Image.createImage("/ps1.png");
         this.playerFrames[2] = Image.createImage("/ps2.png");
         this.playerFrames[3] = Image.createImage("/ps3.png");
         this.burstFrames = new Image[2];
         this.burstFrames[0] = Image.createImage("/bx0.png");
         this.burstFrames[1] = Image.createImage("/bx1.png");
         this.enemyWeapon = Image.createImage("/eweapon3.png");
         this.soldierFrames = new Image[4];
         this.soldierFrames[0] = Image.createImage("/eps0.png");
         this.soldierFrames[1] = Image.createImage("/eps1.png");
         this.soldierFrames[2] = Image.createImage("/eps2.png");
         this.soldierFrames[3] = Image.createImage("/eps3.png");
         this.windLeftIcon = Image.createImage("/w0.png");
         this.windNoneIcon = Image.createImage("/w1.png");
         this.windRightIcon = Image.createImage("/w2.png");
      } catch (Exception ex) {
         System.out.println("Error in image loading" + ex);
      }

      this.randomizeWind();
      this.resetLevel();
   }

   /**
    * Per-level reset: killCount and timeLeft start over each stage. The score totals survive in
    * level1Score, level2Score and level3Score.
    */
   final void resetLevel() {
      this.stepIndex = 0;
      this.scrollX = 0;
      this.arrowHit = false;
      this.fired = false;
      this.enemyTurn = false;
      this.begun = false;
      this.damage = 0;
      this.savedX = 0;
      this.phase = 0;
      this.keyDir = 0;
      this.hitState = 0;
      this.arrowX = 0;
      this.arrowY = 0;
      this.burstStep = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.frameCount = 0;
      this.shootState = 0;
      this.scrollDelta = 0;
      this.timeLeft = 99;
      this.killCount = 0;
      this.introOffset = 0;
   }

   // Sine values scaled by 100000, keyed by angle in degrees.
   private static void buildSineTable() {
      // Keys are decimal strings of the multiples of 3 from 0 to 90, so a lookup must use
      // String.valueOf on such a value; any other key returns null. For example, get("45") gives
      // 70711.
      angleTable = new Hashtable();
      angleTable.put(String.valueOf(0), new Integer(0));
      angleTable.put(String.valueOf(3), new Integer(5236));
      angleTable.put(String.valueOf(6), new Integer(10453));
      angleTable.put(String.valueOf(9), new Integer(15643));
      angleTable.put(String.valueOf(12), new Integer(20791));
      angleTable.put(String.valueOf(15), new Integer(25882));
      angleTable.put(String.valueOf(18), new Integer(30902));
      angleTable.put(String.valueOf(21), new Integer(35837));
      angleTable.put(String.valueOf(24), new Integer(40674));
      angleTable.put(String.valueOf(27), new Integer(45400));
      angleTable.put(String.valueOf(30), new Integer(50000));
      angleTable.put(String.valueOf(33), new Integer(54464));
      angleTable.put(String.valueOf(36), new Integer(58779));
      angleTable.put(String.valueOf(39), new Integer(62932));
      angleTable.put(String.valueOf(42), new Integer(66913));
      angleTable.put(String.valueOf(45), new Integer(70711));
      angleTable.put(String.valueOf(48), new Integer(74314));
      angleTable.put(String.valueOf(51), new Integer(77715));
      angleTable.put(String.valueOf(54), new Integer(80902));
      angleTable.put(String.valueOf(57), new Integer(83867));
      angleTable.put(String.valueOf(60), new Integer(86603));
      angleTable.put(String.valueOf(63), new Integer(89101));
      angleTable.put(String.valueOf(66), new Integer(91355));
      angleTable.put(String.valueOf(69), new Integer(93358));
      angleTable.put(String.valueOf(72), new Integer(95106));
      angleTable.put(String.valueOf(75), new Integer(96593));
      angleTable.put(String.valueOf(78), new Integer(97815));
      angleTable.put(String.valueOf(81), new Integer(98769));
      angleTable.put(String.valueOf(84), new Integer(99452));
      angleTable.put(String.valueOf(87), new Integer(99863));
      angleTable.put(String.valueOf(90), new Integer(100000));
   }

   private void randomizeWind() {
      // Math.abs of nextInt % 7 gives 0..6, each about one time in seven; windSpeed is 200000 per
      // unit of windSign. Example: index 3 gives sign 2 and 400000, so a 707110 launch advances
      // (707110 + 400000) × t / 100000, 11 px at t = 1.
      this.windIndex = Math.abs(this.random.nextInt() % 7);
      switch(this.windIndex) {
      case 0:
      case 7:
         this.windSpeed = 0;
         this.windSign = 0;
         break;
      case 1:
         this.windSpeed = 200000;
         this.windSign = 1;
         break;
      case 2:
         this.windSpeed = -200000;
         this.windSign = -1;
         break;
      case 3:
         this.windSpeed = 400000;
         this.windSign = 2;
         break;
      case 4:
         this.windSpeed = -400000;
         this.windSign = -2;
         break;
      case 5:
         this.windSpeed = 600000;
         this.windSign = 3;
         break;
      case 6:
         this.windSpeed = -600000;
         this.windSign = -3;
         break;
      default:
         return;
      }
   }

   /**
    * Fills a 320×320 area, then slides the popup and text up 8 px per paint from 208 px below
    * their resting place; after 26 paints introOffset is 208 and they stop.
    */
   private void drawIntro(Graphics graphics) {
      graphics.setColor(132, 106, 66);
      graphics.fillRect(0, 0, 320, 320);
      if(this.introOffset < 208) {
         this.introOffset += 8;
      }

      graphics.drawImage(this.popupImage, this.screenWidth / 2, 208 - this.introOffset + 2, 17);
      switch(this.stage) {
      case 1:
         BitmapFont.drawText(graphics, "Battle on the Steppes", this.screenWidth / 2, this.screenHeight / 2 - 45 - this.introOffset + 208, 20);
         BitmapFont.drawText(graphics, "Mongol horsemen are", this.screenWidth / 2, this.screenHeight / 2 - 30 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "most feared for the", this.screenWidth / 2, this.screenHeight / 2 - 20 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "accuracy of their", this.screenWidth / 2, this.screenHeight / 2 - 10 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "arrows and the stamina", this.screenWidth / 2, this.screenHeight / 2 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "Shoot 50 enemies to", this.screenWidth / 2, this.screenHeight / 2 + 10 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "prove yourself to", this.screenWidth / 2, this.screenHeight / 2 + 20 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "the great Khan", this.screenWidth / 2, this.screenHeight / 2 + 30 + 208 - this.introOffset, 20);
         break;
      case 2:
         BitmapFont.drawText(graphics, "The Siege", this.screenWidth / 2, this.screenHeight / 2 - 45 - this.introOffset + 208, 20);
         BitmapFont.drawText(graphics, "The fortress has", this.screenWidth / 2, this.screenHeight / 2 - 30 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "been besieged, but", this.screenWidth / 2, this.screenHeight / 2 - 20 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "is yet well defended.", this.screenWidth / 2, this.screenHeight / 2 - 10 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "Kill 50 soldiers to", this.screenWidth / 2, this.screenHeight / 2 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "weaken the enemy", this.screenWidth / 2, this.screenHeight / 2 + 10 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "before you can attempt", this.screenWidth / 2, this.screenHeight / 2 + 20 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "to destroy the fortress.", this.screenWidth / 2, this.screenHeight / 2 + 30 + 208 - this.introOffset, 20);
         break;
      case 3:
         BitmapFont.drawText(graphics, "Final Conquest", this.screenWidth / 2, this.screenHeight / 2 - 45 - this.introOffset + 208, 20);
         BitmapFont.drawText(graphics, "The fortress walls", this.screenWidth / 2, this.screenHeight / 2 - 30 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "may seem impregnable,", this.screenWidth / 2, this.screenHeight / 2 - 20 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "but the enemies morale", this.screenWidth / 2, this.screenHeight / 2 - 10 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "is low. Destroy the", this.screenWidth / 2, this.screenHeight / 2 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "enemies flag with a", this.screenWidth / 2, this.screenHeight / 2 + 10 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "well placed shot and", this.screenWidth / 2, this.screenHeight / 2 + 20 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "the garrison commander", this.screenWidth / 2, this.screenHeight / 2 + 30 + 208 - this.introOffset, 20);
         BitmapFont.drawText(graphics, "will capitulate.", this.screenWidth / 2, this.screenHeight / 2 + 40 + 208 - this.introOffset, 20);
         break;
      default:
         break;
      }

      // The footer comes to rest at y 188 once introOffset reaches 208.
      graphics.drawImage(this.midlet.menuCanvas.footerImage, this.screenWidth / 2, 208 - this.introOffset + 188, 17);
   }

   /**
    * The sine: looks the table up at the angle itself, mirrored about 90, and feeds the vertical
    * speed. Example: angleSine(30) is 50000 and angleSine(120) is 86603.
    */
   private static int angleSine(int degrees) {
      lookupKey = degrees > 90 ? 180 - degrees : degrees;
      // Needs buildSineTable to have run and degrees to be a multiple of 3 in 0..180; otherwise
      // get returns null and intValue throws NullPointerException.
      lookupValue = ((Integer) angleTable.get(String.valueOf(lookupKey))).intValue();
      return lookupValue;
   }

   /**
    * The cosine: looks the table up at 90 minus the angle, negated above 90, and feeds the
    * horizontal speed. Example: angleCosine(30) is 86603 and angleCosine(120) is −50000.
    */
   private static int angleCosine(int degrees) {
      if(degrees > 90) {
         lookupKey = degrees - 90;
      } else {
         lookupKey = 90 - degrees;
      }

      // Same range rule as angleSine; 90 looks up key 0 and returns 0.
      lookupValue = ((Integer) angleTable.get(String.valueOf(lookupKey))).intValue();
      if(degrees <= 90) {
         return lookupValue;
      }
      return -lookupValue;
   }

   /**
    * Puts back the stage-1 layout and images and clears every score total; it does not touch
    * stage, killCount, timeLeft or begun.
    */
   final void resetGame() {
      this.enemyX = new int[this.initialX.length];
      this.enemyY = new int[this.initialY.length];
      this.enemyStates = new int[this.initialStates.length];
      this.enemyDrift = new int[this.initialDrift.length];

      for(int i = 0; i < this.initialStates.length; ++i) {
         this.enemyX[i] = this.initialX[i];
         this.enemyY[i] = this.initialY[i];
         this.enemyStates[i] = this.initialStates[i];
         this.enemyDrift[i] = this.initialDrift[i];
      }

      try {
         this.panel = Image.createImage("/panel.png");
         this.soldierFrames = new Image[6];
         this.soldierFrames[0] = Image.createImage("/h11.png");
         this.soldierFrames[1] = Image.createImage("/h12.png");
         this.soldierFrames[2] = Image.createImage("/h13.png");
         this.soldierFrames[3] = Image.createImage("/h14.png");
         this.soldierFrames[4] = Image.createImage("/h15.png");
         this.soldierFrames[5] = Image.createImage("/h16.png");
         this.playerFrames = new Image[9];
         this.playerFrames[0] = Image.createImage("/h1.png");
         this.playerFrames[1] = Image.createImage("/h2.png");
         this.playerFrames[2] = Image.createImage("/h3.png");
         this.playerFrames[3] = Image.createImage("/h4.png");
         this.playerFrames[4] = Image.createImage("/h5.png");
         this.playerFrames[5] = Image.createImage("/h6.png");
         this.playerFrames[6] = Image.createImage("/h7.png");
         this.playerFrames[7] = Image.createImage("/h8.png");
         this.playerFrames[8] = Image.createImage("/h9.png");
         this.skyBackground = Image.createImage("/bg3.png");
         this.castleWall = Image.createImage("/bg1.png");
         this.mountainImage = Image.createImage("/mt.png");
         this.ground = Image.createImage("/gd.png");
         this.sight = Image.createImage("/zx.png");
         this.enemyArcher = Image.createImage("/en1.png");
         this.enemyDead = Image.createImage("/en1d.png");
         this.fireImage = Image.createImage("/efire1.png");
         this.earImage1 = Image.createImage("/ear1.png");
         this.earImage2 = Image.createImage("/ear2.png");
      } catch (Exception ex) {
         System.out.println("Error in image loading" + ex);
      }

      this.killTotal = 0;
      this.totalScore = 0;
      this.level1Score = 0;
      this.level2Score = 0;
      this.level3Score = 0;
      this.posX = this.screenWidth / 2;
      this.posY = this.screenHeight / 2;
   }

   /**
    * The loss exit used by all three stages.
    */
   private void returnToMenu() {
      GenghisKhan_N60.screen = 17;
      this.midlet.display.setCurrent(this.midlet.menuCanvas);
   }

   /**
    * Stages 1 and 2 overwrite their own score, so repeated calls give the same total. Stage 3 adds
    * killCount to level3Score on every call.
    */
   private void recordScore() {
      switch(this.stage) {
      case 1:
         this.level1Score = this.killCount;
         this.totalScore = this.level1Score;
         break;
      case 2:
         this.level2Score = this.killCount;
         this.totalScore = this.level1Score + this.level2Score;
         break;
      case 3:
         // Example: 7 kills and a win give level3Score 50 + 7 = 57; a second call would make it
         // 64.
         this.level3Score = this.killCount + this.level3Score;
         this.totalScore = this.level1Score + this.level2Score + this.level3Score;
         break;
      default:
         return;
      }
   }

   /**
    * Requests a frame, then moves any stage-3 shot. flightTime advances only while a shot is in
    * the air in stage 3 during play, and not while paused.
    */
   public final void tick() {
      this.repaint(0, 0, this.screenWidth, this.screenHeight);
      // Flight steps run only in stage 3, during play, unpaused, with a shot fired.
      if(this.fired && this.stage == 3 && this.state == 0 && !this.paused) {
         ++this.flightTime;
         if(!this.enemyTurn) {
            // The player's shot has landed or left the screen: hand the turn to the enemy.
            if((this.posY >= 175 || this.posX > 176) && this.hitState == 0) {
               this.posY = 149;
               this.fired = false;
               this.velocityX = 0;
               this.velocityY = 0;
               this.flightTime = 0;
               // Power 0 and stepIndex 0 let the enemy's first paint choose its own power; the
               // enemy shot starts at (160, 149) with the camera at 176 on its side.
               this.power = 0;
               this.scrollDelta = 0;
               this.enemyTurn = true;
               this.posX = 160;
               this.scrollX = 176;
               this.phase = 0;
               this.stepIndex = 0;
               // windSpeed is zeroed for the enemy's shot only; randomizeWind sets a new one when
               // the turn comes back.
               this.windSpeed = 0;
               this.hitState = 0;
            }
         } else if((this.posY >= 175 || this.posX < 0) && this.hitState == 0) {
            // The enemy shot has landed or left the left edge: back to the player's launch point
            // with angle 45, power 10, both gauges restarting and new wind.
            this.posY = 149;
            this.fired = false;
            this.velocityX = 0;
            this.velocityY = 0;
            this.flightTime = 0;
            this.power = 10;
            this.scrollDelta = 0;
            this.enemyTurn = false;
            this.posX = 15;
            this.scrollX = 0;
            this.phase = 0;
            this.stepIndex = 0;
            this.hitState = 0;
            this.shootState = 0;
            this.angle = 45;
            this.randomizeWind();
         }
      }

      // Runs on every tick in any stage; fired keeps it idle outside stage-3 flights, and it
      // requests another repaint either way.
      this.updateProjectile();
   }

   /**
    * Positions are recomputed from flightTime with speeds scaled by 100000, so rounding does not
    * build up; only x while the camera follows, or after it stops, is stepped from the last value.
    */
   private void updateProjectile() {
      if(this.fired && !this.paused) {
         if(!this.enemyTurn) {
            // Player's shot: free flight until screen x 88, then the shot is pinned at savedX
            // while the camera (scrollX) carries the motion until scrollX reaches 164; after that
            // the shot moves on screen again.
            if(this.posX >= 88 && this.scrollX < 164) {
               if(this.phase == 0) {
                  this.savedX = this.posX;
                  ++this.phase;
               }

               this.posX = this.savedX;
               // The difference of two truncated positions, so the steps add up to the exact
               // position. With speed 707110 the shot reaches x 91 at t = 13, and t = 14 adds 98 −
               // 91 = 7 to scrollX.
               this.scrollDelta = (this.velocityX + this.windSpeed) * this.flightTime / 100000 - (this.velocityX + this.windSpeed) * (this.flightTime - 1) / 100000;
               this.scrollX += this.scrollDelta;
            } else if(this.posX < 88 && this.scrollX <= 0) {
               // x = (velocityX + windSpeed) × t / 100000, counted from the left edge.
               this.posX = (this.velocityX + this.windSpeed) * this.flightTime / 100000;
            } else if(this.scrollX >= 164 && this.posX < 176) {
               // Once the camera stops, the shot advances by the last scrollDelta each tick, a
               // constant speed.
               this.posX = this.posX + this.scrollDelta;
            }
         } else if(this.posX > 88 && this.scrollX > 0) {
            // Enemy's shot: the same formula mirrored, leftwards from x 160.
            this.posX = 160 - (this.velocityX + this.windSpeed) * this.flightTime / 100000;
         } else if(this.posX <= 88 && this.scrollX > 0) {
            if(this.phase == 0) {
               this.savedX = this.posX;
               ++this.phase;
            }

            this.posX = this.savedX;
            // The step is negative, so scrollX falls as the shot travels left, down to 0.
            this.scrollDelta = (this.velocityX + this.windSpeed) * (this.flightTime - 1) / 100000 - (this.velocityX + this.windSpeed) * this.flightTime / 100000;
            this.scrollX += this.scrollDelta;
         } else if(this.scrollX <= 0 && this.posX >= 0) {
            // With the camera at 0, the shot moves left on screen by the size of the last step.
            this.posX = this.posX - Math.abs(this.scrollDelta);
         }

         // Extra climb of 4 px per tick, 2.8 when velocityY is negative, none when it is 0 (angle
         // 0).
         int lift = this.flightTime * 400000;
         if(this.velocityY == 0) {
            lift = 0;
         } else if(this.velocityY < 0) {
            lift = 280000 * this.flightTime;
         }

         // y = 148 − (velocityY·t − 100000·t² + lift) / 100000, so 148 at launch, pulled down by
         // t² px. Example: angle 45, power 10 peaks at y 117 near t = 5, gives 173 at t = 13 and
         // 189 at t = 14, which tick's next check sees. 100000·t² stays within int up to t = 146.
         this.posY = (14800000 - (this.velocityY * this.flightTime - 100000 * this.flightTime * this.flightTime + lift)) / 100000;
      }

      this.repaint();
   }
}
