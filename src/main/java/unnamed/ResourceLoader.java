package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the jar's resources, one file per id, named by the id in decimal.
 */
public final class ResourceLoader
{
  /**
   * The bytes of resource id, or null when the jar has no such file.
   */
  public static byte[] load(int id)
  {
    InputStream in = ResourceLoader.class.getResourceAsStream("/" + id);
    if (in == null)
    {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    try
    {
      for (int count; (count = in.read(buffer)) > 0; )
      {
        out.write(buffer, 0, count);
      }
      in.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return out.toByteArray();
  }

  /**
   * Reads a text resource as rows of whole numbers, one row a line. Numbers are separated by
   * spaces, a '#' starts a comment up to the end of the line, and lines with no number are left
   * out.
   */
  public static int[][] loadRows(int id)
  {
    byte[] text = load(id);
    java.util.Vector rows = new java.util.Vector();
    java.util.Vector row = new java.util.Vector();
    boolean comment = false;
    StringBuffer number = new StringBuffer();
    for (int i = 0; i <= text.length; i++)
    {
      char c = i < text.length ? (char) text[i] : '\n';
      if (c == '#')
      {
        comment = true;
      }
      if (!comment && (c == '-' || (c >= '0' && c <= '9')))
      {
        number.append(c);
        continue;
      }
      if (number.length() > 0)
      {
        row.addElement(Integer.valueOf(number.toString()));
        number.setLength(0);
      }
      if (c == '\n')
      {
        comment = false;
        if (row.size() > 0)
        {
          int[] values = new int[row.size()];
          for (int k = 0; k < values.length; k++)
          {
            values[k] = ((Integer) row.elementAt(k)).intValue();
          }
          rows.addElement(values);
          row.removeAllElements();
        }
      }
    }
    int[][] result = new int[rows.size()][];
    rows.copyInto(result);
    return result;
  }
}
