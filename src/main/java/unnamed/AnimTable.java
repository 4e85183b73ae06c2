package unnamed;

/**
 * The segment table read by LineOfSight.loadAnim and checkLoopTail. Each entry starts with 4
 * header words (section mask, duration, start flags, packed bits), then one block per set bit of
 * the mask in bit order, then events (frame, opcode, arguments) ending at frame 0. The entries
 * sit end to end in one array, found by code through lookup; readValue reads a word of an entry.
 */
public final class AnimTable
{
  /**
   * Resource with one entry a line: its code, then its words.
   */
  private static final int TABLE_ID = 65584;
  private static final int CODE_COUNT = 875;
  /**
   * Words in the block of each mask bit, as loadAnim reads them. Bit 31's block is last, so its
   * own size is never needed.
   */
  private static final int[] BLOCK_SIZES = {3, 10, 6, 2, 6, 2, 5, 2, 0, 2, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 0};
  private static int[] words;
  private static int[] offsets;

  static
  {
    int[][] rows = ResourceLoader.loadRows(TABLE_ID);
    offsets = new int[CODE_COUNT];
    for (int code = 0; code < CODE_COUNT; code++)
    {
      offsets[code] = -1;
    }
    int size = 0;
    for (int i = 0; i < rows.length; i++)
    {
      size += rows[i].length - 1;
    }
    words = new int[size];
    int offset = 0;
    for (int i = 0; i < rows.length; i++)
    {
      offsets[rows[i][0]] = offset;
      System.arraycopy(rows[i], 1, words, offset, rows[i].length - 1);
      offset += rows[i].length - 1;
    }
  }

  /**
   * The offset of the entry for code; bits 14 and 15 of the code are flags and are left out.
   */
  public static int lookup(int code)
  {
    return offsets[code & 16383];
  }

  public static int readValue(int offset, int index)
  {
    return words[offset + index];
  }

  /**
   * The index, within the entry at offset, of the block of mask bit.
   */
  public static int offsetOf(int offset, int bit)
  {
    int mask = words[offset];
    int index = 4;
    for (int lower = 0; lower < bit; lower++)
    {
      if ((mask & (1 << lower)) != 0)
      {
        index += BLOCK_SIZES[lower];
      }
    }
    return index;
  }

  public static boolean isValid(int code)
  {
    return (code & 16383) < CODE_COUNT && offsets[code & 16383] >= 0;
  }
}
