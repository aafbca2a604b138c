/*
 * Checks the firewks applet end to end through AppletHarness. Each test builds a page from the
 * PAGE name/value pairs, and any later pair given to page replaces the value of the same name;
 * init then runs a fresh applet at 200 by 150. Some tests let the applet's own thread run for a
 * while, stop it and read its painted picture. Others call updateFireworks, drawFrame or the mouse
 * handlers directly and read its fields. The text settings match those txtscrollTest gives
 * txtscroll, so both applets are held to the same rules for text, links and host checks.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;

public class firewksTest extends AppletCase {
  /**
   * Names and values alternate. The bgimage and overlay values are empty, so the default page has
   * no pictures. textfile and link name the same file, so a click shows the text file itself.
   */
  static final String[] PAGE = {
    "credits", "firewks applet", "fireworks", "4", "sparks", "30", "sparkspeed", "30", "gravity", "5", "duration", "3",
    "sound", "launch.au", "bgcolor", "102030", "bgimage", "", "overlay", "", "burstfront", "yes",
    "textfile", "firewks.txt", "textmode", "scroll", "speed", "1", "font", "Helvetica", "bold", "no", "italic", "no",
    "fontsize", "20", "shadow", "no", "textred", "255", "textgreen", "255", "textblue", "255",
    "shadowred", "0", "shadowgreen", "0", "shadowblue", "0", "ypos", "40", "bounce", "0", "bouncespeed", "0",
    "wave", "0", "wavespeed", "0", "wavefreq", "0", "linespace", "2", "minsize", "8", "maxsize", "20",
    "link", "firewks.txt", "newwindow", "yes", "target", "show", "statusmsg", "Fireworks",
    "gcframes", "100", "priority", "5", "delay", "0"};

  /**
   * Fails the test at once unless init reports success. The credit test calls init itself with
   * 1500 instead of 20000, because there a false result is expected.
   */
  firewks start(AppletHarness h) throws Exception {
    firewks applet = new firewks();
    assertTrue("init returns", h.init(applet, 200, 150, 20000));
    return applet;
  }

  @Test
  public void withoutTheCreditLineItDoesNotStart() throws Exception {
    // The credit check fails both when the parameter is missing and when it is "another applet".
    // "firewks applet, with thanks" passes, so extra words after the expected text are accepted.
    AppletHarness missing = page(PAGE);
    missing.params.remove("credits");
    assertFalse(missing.init(new firewks(), 200, 150, 1500));
    assertEquals("Credits parameter missing or wrong", missing.lastStatus());
    AppletHarness other = page(PAGE, "credits", "another applet");
    assertFalse(other.init(new firewks(), 200, 150, 1500));
    assertTrue(start(page(PAGE, "credits", "firewks applet, with thanks")).validHost);
  }

  @Test
  public void burstsWithSoundOverTheBackground() throws Exception {
    AppletHarness h = page(PAGE);
    firewks applet = start(h);
    applet.start();
    AppletHarness.waitFor(1500);
    applet.stop();
    AppletHarness.waitFor(100);
    // 0x102030 is the bgcolor value read as hex RGB, and the most common pixel of the stopped
    // applet must be exactly that colour.
    Color background = new Color(0x102030);
    BufferedImage before = AppletHarness.painted(applet);
    assertEquals(background.getRGB(), mostCommon(before));
    assertTrue("sound played", h.soundsPlayed > 0);
    // The applet is stopped, so these 30 steps and the next paint are the only source of change.
    // More than 20 differing pixels out of 30,000 counts as sparks drawn.
    for (int i = 0; i < 30; i++)
      applet.updateFireworks();
    BufferedImage after = AppletHarness.painted(applet);
    int changed = 0;
    for (int y = 0; y < 150; y++)
      for (int x = 0; x < 200; x++)
        if (after.getRGB(x, y) != before.getRGB(x, y))
          changed++;
    assertTrue("sparks drawn: " + changed, changed > 20);
  }

  @Test
  public void noSoundWhenItsValueIsEmpty() throws Exception {
    // With an empty sound value no clip is loaded, and 50 update steps must still run without an
    // exception while launchSound is null.
    firewks applet = start(page(PAGE, "sound", ""));
    assertNull(applet.launchSound);
    for (int i = 0; i < 50; i++)
      applet.updateFireworks();
  }

  @Test
  public void backgroundImageAndOverlay() throws Exception {
    // fireworks 0 keeps bursts off the pictures. Pixel (199, 0), the top right corner, must come
    // from sky.png, with blue above 100 and no red. Pixel (62, 72) is 12 right of and 12 below the
    // overlay origin (50, 60) and must be yellow.
    firewks applet = start(page(PAGE, "bgimage", "sky.png", "overlay", "logo.png", "overlayx", "50", "overlayy", "60", "fireworks", "0"));
    applet.start();
    AppletHarness.waitFor(1500);
    applet.stop();
    AppletHarness.waitFor(100);
    BufferedImage image = AppletHarness.painted(applet);
    Color corner = new Color(image.getRGB(199, 0));
    assertTrue(corner.getBlue() > 100 && corner.getRed() == 0);
    assertEquals(Color.yellow.getRGB(), image.getRGB(62, 72));
  }

  @Test
  public void textEffectsReadTheSameSettingsAsTxtscroll() throws Exception {
    firewks scroll = start(page(PAGE));
    // In scroll mode the lines of firewks.txt become one string with a space after each line, the
    // last included.
    assertEquals("Happy New Year! Fireworks tonight ", scroll.text);
    firewks vertical = start(page(PAGE, "textmode", "vertical"));
    assertArrayEquals(new String[] {"Happy New Year!", "Fireworks tonight"}, vertical.lines);
    firewks zoom = start(page(PAGE, "textmode", "zoomin"));
    // minsize 8 and maxsize 20 give 20 - 8 + 1 = 13 sizes, indexes 0 to 12. zoomin starts at the
    // largest, 12, and one drawFrame steps it down to 11.
    assertEquals(12, zoom.fontIndex);
    zoom.drawFrame(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB).getGraphics());
    assertEquals(11, zoom.fontIndex);
  }

  @Test
  public void aLastLineWithoutLineBreakIsKept() throws Exception {
    // "One\nTwo" ends without a line break. Pointing base at the temporary folder makes textfile
    // lines.txt resolve to the file just written.
    Files.write(folder.newFile("lines.txt").toPath(), "One\nTwo".getBytes());
    AppletHarness h = page(PAGE, "textmode", "vertical", "textfile", "lines.txt");
    h.base = folder.getRoot().toURI().toURL();
    assertArrayEquals(new String[] {"One", "Two"}, start(h).lines);
  }

  @Test
  public void settingsWithAValueOfTheirOwnMayBeLeftOut() throws Exception {
    // PAGE has no overlayx, so the added overlay also tests its default. With the eight numeric
    // settings removed, the applet falls back to scroll speed 1, font size 12 and overlay x 0.
    // Without minsize and maxsize, zoomout has 41 sizes.
    AppletHarness h = page(PAGE, "overlay", "logo.png");
    for (String name : new String[] {"speed", "fontsize", "ypos", "bounce", "bouncespeed", "wave", "wavespeed", "wavefreq"})
      h.params.remove(name);
    firewks scroll = start(h);
    assertEquals(1, scroll.scrollSpeed);
    assertEquals(12, scroll.font.getSize());
    assertEquals(0, scroll.logoX);
    AppletHarness zoom = page(PAGE, "textmode", "zoomout");
    zoom.params.remove("minsize");
    zoom.params.remove("maxsize");
    assertEquals(41, start(zoom).fontCount);
  }

  @Test
  public void statusOnMouseOverAndLinkInNamedWindow() throws Exception {
    AppletHarness h = page(PAGE);
    firewks applet = start(h);
    // mouseEnter shows statusmsg in the status line. mouseDown shows link, resolved against the
    // page base, in the window named by target, since newwindow is yes.
    applet.mouseEnter(null, 1, 1);
    assertEquals("Fireworks", h.lastStatus());
    applet.mouseDown(null, 1, 1);
    assertEquals(new URL(h.base, "firewks.txt"), h.shownUrl);
    assertEquals("show", h.shownTarget);
  }

  @Test
  public void otherHostsWithoutAMatchingCodeGetTheNotice() throws Exception {
    AppletHarness local = page(PAGE, "textfile", "");
    local.base = new URL("http://localhost/");
    assertTrue(start(local).validHost);
    AppletHarness h = page(PAGE, "textfile", "", "regcode", "www.example.com12345678");
    h.base = new URL("http://www.example.com/");
    firewks applet = start(h);
    assertFalse(applet.validHost);
    applet.mouseDown(null, 1, 1);
    assertTrue(applet.popupWindow.isVisible());
    assertNull(h.shownUrl);
    applet.popupWindow.dispose();
  }

  static int mostCommon(BufferedImage image) {
    // Counts each RGB value over every pixel and returns the one with the highest count. On a tie,
    // the pick follows HashMap order; an image with no pixels would make get throw.
    java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
    for (int y = 0; y < image.getHeight(); y++)
      for (int x = 0; x < image.getWidth(); x++)
        counts.merge(image.getRGB(x, y), 1, Integer::sum);
    return counts.entrySet().stream().max(java.util.Map.Entry.comparingByValue()).get().getKey();
  }
}
