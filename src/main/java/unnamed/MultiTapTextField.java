/*
 * Collects text from a phone keypad by multi-tap entry. handleKey decides whether a press repeats
 * the previous key within the one-second timeout, and appendKey then either replaces the last
 * character with the next one on that key or appends the key's first character. Star switches
 * between the upper- and lower-case tables, keys -7 and -8 delete the last character, and -6 sets
 * isConfirmed. paint draws the text with a block cursor after it, which blinkCursor toggles every
 * 250 ms when called repeatedly.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MultiTapTextField
{
  private Font font;
  private boolean cursorOn;
  public boolean isConfirmed;
  private long lastInputTime;
  private int lastKeyCode;
  private int maxWidth;
  private int timeoutMs;
  private int color;
  private long cursorBlinkTime;
  private int cursorBlinkPeriod;
  private StringBuffer text;
  /**
   * Counts appends that made the rendered text wider than maxWidth; each delete lowers it, but not
   * below zero.
   */
  private int overflowCount;
  private char lastCharTyped;
  /**
   * Position within the current key's character string; it wraps by that string's length.
   */
  private int repeatCount;
  private String[] charTable;
  // 0: same key pressed again within the timeout, 1: new character
  private int multitapMode;
  private int lineHeight;
  private int spaceWidth;
  /**
   * Per-key characters indexed by digit, with index 10 for the pound key; matching entries in the
   * two tables have equal lengths.
   */
  public static String[] lowerChars = {"+0", ".@:;-_?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " #"};
  public static String[] upperChars = {"+0", ".@:;-_?!1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9", " #"};

  public MultiTapTextField(int width, Font fontRef, int charColor, String str)
  {
    maxWidth = width;
    font = fontRef;
    color = charColor;
    lineHeight = font.getHeight();
    // 1001 matches no key code, so the first press after construction or reset is never taken as a
    // repeat.
    lastKeyCode = 1001;
    multitapMode = 0;
    spaceWidth = font.charWidth(' ');
    timeoutMs = 1000;
    charTable = upperChars;
    cursorOn = true;
    text = new StringBuffer();
    text.append(str);
    isConfirmed = false;
    cursorBlinkTime = System.currentTimeMillis();
    cursorBlinkPeriod = 250;
  }

  public final void blinkCursor()
  {
    if(System.currentTimeMillis() - cursorBlinkTime > cursorBlinkPeriod)
    {
      cursorOn = !cursorOn;
      cursorBlinkTime = System.currentTimeMillis();
    }
  }

  public final void handleKey(int keyCode)
  {
    // A press counts as a repeat only if it is the same key and comes within timeoutMs of the
    // previous press.
    if (lastInputTime + timeoutMs > System.currentTimeMillis())
    {
      if (keyCode == lastKeyCode)
      {
        multitapMode = 0;
      }
      else
      {
        multitapMode = 1;
        repeatCount = 0;
      }
    }
    else
    {
      multitapMode = 1;
      repeatCount = 0;
    }
    lastInputTime = System.currentTimeMillis();
    switch (keyCode)
    {
      case Canvas.KEY_NUM0:
        appendKey(0);
        break;
      case Canvas.KEY_NUM1:
        appendKey(1);
        break;
      case Canvas.KEY_NUM2:
        appendKey(2);
        break;
      case Canvas.KEY_NUM3:
        appendKey(3);
        break;
      case Canvas.KEY_NUM4:
        appendKey(4);
        break;
      case Canvas.KEY_NUM5:
        appendKey(5);
        break;
      case Canvas.KEY_NUM6:
        appendKey(6);
        break;
      case Canvas.KEY_NUM7:
        appendKey(7);
        break;
      case Canvas.KEY_NUM8:
        appendKey(8);
        break;
      case Canvas.KEY_NUM9:
        appendKey(9);
        break;
      case Canvas.KEY_STAR:
        // The star also becomes lastKeyCode, so a following digit starts a new character even when
        // it matches the digit before the star.
        charTable = (charTable == upperChars) ? lowerChars : upperChars;
        break;
      case Canvas.KEY_POUND:
        appendKey(10);
        break;
      case -7:
        if (text.length() > 0)
        {
          text.deleteCharAt(text.length() - 1);
        }
        if (overflowCount > 0)
        {
          overflowCount -= 1;
        }
        break;
      case -6:
        isConfirmed = true;
        break;
      case -8:
        if (text.length() > 0)
        {
          text.deleteCharAt(text.length() - 1);
        }
        if (overflowCount > 0)
        {
          overflowCount -= 1;
        }
        break;
      default:
    }
    lastKeyCode = keyCode;
  }

  public final void reset()
  {
    isConfirmed = false;
    lineHeight = font.getHeight();
    lastKeyCode = 1001;
    multitapMode = 0;
    spaceWidth = font.charWidth(' ');
    timeoutMs = 1000;
    charTable = upperChars;
    cursorOn = true;
    text = new StringBuffer();
  }

  private void appendKey(int keyIndex)
  {
    // Characters are only added while the character count is below maxWidth; at that count even a
    // repeat press is ignored, so the last character cannot be cycled.
    if (maxWidth > text.length())
    {
      if (multitapMode == 0)
      {
        // replace the previous character with the next one on the same key
        if(text.length() > 0) text.deleteCharAt(text.length() - 1);
        repeatCount++;
      }
      else
      {
        repeatCount = 0;
      }
      // Example in upper case: key 2 pressed five times quickly gives A, B, C, 2, then A again,
      // since repeatCount 4 % 4 is 0.
      lastCharTyped = charTable[keyIndex].charAt(repeatCount % lowerChars[keyIndex].length());
      text.append(lastCharTyped);
      if (font.stringWidth(text.toString()) > maxWidth)
      {
        overflowCount++;
      }
    }
  }

  public final void paint(Graphics graphics, int x, int y)
  {
    graphics.setColor(this.color);
    graphics.setFont(this.font);

    String text = this.text.toString();
    if (cursorOn)
    {
      // The cursor block sits just after the text, one space wide, starting a quarter line down
      // and two thirds of a line tall.
      graphics.fillRect(x + font.stringWidth(text), y + (lineHeight >> 2), spaceWidth, lineHeight * 2 / 3);
    }
    graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public final String getText()
  {
    return text.toString();
  }
}
