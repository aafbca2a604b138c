/*
 * Checks the txtscroll text applet at 300 by 80 through AppletHarness, with PAGE as the default
 * parameters and start(changes) replacing single values. Most tests set a position or index field,
 * call drawText once on an off-screen picture and compare the field or the drawn pixels. The
 * overlay and background tests instead run the applet's own thread and read its painted picture.
 * The last tests cover the credit line, links and the host licence check, which firewksTest checks
 * the same way for firewks.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;

public class txtscrollTest extends AppletCase {
  /**
   * Names and values alternate. Text colour is 255, 220, 0, matched by TEXT, on a background of 0,
   * 0, 64. speed 2 and wavespeed 4 match the steps of 2 and 4 that the motion tests expect.
   */
  static final String[] PAGE = {
    "credits", "txtscroll applet", "textfile", "txtscroll.txt", "textmode", "scroll", "speed", "2",
    "font", "Helvetica", "bold", "yes", "italic", "no", "fontsize", "20", "shadow", "no",
    "textred", "255", "textgreen", "220", "textblue", "0", "shadowred", "0", "shadowgreen", "0", "shadowblue", "0",
    "ypos", "40", "bounce", "0", "bouncespeed", "3", "wave", "0", "wavespeed", "4", "wavefreq", "2",
    "linespace", "4", "minsize", "6", "maxsize", "30", "bgred", "0", "bggreen", "0", "bgblue", "64", "bgimage", "",
    "overlay", "", "link", "txtscroll.txt", "newwindow", "no", "target", "_blank", "statusmsg", "Click me",
    "gcframes", "200", "priority", "5", "delay", "0"};
  static final Color TEXT = new Color(255, 220, 0);

  txtscroll start(AppletHarness h) throws Exception {
    txtscroll applet = new txtscroll();
    assertTrue("init returns", h.init(applet, 300, 80, 20000));
    return applet;
  }

  txtscroll start(String... changes) throws Exception {
    return start(page(PAGE, changes));
  }

  /**
   * Counts exact matches only, so pixels blended at the text edges are not counted.
   */
  static int countColour(BufferedImage image, Color colour) {
    int n = 0;
    for (int y = 0; y < image.getHeight(); y++)
      for (int x = 0; x < image.getWidth(); x++)
        if (image.getRGB(x, y) == colour.getRGB())
          n++;
    return n;
  }

  @Test
  public void withoutTheCreditLineItDoesNotStart() throws Exception {
    // null stands for the parameter being removed; any other value replaces it. Both cases must
    // fail init with the same status message.
    for (String credits : new String[] {null, "someone else"}) {
      AppletHarness h = page(PAGE);
      if (credits == null)
        h.params.remove("credits");
      else
        h.params.put("credits", credits);
      assertFalse(h.init(new txtscroll(), 300, 80, 1500));
      assertEquals("Credits parameter missing or wrong", h.lastStatus());
    }
  }

  @Test
  public void scrollingLineMovesLeftAndComesRound() throws Exception {
    txtscroll applet = start();
    // Each line of txtscroll.txt is followed by a space, the last included.
    assertEquals("Welcome to the applets page. This line scrolls by, and so does this one. The end. ", applet.text);
    BufferedImage image = new BufferedImage(300, 80, BufferedImage.TYPE_INT_RGB);
    applet.textX = 10;
    applet.drawText(image.getGraphics());
    // With speed 2, one drawText moves the line left from 10 to 8, and the yellow text must cover
    // more than 50 pixels.
    assertEquals(8, applet.textX);
    assertTrue(countColour(image, TEXT) > 50);
    // Once the line has moved its whole width off the left edge, the next drawText puts it back at
    // the right edge, x 300.
    applet.textX = -applet.textWidth - 1;
    applet.drawText(image.getGraphics());
    assertEquals(300, applet.textX);
  }

  @Test
  public void baselineIsKeptInsideTheApplet() throws Exception {
    // ypos 1000 would put the line below the applet, so the baseline is held at the height of 80
    // less the font descent. ypos 0 gives a baseline of line height less descent, which keeps the
    // top of the line inside too.
    assertEquals(80 - start("ypos", "1000").fontDescent, start("ypos", "1000").baseY);
    txtscroll top = start("ypos", "0");
    assertEquals(top.lineHeight - top.fontDescent, top.baseY);
  }

  @Test
  public void bounceLiftsTheLineWithinItsHeight() throws Exception {
    txtscroll applet = start("bounce", "15", "bouncespeed", "10");
    Graphics g = new BufferedImage(300, 80, BufferedImage.TYPE_INT_RGB).getGraphics();
    int highest = applet.baseY;
    for (int i = 0; i < 20; i++) {
      applet.drawText(g);
      // With bounce 15, each of 20 frames keeps textY between baseY and 15 above it, and at least
      // one frame must lift the line more than 10.
      assertTrue(applet.textY <= applet.baseY && applet.textY >= applet.baseY - 15);
      highest = Math.min(highest, applet.textY);
    }
    assertTrue(highest < applet.baseY - 10);
  }

  @Test
  public void waveBendsTheLine() throws Exception {
    txtscroll applet = start("wave", "15", "wavefreq", "3", "ypos", "50");
    // The picture is taller than the applet by curveHeight, but only rows 0 to 79 are searched
    // below.
    BufferedImage image = new BufferedImage(300, 80 + applet.curveHeight, BufferedImage.TYPE_INT_RGB);
    applet.textX = 0;
    int index = applet.curveIndex;
    applet.drawText(image.getGraphics());
    // Each drawText moves curveIndex back by 4, the wavespeed.
    assertEquals(index - 4, applet.curveIndex);
    int top = 80, bottom = 0;
    for (int x = 0; x < 300; x++)
      for (int y = 0; y < 80; y++)
        if (image.getRGB(x, y) == TEXT.getRGB()) {
          top = Math.min(top, y);
          bottom = Math.max(bottom, y);
        }
    // With font size 20 and wave 15, the yellow pixels must spread over more than 25 rows.
    assertTrue("text spread over " + (bottom - top) + " rows", bottom - top > 25);
  }

  @Test
  public void verticalScrollerCentresLinesAndStartsAgain() throws Exception {
    txtscroll applet = start("textmode", "vertical");
    // Vertical mode keeps each line of the file as its own entry, without the joining spaces.
    assertArrayEquals(new String[] {"Welcome to the applets page.", "This line scrolls by,", "and so does this one.", "The end."}, applet.textLines);
    Graphics g = new BufferedImage(300, 80, BufferedImage.TYPE_INT_RGB).getGraphics();
    int width = g.getFontMetrics(applet.scrollFont).stringWidth("The end.");
    // Each line is centred: its x is half of 300 less its width, here (300 - width) / 2.
    assertEquals((300 - width) / 2, applet.lineX[3]);
    int offset = applet.scrollOffset;
    applet.drawText(g);
    // Each drawText raises scrollOffset by the speed, 2.
    assertEquals(offset + 2, applet.scrollOffset);
    // An offset of the height plus four line spacings, one for each line of the file, makes the
    // next drawText restart from minus one line spacing.
    applet.scrollOffset = 80 + 4 * applet.lineSpacing;
    applet.drawText(g);
    assertEquals(-applet.lineSpacing, applet.scrollOffset);
  }

  @Test
  public void zoomModesGrowOrShrinkEachLineThenTakeTheNext() throws Exception {
    Graphics g = new BufferedImage(300, 80, BufferedImage.TYPE_INT_RGB).getGraphics();
    txtscroll out = start("textmode", "zoomout", "speed", "1");
    assertEquals(0, out.fontIndex);
    // minsize 6 to maxsize 30 gives 30 - 6 + 1 = 25 sizes.
    assertEquals(25, out.fontCount);
    for (int i = 0; i < 25; i++)
      out.drawText(g);
    assertEquals(0, out.fontIndex);
    assertEquals(1, out.lineIndex);

    txtscroll in = start("textmode", "zoomin", "speed", "1");
    assertEquals(24, in.fontIndex);
    for (int i = 0; i < 24; i++)
      in.drawText(g);
    assertEquals(0, in.fontIndex);
    assertEquals(0, in.lineIndex);
    // Only the frame after index 0 goes back to 24 and takes the next line. Equal minsize and
    // maxsize give a single size.
    in.drawText(g);
    assertEquals(24, in.fontIndex);
    assertEquals(1, in.lineIndex);
    assertEquals(1, start("textmode", "zoomin", "minsize", "12", "maxsize", "12").fontCount);
  }

  @Test
  public void aLastLineWithoutLineBreakIsKept() throws Exception {
    // lines.txt has CRLF breaks and no final break and must give One and Two without carriage
    // returns. line.txt, a single line with no break, must give one entry.
    Files.write(folder.newFile("lines.txt").toPath(), "One\r\nTwo".getBytes());
    Files.write(folder.newFile("line.txt").toPath(), "Only".getBytes());
    AppletHarness two = page(PAGE, "textmode", "vertical", "textfile", "lines.txt");
    two.base = folder.getRoot().toURI().toURL();
    assertArrayEquals(new String[] {"One", "Two"}, start(two).textLines);
    AppletHarness one = page(PAGE, "textmode", "vertical", "textfile", "line.txt");
    one.base = two.base;
    assertArrayEquals(new String[] {"Only"}, start(one).textLines);
  }

  @Test
  public void settingsWithAValueOfTheirOwnMayBeLeftOut() throws Exception {
    // With these eight settings removed, the applet falls back to step 1 and font size 12. Because
    // PAGE gives no overlayx, the overlay sits at x 0.
    AppletHarness h = page(PAGE, "overlay", "logo.png");
    for (String name : new String[] {"speed", "fontsize", "ypos", "bounce", "bouncespeed", "wave", "wavespeed", "wavefreq"})
      h.params.remove(name);
    txtscroll scroll = start(h);
    assertEquals(1, scroll.scrollStep);
    assertEquals(12, scroll.scrollFont.getSize());
    assertEquals(0, scroll.spriteX);
    AppletHarness vertical = page(PAGE, "textmode", "vertical");
    // Without linespace, vertical mode must still pass init.
    vertical.params.remove("linespace");
    start(vertical);
    AppletHarness zoom = page(PAGE, "textmode", "zoomout");
    zoom.params.remove("minsize");
    zoom.params.remove("maxsize");
    assertEquals(41, start(zoom).fontCount);
  }

  @Test
  public void anOverlayThatPlaysOnceDoesNotStopTheText() throws Exception {
    // The overlay path climbs out of the page base to a GIF in the test resources. The text
    // position is read after 1500 and again 300 later while the applet runs, and it must have
    // changed.
    txtscroll applet = start("overlay", "../src/test/resources/once.gif", "overlayx", "0", "overlayy", "0");
    applet.start();
    AppletHarness.waitFor(1500);
    int x = applet.textX;
    AppletHarness.waitFor(300);
    applet.stop();
    assertNotEquals(x, applet.textX);
  }

  @Test
  public void backgroundColourOrImageWithOverlayOnTop() throws Exception {
    txtscroll plain = start("overlay", "logo.png", "overlayx", "100", "overlayy", "20");
    plain.start();
    AppletHarness.waitFor(1500);
    plain.stop();
    BufferedImage image = AppletHarness.painted(plain);
    // Pixel (299, 79), the bottom right corner, shows bgred, bggreen and bgblue 0, 0, 64. Pixel
    // (112, 32) is 12 right of and 12 below the overlay origin (100, 20) and must be yellow.
    assertEquals(new Color(0, 0, 64).getRGB(), image.getRGB(299, 79));
    assertEquals(Color.yellow.getRGB(), image.getRGB(112, 32));

    txtscroll sky = start("bgimage", "sky.png");
    sky.start();
    AppletHarness.waitFor(1500);
    sky.stop();
    Color corner = new Color(AppletHarness.painted(sky).getRGB(299, 0));
    assertTrue(corner.getBlue() > 100 && corner.getRed() == 0);
  }

  @Test
  public void statusOnMouseOverAndLinkOnClick() throws Exception {
    AppletHarness h = page(PAGE);
    txtscroll applet = start(h);
    applet.mouseEnter(null, 5, 5);
    // mouseEnter shows statusmsg. With newwindow no, the link opens with no target, although
    // target is _blank; with newwindow yes, the target is used.
    assertEquals("Click me", h.lastStatus());
    applet.mouseDown(null, 5, 5);
    assertEquals(new URL(h.base, "txtscroll.txt"), h.shownUrl);
    assertNull(h.shownTarget);

    AppletHarness named = page(PAGE, "newwindow", "yes");
    start(named).mouseDown(null, 5, 5);
    assertEquals("_blank", named.shownTarget);
  }

  @Test
  public void localPagesCountAsRegistered() throws Exception {
    for (String base : new String[] {"http://localhost/", "http://127.0.0.1/"}) {
      AppletHarness h = page(PAGE, "textfile", "");
      h.base = new URL(base);
      assertTrue(base, start(h).licensed);
    }
    assertTrue(start().licensed);
  }

  @Test
  public void otherHostsWithoutAMatchingCodeGetTheNotice() throws Exception {
    for (String code : new String[] {null, "abc12345678", "www.example.com12345678+ab-cd12345678"}) {
      AppletHarness h = page(PAGE, "textfile", "");
      h.base = new URL("http://www.example.com/");
      if (code != null)
        h.params.put("regcode", code);
      txtscroll applet = start(h);
      assertFalse(applet.licensed);
      // A click then opens licenseFrame instead of following the link. Each frame is disposed
      // before the next round.
      applet.mouseDown(null, 5, 5);
      assertTrue(applet.licenseFrame.isVisible());
      assertNull(h.shownUrl);
      applet.licenseFrame.dispose();
    }
  }
}
