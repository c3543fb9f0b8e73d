import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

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

  @Test
  public void startLoadsTheModelsAndPlacesATarget() throws Exception {
    Main.MyCanvas c = main().canvas;
    assertFalse(c.m.faces.isEmpty() || c.m2.faces.isEmpty());
    until(() -> main().canvas.t == 1);
  }
}
