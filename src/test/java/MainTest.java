/*
 * Runs the game MIDlet headless under MicroEmulator and tests it two ways. The game tests press
 * keys on Main's canvas and read its fields. Steps happen by themselves in real time, so these
 * tests poll with until for a state change instead of sleeping a fixed time. The engine tests
 * build meshes from Loader or from squares, transform them with a Matrix3D from mat, and paint
 * them into an off-screen image of Camera's size. They then check single pixels or the widths of
 * painted rows against Face's projection. start must run first, since main() returns the MIDlet
 * that it launches.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class MainTest {

  @BeforeClass
  public static void start() {
    Headless.main(new String[] {"--appclassloader", "system", "Main"});
  }

  static Main main() {
    return (Main) MIDletBridge.getCurrentMIDlet();
  }

  // polls for up to 20 s: SThread runs in real time
  static void until(BooleanSupplier b) throws InterruptedException {
    // 4000 tries of 5 ms make the 20 s. The final assert checks once more, so a timeout fails the
    // test instead of passing quietly.
    for (int i = 0; i < 4000 && !b.getAsBoolean(); i++) Thread.sleep(5);
    assertTrue(b.getAsBoolean());
  }

  // the canvas of a game whose snake has made its first step
  static Main.MyCanvas newGame() throws InterruptedException {
    until(() -> {
      Main.MyCanvas c = main().canvas;
      return c.end == 0 && c.x == 0 && c.y == 20 && c.x2 == 10;
    });
    return main().canvas;
  }

  @Test
  public void startLoadsTheModelsAndPlacesATarget() throws Exception {
    Main.MyCanvas c = main().canvas;
    assertFalse(c.m.faces.isEmpty() || c.m2.faces.isEmpty());
    until(() -> main().canvas.targetPlaced == 1);
  }

  // presses key and waits for a step: the head moves by dx, dy and the next block takes its place
  static void step(Main.MyCanvas c, int key, int dx, int dy) throws Exception {
    c.keyPressed(key);
    // The head position is copied before waiting, so the lambda compares against the position
    // before this step.
    int x = c.x, y = c.y;
    until(() -> c.x != x || c.y != y);
    assertEquals(x + dx, c.x);
    assertEquals(y + dy, c.y);
    // The canvas is expected to keep z equal to y + 240 after each step.
    assertEquals(c.y + 240, c.z);
    assertEquals(x, c.x1);
    assertEquals(y, c.y1);
  }

  @Test
  public void arrowKeysSteerTheHead() throws Exception {
    Main.MyCanvas c = newGame();
    step(c, -3, -10, 0);
    step(c, -2, 0, -10);
    step(c, -4, 10, 0);
    step(c, -1, 0, 10);
    // Key 5 is expected to leave the direction unchanged, so the head keeps moving down by 10.
    step(c, 5, 0, 10);
  }

  @Test
  public void eatingScoresSpeedsUpAndPlacesANewTarget() throws Exception {
    Main.MyCanvas c = newGame();
    c.keyPressed(-2);
    c.xt = 0;
    // After key -2 the head moves up 10 a step, so a target two rows ahead lies in its path.
    c.yt = c.y - 20;
    c.zt = c.yt + 240;
    until(() -> c.score == 1);
    assertEquals(290, c.delay);
    until(() -> c.targetPlaced == 1);
    assertTrue(c.xt >= -60 && c.xt <= 50 && c.yt >= -40 && c.yt <= 40 && c.zt == c.yt + 240);
    // From a delay of 55, the next meal is expected to leave 50.
    c.delay = 55;
    c.xt = 0;
    c.yt = c.y - 20;
    c.zt = c.yt + 240;
    until(() -> c.score == 2);
    assertEquals(50, c.delay);
  }

  @Test
  public void leavingTheBoardEndsTheGameAndStartsANewOne() throws Exception {
    Main.MyCanvas c = newGame();
    until(() -> c.end > 0);
    c.keyPressed(-3);
    until(() -> c.z - c.y > 375);
    assertEquals(0, c.x);
    until(() -> Display.getDisplay(main()).getCurrent() != c);
    Main.MyCanvas n = (Main.MyCanvas) Display.getDisplay(main()).getCurrent();
    assertSame(n, main().canvas);
    assertEquals(0, n.score);
    assertEquals(0, n.x);
  }

  // the engine, drawn into an image of the game's screen size

  static int[] draw(Mesh mesh, Matrix3D mat) {
    Image i = Image.createImage(Camera.w, Camera.h);
    mesh.paint(i.getGraphics(), mat);
    int[] rgb = new int[Camera.w * Camera.h];
    i.getRGB(rgb, 0, Camera.w, 0, 0, Camera.w, Camera.h);
    return rgb;
  }

  static int at(int[] rgb, int dx, int dy) {
    // The row is h/2 + dy and the column is w/2 + dx. The mask drops the alpha byte that getRGB
    // returns.
    return rgb[(Camera.h / 2 + dy) * Camera.w + Camera.w / 2 + dx] & 0xFFFFFF;
  }

  // painted pixels in the row dy below the centre
  static int width(int[] rgb, int dy) {
    int n = 0;
    for (int x = -Camera.w / 2; x < Camera.w / 2; x++)
      if (at(rgb, x, dy) != 0xFFFFFF) n++;
    return n;
  }

  static Matrix3D mat(int yrot, int xrot, int x, int y, int z) {
    Matrix3D m = new Matrix3D();
    m.unit();
    m.yrot(yrot);
    m.xrot(xrot);
    m.translate(x, y, z);
    return m;
  }

  // squares of side 2r in their own x-y plane, centred on x, 0, z; each given as color, x, z, r
  static Mesh squares(int... s) {
    Mesh m = new Mesh();
    for (int i = 0; i < s.length; i += 4) {
      int x = s[i + 1], z = s[i + 2], r = s[i + 3];
      // The corners go around the edge, so Face's triangle fan from corner 0 fills the whole
      // square.
      m.addFace(new Face(s[i], new int[] {x - r, -r, z, x + r, -r, z, x + r, r, z, x - r, r, z}));
    }
    return m;
  }

  @Test
  public void loadScalesAndAMissingModelDrawsNothing() {
    Loader l = new Loader();
    int w1 = width(draw(l.load("/test.s3d", 1), mat(0, 0, 0, 0, 1000)), 0);
    int w2 = width(draw(l.load("/test.s3d", 2), mat(0, 0, 0, 0, 1000)), 0);
    // Projected x is t * w / z, so doubling the scale doubles the painted width, within one pixel
    // of rounding.
    assertTrue(w1 > 10 && Math.abs(w2 - 2 * w1) <= 1);
    Mesh none = l.load("/none.s3d", 1);
    assertTrue(none.faces.isEmpty());
    assertEquals(0, width(draw(none, mat(0, 0, 0, 0, 100)), 0));
  }

  @Test
  public void nearerFacesCoverFartherOnesAndNothingBeyondTheLimit() {
    assertEquals(0x0000FF, at(draw(squares(0xFF0000, 0, 100, 20, 0x0000FF, 0, 50, 10), mat(0, 0, 0, 0, 0)), 0, 0));
    // The nearer blue square must win whichever face is added first.
    assertEquals(0x0000FF, at(draw(squares(0x0000FF, 0, 50, 10, 0xFF0000, 0, 100, 20), mat(0, 0, 0, 0, 0)), 0, 0));
    // Every corner lands beyond Camera.limit, so Face.paint returns before drawing.
    assertEquals(0, width(draw(squares(0xFF0000, 0, 0, 500), mat(0, 0, 0, 0, Camera.limit + 1)), 0));
  }

  @Test
  public void transformsAndMovePlaceTheFace() {
    int[] rgb = draw(squares(0xFF0000, 0, 0, 10), mat(0, 0, 40, 0, 200));
    assertEquals(0xFF0000, at(rgb, 35, 0));
    // Translated by 40, the square spans x 30 to 50 in space, so the centre column stays white.
    assertEquals(0xFFFFFF, at(rgb, 0, 0));
    rgb = draw(squares(0xFF0000, 0, 0, 10), mat(0, 0, 0, 30, 200));
    // Screen y falls as space y rises, so moving up by 30 paints above the centre.
    assertEquals(0xFF0000, at(rgb, 0, -26));
    rgb = draw(squares(0xFF0000, 20, 0, 10), mat(180, 0, 0, 0, 200));
    // A 180-degree turn mirrors x, so the square at +20 appears on the left.
    assertEquals(0xFF0000, at(rgb, -17, 0));
    assertEquals(0xFFFFFF, at(rgb, 17, 0));
    rgb = draw(squares(0xFF0000, 0, 0, 40), mat(0, 45, 0, 0, 200));
    // xrot turns +y towards +z, so the upper half moves farther away and projects narrower.
    assertTrue(width(rgb, -20) < width(rgb, 20));
    Mesh m = squares(0xFF0000, 0, 0, 10);
    m.move(20, 10, 30);
    assertArrayEquals(draw(squares(0xFF0000, 0, 0, 10), mat(0, 0, 20, 10, 230)), draw(m, mat(0, 0, 0, 0, 200)));
  }

  @Test
  public void lightDarkensAFaceTurnedAway() {
    Mesh m = squares(0xC08040, 0, 0, 20);
    // With light off, the colour stays flat even when the face is turned.
    assertEquals(0xC08040, at(draw(m, mat(60, 0, 0, 0, 200)), 0, 0));
    m.light = true;
    assertEquals(0xC08040, at(draw(m, mat(0, 0, 0, 0, 200)), 0, 0));
    int c = at(draw(m, mat(60, 0, 0, 0, 200)), 0, 0);
    // At 60 degrees, f = |nz| / |n| = cos 60 = 0.5, so red 0xC0 becomes 0x60, which lies between
    // the bounds.
    assertTrue(c != 0xC08040 && (c >> 16) < 0xC0 && (c >> 16) > 0x40);
  }
}
