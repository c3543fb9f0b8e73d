import java.io.InputStream;
import java.util.Vector;

// reads a .s3d model: one face a line, its colour as hex RRGGBB, then x y z of each corner
public class Loader {

  public Mesh load(String resource, int scale) {
    Mesh mesh = new Mesh();
    Vector v = new Vector();
    StringBuffer word = new StringBuffer();
    try {
      InputStream in = getClass().getResourceAsStream(resource);
      int c = 0;
      while (c >= 0) {
        c = in.read();
        // Every character up to space, including '\r' and tab, ends a word; read() gives -1 at the
        // end.
        if (c > ' ') word.append((char) c);
        else if (word.length() > 0) {
          v.addElement(word.toString());
          word.setLength(0);
        }
        // c < 0 flushes a last line without newline; blank lines are skipped.
        if ((c == '\n' || c < 0) && v.size() > 0) {
          // Numbers past the last full triplet are dropped: colour plus 7 numbers gives two
          // corners.
          int[] p = new int[(v.size() - 1) / 3 * 3];
          for (int i = 0; i < p.length; i++)
            p[i] = Integer.parseInt((String) v.elementAt(i + 1)) * scale;
          mesh.addFace(new Face(Integer.parseInt((String) v.elementAt(0), 16), p));
          v.removeAllElements();
        }
      }
      in.close();
    } catch (Exception e) {}
    return mesh;
  }
}
