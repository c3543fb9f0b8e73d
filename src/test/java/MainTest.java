import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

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
    until(() -> main().canvas.t == 1);
  }

  // presses key and waits for a step: the head moves by dx, dy and the next block takes its place
  static void step(Main.MyCanvas c, int key, int dx, int dy) throws Exception {
    c.keyPressed(key);
    int x = c.x, y = c.y;
    until(() -> c.x != x || c.y != y);
    assertEquals(x + dx, c.x);
    assertEquals(y + dy, c.y);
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
    step(c, 5, 0, 10);
  }

  @Test
  public void eatingScoresSpeedsUpAndPlacesANewTarget() throws Exception {
    Main.MyCanvas c = newGame();
    c.keyPressed(-2);
    c.xt = 0;
    c.yt = c.y - 20;
    c.zt = c.yt + 240;
    until(() -> c.d == 1);
    assertEquals(290, c.s);
    until(() -> c.t == 1);
    assertTrue(c.xt >= -60 && c.xt <= 50 && c.yt >= -40 && c.yt <= 40 && c.zt == c.yt + 240);
    c.s = 55;
    c.xt = 0;
    c.yt = c.y - 20;
    c.zt = c.yt + 240;
    until(() -> c.d == 2);
    assertEquals(50, c.s);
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
    assertEquals(0, n.d);
    assertEquals(0, n.x);
  }
}
