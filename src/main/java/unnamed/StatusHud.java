/*
 * Draws a two-player status overlay on a Graphics: a two-digit timer, two gauges, round pips, name
 * labels, and rows of direction and button icons decoded from packed input words. setGauges or
 * resetBars seed the gauge lengths, each call to update moves the timer digits and drains or
 * refills the gauges toward their targets, and paint draws the layout chosen by GameState.hudMode.
 * The gauge lengths, timer digits, round counts, pip count, selected slots, change flags and
 * refill counter are static, so every instance shares them. The constructor must load all three
 * sprite sheets before anything is painted, since a failed load leaves sprites null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StatusHud
{
  /**
   * Both timer sprites share the digit sheet cut into 8 by 14 frames; update sets each one's frame
   * to a digit and paint places the pair 8 px apart at x 152 and 160.
   */
  public Sprite timerTensSprite;
  public Sprite timerOnesSprite;
  /**
   * Cut into 12 by 12 frames; the move-list code uses frames 0..11 as one set and picks a second
   * set by adding 12 to the same index.
   */
  public Sprite iconSprite;
  /**
   * Cut into 44 by 10 frames, one per name; paint selects the frame from getNameFrame and centers
   * it using labelWidths.
   */
  public Sprite labelSprite;
  /**
   * Current pixel lengths of the two gauges, index 0 for the left side and 1 for the right; values
   * 0..200 passed to setGauges land in 0..barMaxLength.
   */
  public static int[] barLengths = { 0, 0 };
  /**
   * Last digits given to the timer sprites, so update calls setFrame only when a digit changes.
   */
  public static int[] timerDigits = { 0, 0 };
  /**
   * Filled pip count per side; a pip is filled while its index is below this count.
   */
  public static int[] roundsWon = { 0, 0 };
  /**
   * Full gauge length in pixels. Values on a 0..200 scale map onto it by value * barMaxLength /
   * 200, so with barMaxLength 100 a value of 150 gives 75.
   */
  private int barMaxLength;
  /**
   * Change bits: update ORs in 1 for the timer and 2 and 4 for the gauges, setGauges and paint set
   * the low 24 bits, and paint clears it to 0 after drawing.
   */
  private static int dirtyFlags = 0;
  /**
   * Number of pips drawn per side in modes 1 and 2.
   */
  public static int pipCount = 0;
  private GameState gameState;
  /**
   * Move slot whose input list each side shows in modes 0 and 3; -1 hides that side's list.
   */
  public static int[] selectedSlots = { -1, -1 };
  /**
   * Pixel width of each label frame, indexed by getNameFrame, so that frame must be 0..7.
   */
  private int[] labelWidths = { 33, 30, 44, 34, 37, 37, 23, 19 };
  /**
   * Vertical shift of the timer and gauges; paint sets it to 8 in modes 1 and 2 and to 0 in modes
   * 0, 3 and 4 before using it.
   */
  public int yOffset = 0;
  /**
   * Consecutive mode-3 updates in which the right gauge has ended exactly at its target.
   */
  private static int fullBarTicks;
  /**
   * Mirroring used by mode 4 on the previous paint, held while getInputState() returns 1.
   */
  public boolean mirrorFlag = false;

  /**
   * Each resource id is loaded twice, once for the bytes and once for their length. If a load or
   * decode throws, the message and trace are printed and every sprite not yet assigned stays null,
   * so later calls that use one throw NullPointerException.
   */
  public StatusHud(GameState gameState, int barMaxLength) {
    this.gameState = gameState;
    this.barMaxLength = barMaxLength;
    try
    {
      Image digitsImage = Image.createImage(ResourceLoader.load(65557), 0, ResourceLoader.load(65557).length);
      Image labelsImage = Image.createImage(ResourceLoader.load(65553), 0, ResourceLoader.load(65553).length);
      Image iconsImage = Image.createImage(ResourceLoader.load(65556), 0, ResourceLoader.load(65556).length);
      this.timerTensSprite = new Sprite(digitsImage, 8, 14);
      this.timerOnesSprite = new Sprite(digitsImage, 8, 14);
      this.iconSprite = new Sprite(iconsImage, 12, 12);
      this.labelSprite = new Sprite(labelsImage, 44, 10);
    } catch (Exception e) {
      System.out.println("Failed loading image");
      e.printStackTrace();
    }
  }

  // Each input word holds one direction in bits 16..24 and up to three buttons in bits 25..27.
  private static int measureWidth(int[] inputs) {
    // Returns the pixel width paintInputs advances across for the same array; element 0 is skipped
    // because it holds the move kind. Example: a word with one direction bit and one button bit
    // gives 12 + 10 separator + 12 + 6 trailing gap = 40.
    int width = 0;
    for (int index = 1; index < inputs.length; index++) {
      boolean hasPrevious = false;
      int input = inputs[index];
      int mask = 65536;
      // Only the lowest set bit of 16..24 counts because of the break; bit 24 counts 24 px because
      // it is drawn as two icons.
      for (int bit = 0; bit < 9; bit++) {
        if ((input & mask) != 0) {
          if (bit < 8) {
            width += 12;
            hasPrevious = true;
          } else if (bit == 8) {
            width += 24;
            hasPrevious = true;
          }

          break;
        }

        mask <<= 1;
      }

      int buttonMask = 33554432;
      // The 10 px separator is added only before a button that follows a direction or another
      // button in the same word.
      for (int button = 0; button < 3; button++) {
        if ((inputs[index] & buttonMask) != 0) {
          if (hasPrevious) {
            width += 10;
          }
          width += 12;
          hasPrevious = true;
        }

        buttonMask <<= 1;
      }

      // A 6 px gap follows every word, the last included, so the measured width contains it.
      width += 6;
    }

    return width;
  }

  /**
   * Draws every word after element 0 on one row at y, starting half of measureWidth left of
   * centerX; each x advance here matches what measureWidth adds, so the two must change together.
   * Icons sit 4 px right of the running x.
   */
  public final void paintInputs(Graphics graphics, int centerX, int y, int[] inputs) {
    int x = centerX - (measureWidth(inputs) >> 1);

    // True when the first input word is exactly bit 20 with nothing else set.
    boolean neutralFirst = inputs[1] == 1048576;
    // The first drawn direction uses the highlighted frame set for these move kinds.
    boolean highlightNext = (inputs[0] == 1) || (((inputs[0] == 6) || (inputs[0] == 7) || (inputs[0] == 12)) && neutralFirst);
    // highlightNext is consumed by the first direction drawn, so at most one icon uses frames
    // 0..7; every other direction uses frame bit + 12.
    for (int index = 1; index < inputs.length; index++) {
      boolean hasPrevious = false;
      int input = inputs[index];
      int mask = 65536;
      int rowY = y;

      for (int bit = 0; bit < 9; bit++) {
        if ((input & mask) != 0) {
          if (bit < 8) {
            if (highlightNext) {
              this.iconSprite.setFrame(bit);
              highlightNext = false;
            } else {
              this.iconSprite.setFrame(bit + 12);
            }
            this.iconSprite.setPosition(x + 4, rowY);
            this.iconSprite.paint(graphics);
            x += 12;
            hasPrevious = true;
          }
          else if (bit == 8) {
            // Bit 24 draws frame 14 twice side by side, matching the 24 px measureWidth counts for
            // it.
            this.iconSprite.setFrame(14);
            this.iconSprite.setPosition(x + 4, rowY);
            this.iconSprite.paint(graphics);
            x += 12;
            this.iconSprite.setPosition(x + 4, rowY);
            this.iconSprite.paint(graphics);
            x += 12;
            hasPrevious = true;
          }

          break;
        }

        mask <<= 1;
      }

      int buttonMask = 33554432;
      for (int button = 0; button < 3; button++) {
        if ((inputs[index] & buttonMask) != 0) {
          // Frame 20 is the separator, drawn 1 px left of the usual offset; buttons use frames 21,
          // 22 and 23.
          if (hasPrevious) {
            this.iconSprite.setFrame(20);
            this.iconSprite.setPosition(x + 4 - 1, rowY);
            this.iconSprite.paint(graphics);
            x += 10;
          }

          this.iconSprite.setFrame(button + 9 + 12);
          this.iconSprite.setPosition(x + 4, rowY);
          this.iconSprite.paint(graphics);
          x += 12;
          hasPrevious = true;
        }

        buttonMask <<= 1;
      }

      x += 6;
    }
  }

  /**
   * Sets both gauge lengths at once, without the gradual drain update applies, and marks
   * everything changed. Example: barMaxLength 100 with firstValue 200 and secondValue 50 gives
   * lengths 100 and 25.
   */
  public final void setGauges(int firstValue, int secondValue, int slotCount, int firstRoundsWon, int secondRoundsWon) {
    barLengths[0] = (firstValue * this.barMaxLength / 200);
    barLengths[1] = (secondValue * this.barMaxLength / 200);
    pipCount = slotCount;
    roundsWon[0] = firstRoundsWon;
    roundsWon[1] = secondRoundsWon;

    dirtyFlags = 16777215;
  }

  /**
   * Has effect only while GameState.getMode() is 1, 2 or 3. The tens and ones passed in are used
   * only when Timing.roundTime is negative, since otherwise they are recomputed from it.
   */
  public final void update(int tens, int ones, int firstValue, int secondValue, int firstRoundsWon, int secondRoundsWon) {
    switch (GameState.getMode()) {
    case 1:
    case 2:
    case 3:
      float seconds;
      // Dividing Timing.roundTime by 30 gives the seconds shown. Example: 1234 gives 41.1, so tens 4
      // and ones 1. A negative timer keeps the tens and ones passed in.
      if ((seconds = Timing.roundTime / 30.0F) >= 0.0F) {
        tens = (int)seconds / 10;
        ones = (int)seconds % 10;
      }
      // Targets use the same 0..200 to pixel scaling as setGauges.
      int firstTarget = firstValue * this.barMaxLength / 200;
      int secondTarget = secondValue * this.barMaxLength / 200;

      // Both sprite frames are set even when only one digit differs, and bit 1 is raised only on a
      // change.
      if ((tens != timerDigits[0]) || (ones != timerDigits[1])) {
        this.timerTensSprite.setFrame(tens);
        this.timerOnesSprite.setFrame(ones);
        timerDigits[0] = tens; timerDigits[1] = ones; dirtyFlags |= 1;
      }
      // Each bar drains 2 units per update and is clamped at its target.
      if ((barLengths[0] > firstTarget) && (barLengths[0] > 0)) {
        // Example: length 61 with target 60 drops to 59 and is raised back to 60; a gauge at or
        // below 0 is left alone.
        barLengths[0] -= 2;

        if (barLengths[0] < firstTarget) {
          barLengths[0] = firstTarget;
        }
      }

      // Bit 2, like bit 4 below, is set on every call in these modes whether or not a gauge moved.
      dirtyFlags |= 2;
      if ((barLengths[1] > secondTarget) && (barLengths[1] > 0)) {
        barLengths[1] -= 2;

        if (barLengths[1] < secondTarget) {
          barLengths[1] = secondTarget;
        }
      }
      // In mode 3 the right gauge also rises by 3 per call while below target, capped at
      // barMaxLength but not at the target. Example: length 49 with target 50 becomes 52, and the
      // next call's drain brings it back to 50.
      if (GameState.getMode() == 3) {
        if (barLengths[1] < secondTarget) {
          barLengths[1] += 3;

          if (barLengths[1] > 200 * this.barMaxLength / 200) {
            barLengths[1] = (200 * this.barMaxLength / 200);
          }
        }
        // On the 12th consecutive call ending exactly on target the right player's health is set
        // to 200 and the count restarts; any call ending off target resets it.
        if (barLengths[1] == secondTarget) {
          fullBarTicks += 1;
          if (fullBarTicks > 11) {
            GameState.getInstance().players[1].health = 200;

            fullBarTicks = 0;
          }
        } else {
          fullBarTicks = 0;
        }
      }

      dirtyFlags |= 4;

      // Round counts are stored only in modes 1 to 3; other modes keep the previous values.
      roundsWon[0] = firstRoundsWon;
      roundsWon[1] = secondRoundsWon;
      break;
    default:
      break;
    }
  }

  /**
   * Fills both gauges to barMaxLength, the pixel length for a value of 200, without touching
   * change flags, pips or round counts.
   */
  public final void resetBars()
  {
    barLengths[0] = (200 * this.barMaxLength / 200);
    barLengths[1] = (200 * this.barMaxLength / 200);
  }

  /**
   * Draws one icon with its top-left at x, y; dimmed adds 12 to pick the second frame set. Icons
   * 0..11 are single frames, 12..15 are combinations of frames 9, 10 and 11 spaced 10 px apart,
   * and icons above 15 draw nothing. A negative icon reaches setFrame with a negative frame, which
   * Sprite rejects.
   */
  public final void drawIcon(int icon, int x, int y, boolean dimmed, Graphics graphics)
  {
    int frameBase = 0;
    if (dimmed) {
      frameBase = 12;
    }
    if (icon < 12) {
      this.iconSprite.setFrame(icon + frameBase);
      this.iconSprite.setPosition(x, y);
      this.iconSprite.paint(graphics);
      return;
    }

    if (icon == 12) {
      this.iconSprite.setFrame(9 + frameBase);
      this.iconSprite.setPosition(x, y);
      this.iconSprite.paint(graphics);

      this.iconSprite.setFrame(11 + frameBase);
      this.iconSprite.setPosition(x + 10, y);
      this.iconSprite.paint(graphics);
      return;
    }

    if (icon == 13) {
      this.iconSprite.setFrame(10 + frameBase);
      this.iconSprite.setPosition(x, y);
      this.iconSprite.paint(graphics);

      this.iconSprite.setFrame(11 + frameBase);
      this.iconSprite.setPosition(x + 10, y);
      this.iconSprite.paint(graphics);
      return;
    }

    // Example: icon 14 at x 50, not dimmed, paints frames 9, 10 and 11 at x 50, 60 and 70.
    if (icon == 14) {
      this.iconSprite.setFrame(9 + frameBase);
      this.iconSprite.setPosition(x, y);
      this.iconSprite.paint(graphics);

      this.iconSprite.setFrame(10 + frameBase);
      this.iconSprite.setPosition(x + 10, y);
      this.iconSprite.paint(graphics);

      this.iconSprite.setFrame(11 + frameBase);
      this.iconSprite.setPosition(x + 20, y);
      this.iconSprite.paint(graphics);
      return;
    }

    if (icon == 15) {
      this.iconSprite.setFrame(9 + frameBase);
      this.iconSprite.setPosition(x, y);
      this.iconSprite.paint(graphics);

      this.iconSprite.setFrame(10 + frameBase);
      this.iconSprite.setPosition(x + 10, y);
      this.iconSprite.paint(graphics);
    }
  }

  /**
   * Draws the layout for GameState.hudMode: mode 0 move lists and portraits, modes 1 and 2 timer,
   * gauges, pips and names, mode 3 one move list and one gauge, mode 4 the current practice move's
   * rows, otherwise nothing. Nothing is cleared first, and the change flags always end at 0.
   */
  public final void paint(Graphics graphics)
  {
    if (graphics == null) return;

    dirtyFlags = 16777215;

    switch (GameState.hudMode) {
    case 0:
    {
      this.yOffset = 0;

      // Mode 0 positions the timer sprites but does not paint them.
      this.timerTensSprite.setPosition(152, this.yOffset + 4 + 1);
      this.timerOnesSprite.setPosition(160, this.yOffset + 4 + 1);

      // Left list: the direction is always at pixel 4 and rows begin 10 px below the first
      // portrait's height, stepping 16 px. These rows always use the second frame set, separator
      // 20 and buttons 21..23.
      if (selectedSlots[0] != -1 && HudAssets.showPortraits) {
        // With bit 0x100000 of stateBits set, direction bit b uses frame 8 - b (1 becomes 7, 3
        // becomes 5), and bit 0 stays as it is.
        boolean mirrored = (this.gameState.players[0].stateBits & 0x100000) != 0;
        int rowOffset = 0;

        for (int row = 0; row < GameState.getMoveInputs(GameState.getInstance().players[0].characterId, selectedSlots[0]).length; row++) {
          int input;
          // Rows flagged with bit 28 are skipped.
          if (((input = GameState.getMoveInputs(GameState.getInstance().players[0].characterId, selectedSlots[0])[row]) & 0x10000000) != 0) {
            continue;
          }
          int x = 0;

          int mask = 65536;
          int y = rowOffset + 4 + HudAssets.portraits[0].height + 10;

          // rowOffset advances only for drawn rows, so flagged rows leave no gap.
          rowOffset += 16;

          for (int bit = 0; bit < 9; bit++) {
            if ((input & mask) != 0) {
              if (bit < 8) {
                if (mirrored && bit > 0)
                  this.iconSprite.setFrame(8 - bit + 12);
                else
                  this.iconSprite.setFrame(bit + 12);
                this.iconSprite.setPosition(4, y);
                this.iconSprite.paint(graphics);
                x += 12;
              } else if (bit == 8) {
                this.iconSprite.setFrame(14);
                this.iconSprite.setPosition(4, y);
                this.iconSprite.paint(graphics);
                x += 12;
                this.iconSprite.setPosition(16, y);
                this.iconSprite.paint(graphics);
                x += 12;
              }

              break;
            }

            mask <<= 1;
          }

          int buttonMask = 33554432;
          for (int button = 0; button < 3; button++) {
            if ((GameState.getMoveInputs(GameState.getInstance().players[0].characterId, selectedSlots[0])[row] & buttonMask) != 0) {
              // x is nonzero only after an icon was drawn in this row, so it plays the role
              // hasPrevious has in paintInputs.
              if (x != 0) {
                this.iconSprite.setFrame(20);
                this.iconSprite.setPosition(x + 4 - 1, y);
                this.iconSprite.paint(graphics);
                x += 10;
              }

              this.iconSprite.setFrame(button + 9 + 12);
              this.iconSprite.setPosition(x + 4, y);
              this.iconSprite.paint(graphics);
              x += 12;
            }

            buttonMask <<= 1;
          }
        }
      }
      // Right list: each row is right-aligned by starting x at 309 minus 12 px per slot from
      // countSlots. Example: one direction and one button give 3 slots, so x starts at 273, the
      // direction is drawn at 277, the separator at 288 and the button at 299.
      if (selectedSlots[1] != -1 && HudAssets.showPortraits) {
        boolean mirrored = (this.gameState.players[1].stateBits & 0x100000) != 0;
        int length = GameState.getMoveInputs(GameState.getInstance().players[1].characterId, selectedSlots[1]).length;
        int rowOffset = 0;

        for (int row = 0; row < length; row++) {
          int input;
          if (((input = GameState.getMoveInputs(GameState.getInstance().players[1].characterId, selectedSlots[1])[row]) & 0x10000000) != 0) {
            continue;
          }
          // Right-aligned: start from the number of icons in this row.
          int slots = countSlots(input, row);
          int x = 309 - slots * 12;

          int mask = 65536;
          int y = rowOffset + 4 + HudAssets.portraits[0].height + 10;

          rowOffset += 16;

          for (int bit = 0; bit < 9; bit++) {
            if ((input & mask) != 0) {
              if (bit < 8) {
                if (mirrored && bit > 0)
                  this.iconSprite.setFrame(8 - bit + 12);
                else
                  this.iconSprite.setFrame(bit + 12);
                this.iconSprite.setPosition(x + 4, y);
                this.iconSprite.paint(graphics);
                x += 12;
              } else if (bit == 8) {
                this.iconSprite.setFrame(14);
                this.iconSprite.setPosition(x + 4, y);
                this.iconSprite.paint(graphics);
                x += 12;
                this.iconSprite.setPosition(x + 4, y);
                this.iconSprite.paint(graphics);
                x += 12;
              }

              break;
            }

            mask <<= 1;
          }

          int buttonMask = 33554432;
          for (int button = 0; button < 3; button++) {
            if ((GameState.getMoveInputs(GameState.getInstance().players[1].characterId, selectedSlots[1])[row] & buttonMask) != 0) {
              // The start x is recomputed to tell whether anything was drawn earlier in this row.
              if (x != 309 - slots * 12) {
                this.iconSprite.setFrame(20);
                this.iconSprite.setPosition(x + 4 - 1, y);
                this.iconSprite.paint(graphics);
                x += 10;
              }

              this.iconSprite.setFrame(button + 9 + 12);
              this.iconSprite.setPosition(x + 4, y);
              this.iconSprite.paint(graphics);
              x += 12;
            }

            buttonMask <<= 1;
          }
        }
      }

      // Both borders use portraits[0]'s width and height whichever portrait is drawn; the right
      // portrait is mirrored and its outer border ends at x 314.
      if (HudAssets.showPortraits) {
        HudAssets.portraits[HudAssets.portraitIndices[this.gameState.players[0].characterId]].draw(graphics, 5, 5);

        graphics.setColor(0);
        // An inner black rectangle and an outer 0xCCCCCC one form a two-tone border.
        graphics.drawRect(5, 5, HudAssets.portraits[0].width - 3, HudAssets.portraits[0].height - 2);

        graphics.setColor(13421772);
        graphics.drawRect(4, 4, HudAssets.portraits[0].width - 1, HudAssets.portraits[0].height);

        int rightX = 315 - HudAssets.portraits[0].width;
        HudAssets.portraits[HudAssets.portraitIndices[this.gameState.players[1].characterId]].drawTransformed(graphics, Sprite.TRANS_MIRROR, rightX - 1, 5);

        graphics.setColor(0);
        graphics.drawRect(rightX + 1, 5, HudAssets.portraits[0].width - 3, HudAssets.portraits[0].height - 2);

        graphics.setColor(13421772);
        graphics.drawRect(rightX, 4, HudAssets.portraits[0].width - 1, HudAssets.portraits[0].height);
      }

      break;
    }
    case 1:
    case 2:
      // Modes 1 and 2 shift the timer and gauges down 8 px; the timer box is a dark frame, a white
      // layer and a fill, with both digits painted on top.
      this.yOffset = 8;

      this.timerTensSprite.setPosition(152, this.yOffset + 4 + 1);
      this.timerOnesSprite.setPosition(160, this.yOffset + 4 + 1);

      if (GameState.hudMode != 3) {
        graphics.setColor(3355443);
        graphics.fillRect(149, this.yOffset + 4, 21, 16);

        graphics.setColor(16777215);
        graphics.fillRect(152, this.yOffset + 4 + 2, 19, 14);

        graphics.setColor(8490416);
        graphics.fillRect(151, this.yOffset + 4 + 2, 18, 13);

        this.timerTensSprite.paint(graphics);

        this.timerOnesSprite.paint(graphics);
      }

      if (GameState.hudMode != 3) {
        graphics.setColor(3355443);
        // Left gauge grows leftward: green, the remaining part, is right-anchored at 145 and red,
        // the lost part, fills from the left end, each with a darker strip along its top. Example:
        // barMaxLength 100 and length 60 give green at x 85..144 and red at 45..84.
        graphics.fillRect(143 - this.barMaxLength, this.yOffset + 4, this.barMaxLength + 3, 10);

        graphics.setColor(16777215);
        graphics.fillRect(145 - this.barMaxLength, this.yOffset + 4 + 2, this.barMaxLength + 1, 8);

        if (barLengths[0] > 0) {
          graphics.setColor(65280);
          graphics.fillRect(145 - barLengths[0], this.yOffset + 4 + 2, barLengths[0], 7);

          graphics.setColor(32512);
          graphics.fillRect(145 - barLengths[0], this.yOffset + 4 + 2, barLengths[0], 2);
        }

        graphics.setColor(16711680);
        graphics.fillRect(145 - this.barMaxLength, this.yOffset + 4 + 2, this.barMaxLength - barLengths[0], 7);

        graphics.setColor(8323072);
        graphics.fillRect(145 - this.barMaxLength, this.yOffset + 4 + 2, this.barMaxLength - barLengths[0], 3);

        // Pips step 8 px outward from the timer: leftward from 140 for player 0 and rightward from
        // 175 for player 1. The first roundsWon pips are filled.
        for (int i = 0; i < pipCount; i++) {
          if (i < roundsWon[0]) {
            graphics.setColor(16777215);
            graphics.fillRect(140 - i * 8, this.yOffset + 4 + 12, 5, 5);

            graphics.setColor(16711680);
            graphics.fillRect(140 - i * 8 + 1, this.yOffset + 4 + 12 + 1, 4, 4);
          } else {
            graphics.setColor(3355443);
            graphics.fillRect(140 - i * 8, this.yOffset + 4 + 12, 5, 5);

            graphics.setColor(8490416);
            graphics.fillRect(140 - i * 8 + 1, this.yOffset + 4 + 12 + 1, 4, 4);
          }

        }

      }

      // Right gauge mirrors the left from x 175. Example: barMaxLength 100 and length 60 give
      // green at 175..234 and red at 235..274.
      graphics.setColor(3355443);
      graphics.fillRect(173, this.yOffset + 4, this.barMaxLength + 3, 10);

      graphics.setColor(16777215);
      graphics.fillRect(175, this.yOffset + 4 + 2, this.barMaxLength + 1, 8);

      graphics.setColor(16711680);
      graphics.fillRect(175 + barLengths[1], this.yOffset + 4 + 2, this.barMaxLength - barLengths[1], 7);

      graphics.setColor(8323072);
      graphics.fillRect(175 + barLengths[1], this.yOffset + 4 + 2, this.barMaxLength - barLengths[1], 3);

      if (barLengths[1] > 0) {
        graphics.setColor(65280);
        graphics.fillRect(175, this.yOffset + 4 + 2, barLengths[1], 7);

        graphics.setColor(32512);
        graphics.fillRect(175, this.yOffset + 4 + 2, barLengths[1], 2);
      }

      if (GameState.hudMode != 3) {
        for (int i = 0; i < pipCount; i++) {
          if (i < roundsWon[1]) {
            graphics.setColor(16777215);
            graphics.fillRect(175 + i * 8, this.yOffset + 4 + 12, 5, 5);

            graphics.setColor(16711680);
            graphics.fillRect(175 + i * 8 + 1, this.yOffset + 4 + 12 + 1, 4, 4);
          } else {
            graphics.setColor(3355443);
            graphics.fillRect(175 + i * 8, this.yOffset + 4 + 12, 5, 5);

            graphics.setColor(8490416);
            graphics.fillRect(175 + i * 8 + 1, this.yOffset + 4 + 12 + 1, 4, 4);
          }

        }

      }

      // Labels sit at y 1, centered over each gauge; >> applies to the whole difference since
      // subtraction binds tighter. Example: barMaxLength 100 and width 33 put the left label at
      // 145 - 100 + 33 = 78 and the right at 174 + 67 - 33 = 208.
      this.labelSprite.setFrame(this.gameState.getNameFrame(0));
      this.labelSprite.setPosition(145 - this.barMaxLength + (this.barMaxLength - this.labelWidths[this.gameState.getNameFrame(0)] >> 1), 1);

      this.labelSprite.paint(graphics);

      this.labelSprite.setFrame(this.gameState.getNameFrame(1));
      this.labelSprite.setPosition(174 + this.barMaxLength - this.labelWidths[this.gameState.getNameFrame(1)] - (this.barMaxLength - this.labelWidths[this.gameState.getNameFrame(1)] >> 1), 1);

      this.labelSprite.paint(graphics);
      break;
    case 3:
    {
      // Mode 3 paints no timer, only the left move list from y 4 and the right gauge placed from x
      // 320 back.
      this.yOffset = 0;

      this.timerTensSprite.setPosition(152, this.yOffset + 4 + 1);
      this.timerOnesSprite.setPosition(160, this.yOffset + 4 + 1);

      if (selectedSlots[0] != -1) {
        boolean mirrored = (this.gameState.players[0].stateBits & 0x100000) != 0;
        int rowOffset = 0;

        for (int row = 0; row < GameState.getMoveInputs(GameState.getInstance().players[0].characterId, selectedSlots[0]).length; row++) {
          int input;
          if (((input = GameState.getMoveInputs(GameState.getInstance().players[0].characterId, selectedSlots[0])[row]) & 0x10000000) != 0) {
            continue;
          }
          int x = 0;

          int mask = 65536;
          int y = rowOffset + 4;

          rowOffset += 16;

          for (int bit = 0; bit < 9; bit++) {
            if ((input & mask) != 0) {
              // This mode uses the first frame set: directions 0..7, bit 24 as frame 2 twice,
              // separator 8 and buttons 9..11.
              if (bit < 8) {
                if (mirrored && bit > 0)
                  this.iconSprite.setFrame(8 - bit);
                else
                  this.iconSprite.setFrame(bit);
                this.iconSprite.setPosition(4, y);
                this.iconSprite.paint(graphics);
                x += 12;
              } else if (bit == 8) {
                this.iconSprite.setFrame(2);
                this.iconSprite.setPosition(4, y);
                this.iconSprite.paint(graphics);
                x += 12;
                this.iconSprite.setPosition(16, y);
                this.iconSprite.paint(graphics);
                x += 12;
              }

              break;
            }

            mask <<= 1;
          }

          int buttonMask = 33554432;
          for (int button = 0; button < 3; button++) {
            if ((GameState.getMoveInputs(GameState.getInstance().players[0].characterId, selectedSlots[0])[row] & buttonMask) != 0) {
              if (x != 0) {
                this.iconSprite.setFrame(8);
                this.iconSprite.setPosition(x + 4 - 1, y);
                this.iconSprite.paint(graphics);
                x += 10;
              }

              this.iconSprite.setFrame(button + 9);
              this.iconSprite.setPosition(x + 4, y);
              this.iconSprite.paint(graphics);
              x += 12;
            }

            buttonMask <<= 1;
          }
        }
      }

      graphics.setColor(3355443);
      // Example: barMaxLength 100 places the frame at x 212..314 and the gauge interior from 214.
      graphics.fillRect(320 - this.barMaxLength - 8, 4, this.barMaxLength + 3, 10);

      graphics.setColor(16777215);
      graphics.fillRect(320 - this.barMaxLength - 6, 6, this.barMaxLength + 1, 8);

      graphics.setColor(16711680);
      graphics.fillRect(320 - this.barMaxLength - 6 + barLengths[1], 6, this.barMaxLength - barLengths[1], 7);

      graphics.setColor(8323072);
      graphics.fillRect(320 - this.barMaxLength - 6 + barLengths[1], 6, this.barMaxLength - barLengths[1], 3);

      if (barLengths[1] > 0) {
        graphics.setColor(65280);
        graphics.fillRect(320 - this.barMaxLength - 6, 6, barLengths[1], 7);

        graphics.setColor(32512);
        graphics.fillRect(320 - this.barMaxLength - 6, 6, barLengths[1], 2);
      }
      break;
    }
    case 4:
      this.yOffset = 0;

      this.timerTensSprite.setPosition(152, this.yOffset + 4 + 1);
      this.timerOnesSprite.setPosition(160, this.yOffset + 4 + 1);
      // Mode 4 draws nothing while practiceState is 2.
      if (GameState.practiceState != 2)
      {
        // An extra image is drawn at (44, 20) only for these two character and move pairs, the
        // second one not while practiceState is 1.
        if (((this.gameState.players[0].characterId == 1) && (Match.currentMove == 16)) || ((this.gameState.players[0].characterId == 5) && (Match.currentMove == 21) && (GameState.practiceState != 1)))
        {
          this.gameState.drawImage(graphics, HudAssets.getImage(16), 44, 20, Graphics.TOP | Graphics.LEFT);
        }

        boolean mirror = (this.gameState.players[0].stateBits & 0x100000) != 0;

        if (GameState.getInputState() == 1) {
          // While getInputState() returns 1, the stored mirroring is kept instead of following
          // stateBits.
          mirror = this.mirrorFlag;
        }
        this.mirrorFlag = mirror;

        // Rows move down 20 px when GameState.hasBanner() is true.
        int top = GameState.hasBanner() ? 20 : 0;

        int skippedRows = 0;

        for (int row = 0; row < GameState.getMoveInputs(GameState.getInstance().players[0].characterId, Match.currentMove).length; row++) {
          int input;
          // A flagged row is not skipped here: it is still drawn but raises itself and every later
          // row by 16 px, landing on the previous row's y. Example: with top 0 and row 1 flagged,
          // rows 0, 1 and 2 sit at y 4, 4 and 20.
          if (((input = GameState.getMoveInputs(GameState.getInstance().players[0].characterId, Match.currentMove)[row]) & 0x10000000) != 0) {
            skippedRows++;
          }

          // Rows already entered are drawn with the highlighted frames.
          int frameBase = GameState.completedInputs > row ? 0 : 12;
          int x = 0;

          int mask = 65536;
          int y = top + 16 * row + 4 - skippedRows * 16;

          for (int bit = 0; bit < 9; bit++) {
            if ((input & mask) != 0) {
              if (bit < 8) {
                if (mirror && bit > 0)
                  this.iconSprite.setFrame(8 - bit + frameBase);
                else
                  this.iconSprite.setFrame(bit + frameBase);
                this.iconSprite.setPosition(4, y);
                this.iconSprite.paint(graphics);
                x += 12;
              } else if (bit == 8) {
                // Bit 24 uses frame 2, the separator frame 8 and buttons frames 9..11, each plus
                // the row's base.
                this.iconSprite.setFrame(2 + frameBase);
                this.iconSprite.setPosition(4, y);
                this.iconSprite.paint(graphics);
                x += 12;
                this.iconSprite.setPosition(16, y);
                this.iconSprite.paint(graphics);
                x += 12;
              }
              break;
            }

            mask <<= 1;
          }

          int buttonMask = 33554432;
          for (int button = 0; button < 3; button++) {
            if ((GameState.getMoveInputs(GameState.getInstance().players[0].characterId, Match.currentMove)[row] & buttonMask) != 0) {
              if (x != 0) {
                this.iconSprite.setFrame(8 + frameBase);
                this.iconSprite.setPosition(x + 4 - 1, y);
                this.iconSprite.paint(graphics);
                x += 10;
              }

              this.iconSprite.setFrame(button + 9 + frameBase);
              this.iconSprite.setPosition(x + 4, y);
              this.iconSprite.paint(graphics);
              x += 12;
            }

            buttonMask <<= 1;
          }
        }
      }
      break;
    default:
      break;
    }

    dirtyFlags = 0;
  }

  // Counts the icons in one input row of the second player's move list.
  private static int countSlots(int input, int row)
  {
    // Each direction counts 1, bit 24 counts 2, each button counts 1 and each button after an
    // earlier icon adds 1 for its separator. Button bits are read from player 1's list at row,
    // which matches input when called from paint, so selectedSlots[1] must be a valid slot.
    // Example: bit 24 plus two buttons give 2 + 2 + 2 = 6.
    int mask = 65536;
    int count = 0;
    for (int bit = 0; bit < 9; bit++) {
      if ((input & mask) != 0) {
        if (bit < 8) {
          count += 1;
        } else if (bit == 8) {
          count += 2;
        }

        break;
      }

      mask <<= 1;
    }

    int buttonMask = 33554432;
    for (int button = 0; button < 3; button++) {
      if ((GameState.getMoveInputs(GameState.getInstance().players[1].characterId, selectedSlots[1])[row] & buttonMask) != 0) {
        if (count != 0) {
          count++;
        }
        count++;
      }

      buttonMask <<= 1;
    }

    return count;
  }
}
