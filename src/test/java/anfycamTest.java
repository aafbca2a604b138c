/*
 * Tests the camera applet against a page whose picture is a PNG written into each test's own
 * folder. Before every test the picture is drawn in OLD, and tests redraw it in NEW to observe
 * reloading, fading and the change patterns. Most tests start the applet, then drive its public
 * fields and call advance or produceFrame directly instead of waiting for its timer, and read
 * pixels through the harness.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;

public class anfycamTest extends AppletCase {
  static final Color OLD = new Color(200, 40, 0), NEW = new Color(0, 100, 250);
  static final String[] PAGE = {
    "credits", "anfycam applet", "image", "cam.png", "scale", "1", "levels", "8", "hold", "1",
    "reverse", "no", "statusmsg", "Live", "link", "cam.png", "newwindow", "no", "target", "cam",
    "overlay", "", "gcframes", "100", "priority", "5", "delay", "0"};

  @Before
  public void picture() throws Exception {
    paint(OLD);
  }

  /** cam.png, 80 x 60, one colour but for a white 20 x 15 corner at the top left. */
  void paint(Color colour) throws Exception {
    BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(colour);
    g.fillRect(0, 0, 80, 60);
    g.setColor(Color.white);
    g.fillRect(0, 0, 20, 15);
    ImageIO.write(image, "png", new File(folder.getRoot(), "cam.png"));
  }

  /** The page, in the folder of the picture. */
  AppletHarness page(String... changes) throws Exception {
    // The page's relative image and link names resolve against this folder.
    AppletHarness h = page(PAGE, changes);
    h.base = folder.getRoot().toURI().toURL();
    return h;
  }

  anfycam start(AppletHarness h) throws Exception {
    anfycam applet = new anfycam();
    // The long time limit lets init wait for the picture.
    assertTrue("init returns", h.init(applet, 80, 60, 20000));
    return applet;
  }

  static void assertColour(Color expected, int rgb) {
    Color actual = new Color(rgb);
    // Allows a difference of up to 2 in each channel.
    assertTrue(expected + " but " + actual, Math.abs(expected.getRed() - actual.getRed()) <= 2
      && Math.abs(expected.getGreen() - actual.getGreen()) <= 2 && Math.abs(expected.getBlue() - actual.getBlue()) <= 2);
  }

  @Test
  public void withoutTheCreditLineItDoesNotStart() throws Exception {
    AppletHarness missing = page();
    missing.params.remove("credits");
    // With no credits line, init must not return within 1.5 s and the status must name the
    // problem; a wrong credits line must fail the same way.
    assertFalse(missing.init(new anfycam(), 80, 60, 1500));
    assertEquals("Credits parameter missing or wrong", missing.lastStatus());
    assertFalse(page("credits", "another applet").init(new anfycam(), 80, 60, 1500));
  }

  @Test
  public void reloadsThePictureAndFadesToIt() throws Exception {
    AppletHarness h = page();
    anfycam applet = start(h);
    // With levels 8, the applet is expected to use 31 fade steps.
    assertEquals(31, applet.fadeSteps);
    applet.produceFrame();
    // (79, 59) lies outside the white 20 x 15 corner, so it shows the picture's own colour.
    assertColour(OLD, AppletHarness.painted(applet).getRGB(79, 59));
    paint(NEW);
    applet.needsAdvance = true;
    // With needsAdvance set and a switch time given, the next advance reloads the picture and must
    // post the status message with a count, "Live 1".
    applet.nextSwitchTime = System.currentTimeMillis() + 1500;
    applet.advance();
    assertTrue(h.statuses.contains("Live 1"));
    for (int i = 0; i < 15; i++)
      applet.advance();
    // After 15 more steps the last pixel must lie between OLD and NEW: less red and more blue, but
    // not yet NEW's blue; 16 further steps bring the total to 32 advances, past the 31 fade steps,
    // so it must then be NEW.
    Color half = new Color(applet.pixels[80 * 60 - 1]);
    assertTrue(half.getRed() < OLD.getRed() && half.getBlue() > OLD.getBlue() && half.getBlue() < NEW.getBlue());
    for (int i = 0; i < 16; i++)
      applet.advance();
    applet.produceFrame();
    assertColour(NEW, AppletHarness.painted(applet).getRGB(79, 59));
  }

  @Test
  public void patternsChangeFromTheCentreOutwardsThenTakeTheNext() throws Exception {
    anfycam applet = start(page("reverse", "yes", "levels", "32"));
    applet.needsAdvance = true;
    applet.nextSwitchTime = 0;
    applet.mode = 1;
    paint(NEW);
    for (int i = 0; i < 10; i++)
      applet.advance();
    // After 10 steps the centre pixel, at row 30 and column 40, has changed while the far corner
    // has not.
    assertColour(NEW, applet.pixels[30 * 80 + 40]);
    assertColour(OLD, applet.pixels[80 * 60 - 1]);
    // Up to 60 more steps are allowed for the pattern to finish; it must then ask for the next
    // advance, with mode 2 and the corner in NEW.
    for (int i = 0; i < 60 && !applet.needsAdvance; i++)
      applet.advance();
    assertTrue(applet.needsAdvance);
    assertEquals(2, applet.mode);
    assertColour(NEW, applet.pixels[80 * 60 - 1]);
  }

  @Test
  public void scaleEnlargesThePixels() throws Exception {
    anfycam applet = start(page("scale", "2"));
    // Scale 2 halves the 80 columns to 40 and doubles each picture pixel, so the white corner
    // covers 40 x 30 on screen.
    assertEquals(40, applet.bufferCols);
    applet.produceFrame();
    BufferedImage image = AppletHarness.painted(applet);
    assertColour(Color.white, image.getRGB(0, 0));
    assertColour(Color.white, image.getRGB(39, 29));
    assertColour(OLD, image.getRGB(40, 30));
    // A scale of 20 is expected to be limited to 8.
    assertEquals(8, start(page("scale", "20")).scale);
  }

  @Test
  public void overlayIsDrawnOnTop() throws Exception {
    new File(folder.getRoot(), "logo.png").delete();
    java.nio.file.Files.copy(new File("examples/logo.png").toPath(), new File(folder.getRoot(), "logo.png").toPath());
    anfycam applet = start(page("overlay", "logo.png", "overlayx", "50", "overlayy", "30"));
    applet.produceFrame();
    // (62, 42) lies 12 pixels into the logo placed at (50, 30).
    assertEquals(Color.yellow.getRGB(), AppletHarness.painted(applet).getRGB(62, 42));
  }

  @Test
  public void settingsWithAValueOfTheirOwnMayBeLeftOut() throws Exception {
    // Uses an absolute overlay address, and drops delay, scale and levels to check that their
    // defaults apply; overlayx is absent from the page as well.
    AppletHarness h = page("overlay", new File("examples/logo.png").toURI().toString());
    for (String name : new String[] {"delay", "scale", "levels"})
      h.params.remove(name);
    anfycam applet = start(h);
    assertEquals(1, applet.scale);
    assertEquals(0, applet.overlayX);
  }

  @Test
  public void waitsForAPictureThatIsNotThereYet() throws Exception {
    new File(folder.getRoot(), "cam.png").delete();
    // The picture appears only 1.5 s after the start, so init must wait for it and then show NEW.
    new Thread(() -> {
      AppletHarness.waitFor(1500);
      try {
        paint(NEW);
      } catch (Exception e) {
      }
    }).start();
    anfycam applet = start(page());
    applet.produceFrame();
    assertColour(NEW, AppletHarness.painted(applet).getRGB(79, 59));
  }

  @Test
  public void oldRuntimesGetThePictureThroughTheirOwnProducer() throws Exception {
    String version = System.getProperty("java.version");
    // A 1.0 version string must make the applet give up animated image sources; the property is
    // restored in finally so later tests see the real one.
    System.setProperty("java.version", "1.0.2");
    try {
      anfycam applet = start(page());
      assertFalse(applet.animated);
      applet.produceFrame();
      assertColour(OLD, AppletHarness.painted(applet).getRGB(79, 59));
    } finally {
      System.setProperty("java.version", version);
    }
  }

  @Test
  public void statusOnMouseOverAndLinkOnClick() throws Exception {
    AppletHarness h = page("newwindow", "yes");
    anfycam applet = start(h);
    // Moving the mouse over the applet shows statusmsg; a click opens link, resolved against the
    // base, in the target frame because newwindow is yes.
    applet.mouseEnter(null, 1, 1);
    assertEquals("Live", h.lastStatus());
    applet.mouseDown(null, 1, 1);
    assertEquals(new URL(h.base, "cam.png"), h.shownUrl);
    assertEquals("cam", h.shownTarget);
  }

  @Test
  public void otherHostsWithoutAMatchingCodeGetTheNotice() throws Exception {
    // The page sits on another host with a code that does not match it, and image becomes a file
    // address so the picture still loads. A click must show the notice rather than follow the
    // link. The notice window is disposed here because close only disposes the harness frame.
    AppletHarness h = page("regcode", "www.example.com12345678");
    h.base = new URL("http://www.example.com/");
    h.params.put("image", new File(folder.getRoot(), "cam.png").toURI().toString());
    anfycam applet = start(h);
    assertFalse(applet.unlocked);
    applet.mouseDown(null, 1, 1);
    assertTrue(applet.warningWindow.isVisible());
    assertNull(h.shownUrl);
    applet.warningWindow.dispose();
  }
}
