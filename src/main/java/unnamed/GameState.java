package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen Canvas and the state its parts share. Its thread ticks the round (Match)
 * 30 times a second; each paint draws the scene and then the HUD. Key presses become input words
 * that are matched against player 0's moves.
 */
public final class GameState
        extends Canvas
        implements Runnable
{
  private static GameState instance;
  /**
   * Resource of characterId 0's data; character c is CHARACTER_DATA_ID + c.
   */
  private static final int CHARACTER_DATA_ID = 65585;
  private static final int TICK_MS = 1000 / 30;
  /**
   * Longest gap between the input words of one move.
   */
  private static final int INPUT_GAP_MS = 333;
  private static final int MIRRORED = 0x100000;
  /**
   * By hudMode, the view that * steps to: fight (1), training (3), practice (4), move lists (0).
   */
  private static final int[] NEXT_VIEW = {1, 3, 3, 4, 0};

  public Entity[] players;
  /**
   * The HUD view drawn by StatusHud.paint: 1 is the fight view.
   */
  public static int hudMode = 1;
  public static int practiceState;
  /**
   * The row of Match.currentMove to enter next; entry 0 is the move's kind, so it starts at 1.
   */
  public static int completedInputs = 1;
  private static int mode = 1;
  private static int inputState;
  /**
   * By characterId, then move slot: the move's kind followed by its input words.
   */
  private static int[][][] moveInputs = new int[2][][];
  /**
   * By characterId, then move slot: the action code a matched move queues.
   */
  private static int[][] moveActions = new int[2][];
  private static int[][] stateCodes = new int[2][];

  private SceneRenderer scene;
  Match match;
  private int[] inputWords = new int[8];
  private int inputCount;
  private long lastInputTime;

  public GameState()
  {
    instance = this;
    setFullScreenMode(true);
    players = new Entity[2];
    for (int side = 0; side < 2; side++)
    {
      loadCharacter(side);
      players[side] = new PlayerEntity();
      players[side].id = side;
      players[side].characterId = side;
      players[side].model = new ModelPart();
      players[side].stateCodes = stateCodes[side];
    }
    scene = new SceneRenderer();
    scene.setLight(0);
    scene.setTexFrame(0);
    scene.setPart(players[0].model, 0);
    scene.setPart(players[1].model, 1);
    match = new Match(new StatusHud(this, 100));
  }

  public static GameState getInstance()
  {
    return instance;
  }

  /**
   * Reads a character's data: lines "0 index code" set stateCodes[index], and each line "1
   * actionCode kind input..." adds the next move slot.
   */
  private static void loadCharacter(int characterId)
  {
    int[][] rows = ResourceLoader.loadRows(CHARACTER_DATA_ID + characterId);
    int moveCount = 0;
    for (int i = 0; i < rows.length; i++)
    {
      if (rows[i][0] == 1)
      {
        moveCount++;
      }
    }
    stateCodes[characterId] = new int[157];
    moveInputs[characterId] = new int[moveCount][];
    moveActions[characterId] = new int[moveCount];
    int slot = 0;
    for (int i = 0; i < rows.length; i++)
    {
      if (rows[i][0] == 0)
      {
        stateCodes[characterId][rows[i][1]] = rows[i][2];
      }
      else
      {
        moveActions[characterId][slot] = rows[i][1];
        moveInputs[characterId][slot] = new int[rows[i].length - 2];
        System.arraycopy(rows[i], 2, moveInputs[characterId][slot], 0, rows[i].length - 2);
        slot++;
      }
    }
  }

  public static int getMode()
  {
    return mode;
  }

  /**
   * The move's list: entry 0 its kind, then one input word a row.
   */
  public static int[] getMoveInputs(int characterId, int slot)
  {
    return moveInputs[characterId][slot];
  }

  /**
   * True while neither fighter is airborne (stateBits bit 29).
   */
  public static boolean shouldRetarget()
  {
    return ((instance.players[0].stateBits | instance.players[1].stateBits) & 0x20000000) == 0;
  }

  /**
   * 1 while player 0 is part-way through the inputs of Match.currentMove, else 0.
   */
  public static int getInputState()
  {
    return inputState;
  }

  /**
   * The fight view shows no banner above the practice move list.
   */
  public static boolean hasBanner()
  {
    return false;
  }

  public int getNameFrame(int side)
  {
    return players[side].characterId;
  }

  public void drawImage(Graphics g, Image image, int x, int y, int anchor)
  {
    g.drawImage(image, x, y, anchor);
  }

  public void run()
  {
    while (true)
    {
      long start = System.currentTimeMillis();
      match.tick();
      repaint();
      serviceRepaints();
      long wait = TICK_MS - (System.currentTimeMillis() - start);
      try
      {
        Thread.sleep(wait > 0 ? wait : 1);
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
  }

  protected void paint(Graphics g)
  {
    // The scene clears only depth, so the backdrop is filled here.
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    scene.render(g);
    scene.renderMesh();
    for (int side = 0; side < 2; side++)
    {
      if (scene.hasPart(side))
      {
        scene.renderParts(side);
      }
      scene.renderShadow(side);
    }
    scene.endFrame();
    match.hud.paint(g);
  }

  /**
   * Turns a key into one input word: a direction bit in 16..23 (16 up, then clockwise) or a
   * button bit in 25..27, or 0 for any other key.
   */
  private int inputWord(int keyCode)
  {
    int direction;
    switch (keyCode)
    {
      case KEY_NUM2: direction = 0; break;
      case KEY_NUM3: direction = 1; break;
      case KEY_NUM6: direction = 2; break;
      case KEY_NUM9: direction = 3; break;
      case KEY_NUM8: direction = 4; break;
      case KEY_NUM7: direction = 5; break;
      case KEY_NUM4: direction = 6; break;
      case KEY_NUM1: direction = 7; break;
      case KEY_NUM5: return 1 << 25;
      case KEY_NUM0: return 1 << 26;
      case KEY_POUND: return 1 << 27;
      default:
        switch (getGameAction(keyCode))
        {
          case UP: direction = 0; break;
          case RIGHT: direction = 2; break;
          case DOWN: direction = 4; break;
          case LEFT: direction = 6; break;
          case FIRE: return 1 << 25;
          default: return 0;
        }
    }
    // A mirrored fighter sees left and right swapped, as the HUD flips its icons.
    if ((players[0].stateBits & MIRRORED) != 0 && direction > 0)
    {
      direction = 8 - direction;
    }
    return 1 << (16 + direction);
  }

  protected void keyPressed(int keyCode)
  {
    if (keyCode == KEY_STAR)
    {
      hudMode = NEXT_VIEW[hudMode];
      mode = (hudMode == 3) ? 3 : 1;
      return;
    }
    int word = inputWord(keyCode);
    if (word == 0)
    {
      return;
    }
    long now = System.currentTimeMillis();
    if (now - lastInputTime > INPUT_GAP_MS)
    {
      inputCount = 0;
    }
    lastInputTime = now;
    if (inputCount == inputWords.length)
    {
      System.arraycopy(inputWords, 1, inputWords, 0, inputCount - 1);
      inputCount--;
    }
    inputWords[inputCount++] = word;

    int characterId = players[0].characterId;
    for (int slot = 0; slot < moveInputs[characterId].length; slot++)
    {
      int[] inputs = moveInputs[characterId][slot];
      if (matchedRows(inputs, inputs.length - 1) == inputs.length - 1)
      {
        players[0].pendingAction = moveActions[characterId][slot];
        StatusHud.selectedSlots[0] = slot;
        if (slot == Match.currentMove)
        {
          Match.currentMove = (slot + 1) % moveInputs[characterId].length;
        }
        inputCount = 0;
        break;
      }
    }

    // Progress through the practice move: the most rows from its start that the last words
    // entered match. A finished move has matched above and emptied the words, so practice starts
    // again at row 1.
    int[] practice = moveInputs[characterId][Match.currentMove];
    int entered = 0;
    for (int rows = practice.length - 1; rows > 0 && entered == 0; rows--)
    {
      entered = matchedRows(practice, rows);
    }
    completedInputs = entered + 1;
    inputState = (entered > 0) ? 1 : 0;
  }

  /**
   * rows when the last rows words entered equal the move's first rows input words, else 0. Bit
   * 28 only marks how a row is drawn.
   */
  private int matchedRows(int[] inputs, int rows)
  {
    if (rows > inputCount)
    {
      return 0;
    }
    for (int row = 1; row <= rows; row++)
    {
      if ((inputs[row] & ~0x10000000) != inputWords[inputCount - rows + row - 1])
      {
        return 0;
      }
    }
    return rows;
  }
}
