package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * An example of MultiTapTextField, the way a caller uses it: a MIDlet whose full-screen Canvas
 * hosts one field. Each key press goes to the field; once it is confirmed (-6), the text entered
 * is shown under it.
 */
public final class TextFieldExample
        extends MIDlet
{
  private FieldCanvas canvas;

  protected void startApp()
  {
    if (canvas == null)
    {
      canvas = new FieldCanvas();
      Display.getDisplay(this).setCurrent(canvas);
      new Thread(canvas).start();
    }
  }

  protected void pauseApp()
  {
  }

  protected void destroyApp(boolean unconditional)
  {
  }

  private static final class FieldCanvas
          extends Canvas
          implements Runnable
  {
    private Font font = Font.getDefaultFont();
    // Room for 12 characters, light grey on black.
    private MultiTapTextField field = new MultiTapTextField(12, font, 13421772, "");

    FieldCanvas()
    {
      setFullScreenMode(true);
    }

    protected void keyPressed(int keyCode)
    {
      field.handleKey(keyCode);
      repaint();
    }

    public void run()
    {
      // The cursor blinks only while blinkCursor is called.
      while (true)
      {
        field.blinkCursor();
        repaint();
        try
        {
          Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
          return;
        }
      }
    }

    protected void paint(Graphics g)
    {
      g.setColor(0);
      g.fillRect(0, 0, getWidth(), getHeight());
      field.paint(g, 8, 8);
      if (field.isConfirmed)
      {
        // The field has left its colour and font set.
        g.drawString(field.getText(), 8, 8 + 2 * font.getHeight(), Graphics.TOP | Graphics.LEFT);
      }
    }
  }
}
