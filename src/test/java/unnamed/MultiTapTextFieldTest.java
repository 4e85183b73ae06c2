/*
 * Checks the phone-keypad text entry: repeated presses of a digit key cycle through its letters,
 * and another key or a pause of over a second starts a new letter. Star switches the case, soft
 * keys -7 and -8 delete and -6 confirms. Each test feeds raw key codes to handleKey and reads back
 * getText or isConfirmed. The last test paints the field into an image and counts pixels in its
 * colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MultiTapTextFieldTest
{
  private MultiTapTextField field;

  @Before
  public void setUp()
  {
    Emulator.setUp();
    // The text colour is pure red, 0xFF0000, which is what the paint test counts.
    field = new MultiTapTextField(20, Font.getDefaultFont(), 0xFF0000, "");
  }

  private void keys(int... keyCodes)
  {
    for (int i = 0; i < keyCodes.length; i++)
    {
      // Keys go in with no delay between them, so repeats of one key count as quick presses.
      field.handleKey(keyCodes[i]);
    }
  }

  @Test
  public void quickPressesCycleTheLettersOfAKey()
  {
    keys(Canvas.KEY_NUM2, Canvas.KEY_NUM2);
    assertEquals("B", field.getText());
    keys(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2);
    // All five presses of key 2 edit the same single letter, which wraps from B back round to A.
    assertEquals("A", field.getText());
  }

  @Test
  public void anotherKeyOrAPauseStartsANewLetter() throws Exception
  {
    keys(Canvas.KEY_NUM4, Canvas.KEY_NUM6);
    assertEquals("GM", field.getText());
    // 1.1 s is past the multi-tap pause, so the next 6 starts a third letter instead of changing
    // M.
    Thread.sleep(1100);
    keys(Canvas.KEY_NUM6);
    assertEquals("GMM", field.getText());
  }

  @Test
  public void starSwitchesTheCase()
  {
    keys(Canvas.KEY_STAR, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_NUM9);
    // Capitals are the default: the first star makes the 9 a lower-case w, and the second star
    // turns capitals back on.
    assertEquals("wW", field.getText());
  }

  @Test
  public void softKeysDeleteAndConfirm()
  {
    // 2, 3 and 4 give A, D and G; -7 removes the G and -8 removes the D.
    keys(Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, -7);
    assertEquals("AD", field.getText());
    keys(-8);
    assertEquals("A", field.getText());
    assertFalse(field.isConfirmed);
    keys(-6);
    assertTrue(field.isConfirmed);
  }

  @Test
  public void paintDrawsTheText()
  {
    keys(Canvas.KEY_NUM8);
    Image image = Image.createImage(60, 30);
    field.paint(image.getGraphics(), 2, 2);
    int[] rgb = new int[60 * 30];
    image.getRGB(rgb, 0, 60, 0, 0, 60, 30);
    int red = 0;
    for (int i = 0; i < rgb.length; i++)
    {
      if ((rgb[i] & 0xFFFFFF) == 0xFF0000)
      {
        red++;
      }
    }
    // More than the cursor block alone: the letter is drawn too.
    int cursor = Font.getDefaultFont().charWidth(' ') * (Font.getDefaultFont().getHeight() * 2 / 3);
    assertTrue(red > cursor);
  }
}
