/*
 * Tests the paint applet through a 576 x 350 page. Helpers send mouse and action events on the AWT
 * event thread, as the runtime would, and read pixels back by painting the applet into an
 * offscreen image. Most tests pass the start screen with ready, pick a tool by its item name, draw
 * by dragging, and compare pixels with the page's background colour (CANVAS) and pen colour (PEN).
 * The send tests post to a local site server, or to a free port that nothing listens on.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import org.junit.Test;

public class anfypaintTest extends AppletCase {
  /**
   * These match the bgcolor and pencolor parameters of PAGE.
   */
  static final Color CANVAS = new Color(0xFFFFF0), PEN = new Color(0x000080);
  static final String[] PAGE = {
    "credits", "anfypaint applet", "message", "Click to start", "bgcolor", "FFFFF0", "bgimage", "",
    "pencolor", "000080", "quality", "80", "send", "yes", "upload", "upload"};

  anfypaint start(AppletHarness h) throws Exception {
    anfypaint applet = new anfypaint();
    assertTrue("init returns", h.init(applet, 576, 350, 20000));
    return applet;
  }

  /** Started, its start screen shown, and past it. */
  anfypaint ready(AppletHarness h) throws Exception {
    anfypaint applet = start(h);
    // Painting once shows the start screen, before the click that leaves it.
    at(applet, 0, 0);
    click(applet, 300, 200);
    return applet;
  }

  /** Runs on the event thread, where the runtime calls the applet's event methods. */
  static void onEvents(Runnable r) {
    try {
      // invokeAndWait blocks until the code has run, so a test can check results right after;
      // checked exceptions are rethrown as RuntimeException.
      EventQueue.invokeAndWait(r);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static void click(anfypaint applet, int x, int y) {
    onEvents(() -> {
      applet.mouseDown(null, x, y);
      applet.mouseUp(null, x, y);
    });
  }

  static void move(anfypaint applet, int x, int y) {
    onEvents(() -> applet.mouseMove(null, x, y));
  }

  /** Presses at the first point, drags through the others and lets go at the last. */
  static void drag(anfypaint applet, int... points) {
    onEvents(() -> {
      applet.mouseDown(null, points[0], points[1]);
      // Each segment is split into 10 drag steps by integer arithmetic; from (20, 100) to (120,
      // 100) the drags fall at x = 30, 40 and so on up to 120.
      for (int p = 2; p < points.length; p += 2)
        for (int i = 1; i <= 10; i++)
          applet.mouseDrag(null, points[p - 2] + (points[p] - points[p - 2]) * i / 10,
            points[p - 1] + (points[p + 1] - points[p - 1]) * i / 10);
      applet.mouseUp(null, points[points.length - 2], points[points.length - 1]);
    });
  }

  static Component find(anfypaint applet, Class<?> kind, String label) {
    // A null label matches the first component of the given kind. Any component that is not a
    // Button or Label is read as a Checkbox, so kind should be one of those three.
    for (Component c : applet.getComponents())
      if (kind.isInstance(c) && (label == null || label.equals(c instanceof Button ? ((Button) c).getLabel()
          : c instanceof Label ? ((Label) c).getText() : ((Checkbox) c).getLabel())))
        return c;
    return null;
  }

  static void tool(anfypaint applet, String item) {
    // A new Choice stands in for the tool list, with the item name as the event argument.
    onEvents(() -> applet.action(new Event(new Choice(), Event.ACTION_EVENT, item), item));
  }

  static void fill(anfypaint applet, boolean on) {
    Checkbox box = (Checkbox) find(applet, Checkbox.class, "Fill");
    onEvents(() -> {
      // The state is set before the action event is sent, so the applet reads the new state.
      box.setState(on);
      applet.action(new Event(box, Event.ACTION_EVENT, null), null);
    });
  }

  static void press(anfypaint applet, String button) {
    Button b = (Button) find(applet, Button.class, button);
    onEvents(() -> applet.action(new Event(b, Event.ACTION_EVENT, button), button));
  }

  static Color at(anfypaint applet, int x, int y) {
    BufferedImage[] painted = new BufferedImage[1];
    // Painting runs on the event thread so that it does not overlap event handling.
    onEvents(() -> painted[0] = AppletHarness.painted(applet));
    return new Color(painted[0].getRGB(x, y));
  }

  static String info(anfypaint applet) {
    // The applet's info label sits at (5, 40).
    return ((Label) applet.getComponentAt(5, 40)).getText();
  }

  @Test
  public void withoutTheCreditLineItDoesNotStart() throws Exception {
    AppletHarness missing = page(PAGE);
    missing.params.remove("credits");
    assertFalse(missing.init(new anfypaint(), 576, 350, 1500));
    assertEquals("Credits parameter missing or wrong", missing.lastStatus());
    assertFalse(page(PAGE, "credits", "another applet").init(new anfypaint(), 576, 350, 1500));
  }

  @Test
  public void startScreenUntilTheFirstClickThenTheCanvas() throws Exception {
    AppletHarness h = page(PAGE);
    anfypaint applet = start(h);
    BufferedImage start = AppletHarness.painted(applet);
    int message = 0;
    // The start message is drawn in yellow; more than 20 yellow pixels on rows 200 or 205 count as
    // shown.
    for (int x = 0; x < 576; x++)
      if (start.getRGB(x, 205) == Color.yellow.getRGB() || start.getRGB(x, 200) == Color.yellow.getRGB())
        message++;
    assertTrue(message > 20);
    click(applet, 300, 200);
    assertEquals(CANVAS, at(applet, 300, 200));
    move(applet, 10, 100);
    // The status gives y relative to the drawing area, so 100 on screen is reported as 42.
    assertEquals("x: 10, y: 42", h.lastStatus());
  }

  @Test
  public void penLineDotsAndSpray() throws Exception {
    anfypaint applet = ready(page(PAGE));
    drag(applet, 20, 100, 120, 100);
    assertEquals(PEN, at(applet, 70, 100));
    tool(applet, "Line");
    // Line uses only the press and release points: the drag through (60, 200) leaves (60, 190)
    // blank, while the straight line along y 150 puts pen colour at x 70.
    drag(applet, 20, 150, 60, 200, 120, 150);
    assertEquals(PEN, at(applet, 70, 150));
    assertEquals(CANVAS, at(applet, 60, 190));
    tool(applet, "Dots");
    drag(applet, 200, 100, 200, 100);
    assertEquals(PEN, at(applet, 200, 100));
    tool(applet, "Spray large");
    // The spray must mark more than 20 pixels, but not the whole 32 x 32 square around the click.
    drag(applet, 300, 200, 300, 200);
    int sprayed = 0;
    for (int x = 284; x < 316; x++)
      for (int y = 184; y < 216; y++)
        if (at(applet, x, y).equals(PEN))
          sprayed++;
    assertTrue(sprayed > 20 && sprayed < 32 * 32);
  }

  @Test
  public void theFillBoxSwitchesShapesBetweenOutlineAndFilled() throws Exception {
    anfypaint applet = ready(page(PAGE));
    tool(applet, "Oval");
    drag(applet, 20, 100, 120, 200);
    // Unticked, the oval is an outline, with pen colour on its left edge and canvas at its centre;
    // ticked, the centre is filled and the corner of the bounding box stays blank.
    assertEquals(PEN, at(applet, 20, 150));
    assertEquals(CANVAS, at(applet, 70, 150));
    fill(applet, true);
    drag(applet, 200, 100, 300, 200);
    assertEquals(PEN, at(applet, 250, 150));
    assertEquals(CANVAS, at(applet, 202, 102));
    tool(applet, "Rectangle");
    drag(applet, 350, 100, 450, 200);
    assertEquals(PEN, at(applet, 352, 102));
    fill(applet, false);
    drag(applet, 460, 100, 560, 200);
    assertEquals(PEN, at(applet, 460, 150));
    assertEquals(CANVAS, at(applet, 510, 150));
  }

  @Test
  public void halfOvalsDrawTheirHalf() throws Exception {
    anfypaint applet = ready(page(PAGE));
    fill(applet, true);
    String[] halves = {"Top half", "Bottom half", "Right half", "Left half"};
    int[][] inside = {{60, 140}, {60, 110}, {100, 130}, {60, 130}};
    int[][] outside = {{60, 190}, {60, 60}, {10, 130}, {200, 130}};
    for (int i = 0; i < 4; i++) {
      // Clear runs before each half so only that shape is on the canvas; every half uses the box
      // from (20, 100) to (120, 160).
      press(applet, "Clear");
      tool(applet, halves[i]);
      drag(applet, 20, 100, 120, 160);
      assertEquals(halves[i], PEN, at(applet, inside[i][0], inside[i][1]));
      assertEquals(halves[i], CANVAS, at(applet, outside[i][0], outside[i][1]));
    }
  }

  @Test
  public void polygonClosesNearItsFirstCornerFilledWhenTicked() throws Exception {
    anfypaint applet = ready(page(PAGE));
    tool(applet, "Polygon");
    fill(applet, true);
    int[][] corners = {{100, 100}, {200, 100}, {200, 200}, {100, 200}, {101, 101}};
    for (int[] c : corners) {
      // Each corner gets a move and then a click; the last click, at (101, 101) beside the first
      // corner, must close the polygon, fill it and empty polygonPoints.
      move(applet, c[0], c[1]);
      click(applet, c[0], c[1]);
    }
    assertEquals(PEN, at(applet, 150, 150));
    assertEquals(0, applet.polygonPoints.npoints);
  }

  @Test
  public void brushSizeAndColourFromDotAndShade() throws Exception {
    anfypaint applet = ready(page(PAGE));
    // The click at (167, 12) is expected to widen the brush, so a stroke along y 100 reaches y
    // 102.
    click(applet, 167, 12);
    drag(applet, 20, 100, 120, 100);
    assertEquals(PEN, at(applet, 70, 102));
    // This click picks colour dot 2. In the strip, x = 7 * 13 + 5 = 96 is expected to fall on
    // shade 7, the full colour of that hue, which becomes the pen colour and is shown at (550,
    // 13).
    click(applet, 315 + 13 + 9, 7);
    anfypaintPalette palette = (anfypaintPalette) applet.getComponentAt(320, 15);
    assertEquals(2, palette.selectedSwatch);
    onEvents(() -> palette.mouseDown(null, 7 * 13 + 5, 5));
    assertEquals(palette.swatch2Shades[7], palette.currentColor);
    assertEquals(palette.currentColor, at(applet, 550, 13));
    drag(applet, 20, 150, 120, 150);
    assertEquals(palette.currentColor, at(applet, 70, 150));
  }

  @Test
  public void undoTakesBackTheLastStrokeAndClearWipes() throws Exception {
    anfypaint applet = ready(page(PAGE));
    drag(applet, 20, 100, 120, 100);
    drag(applet, 20, 150, 120, 150);
    // Undo removes only the second stroke; with a polygon partly drawn, Undo removes its sides,
    // and Clear then wipes the first stroke too.
    press(applet, "Undo");
    assertEquals(PEN, at(applet, 70, 100));
    assertEquals(CANVAS, at(applet, 70, 150));
    tool(applet, "Polygon");
    for (int[] c : new int[][] {{300, 100}, {400, 100}, {400, 200}}) {
      move(applet, c[0], c[1]);
      click(applet, c[0], c[1]);
    }
    press(applet, "Undo");
    assertEquals(CANVAS, at(applet, 350, 100));
    assertEquals(PEN, at(applet, 70, 100));
    press(applet, "Clear");
    assertEquals(CANVAS, at(applet, 70, 100));
  }

  @Test
  public void sendRefusesShortFieldsAndAnEmptyStart() throws Exception {
    // Without ready the start screen is never passed; the name field is at (250, 40) and the title
    // at (400, 40), and each field's message appears while the other field is valid.
    anfypaint applet = start(page(PAGE));
    ((TextField) applet.getComponentAt(250, 40)).setText("Ann");
    press(applet, "Send");
    assertEquals("Title needs 5 characters", info(applet));
    ((TextField) applet.getComponentAt(400, 40)).setText("A picture");
    ((TextField) applet.getComponentAt(250, 40)).setText("An");
    press(applet, "Send");
    assertEquals("Name needs 3 characters", info(applet));
    ((TextField) applet.getComponentAt(250, 40)).setText("Ann");
    press(applet, "Send");
    assertEquals("Click and draw first", info(applet));
  }

  @Test
  public void sendPostsTheDrawingToTheSite() throws Exception {
    int port;
    // Opening and closing a server socket on port 0 yields a port that is free at that moment.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // siteserver is expected to serve the page and accept the upload, storing it under drawings in
    // a folder named after the title.
    siteserver.main(new String[] {String.valueOf(port)});
    AppletHarness h = page(PAGE);
    h.base = new URL("http://localhost:" + port + "/examples/");
    anfypaint applet = ready(h);
    drag(applet, 20, 100, 300, 250);
    ((TextField) applet.getComponentAt(250, 40)).setText("ann");
    ((TextField) applet.getComponentAt(400, 40)).setText("test drawing");
    press(applet, "Send");
    assertEquals("Drawing sent", info(applet));
    File folder = new File("drawings/Test_drawing");
    String text = new String(Files.readAllBytes(new File(folder, "text.txt").toPath()));
    // The stored text is expected to capitalise the name and title and to record a drawing time;
    // the JPEG keeps the canvas width of 576, and the files are removed afterwards so reruns start
    // clean.
    assertTrue(text, text.startsWith("Ann: Test drawing\nDrawing time: 0 min\n"));
    BufferedImage sent = javax.imageio.ImageIO.read(new File(folder, "drawing.jpg"));
    assertEquals(576, sent.getWidth());
    for (File f : folder.listFiles())
      f.delete();
    folder.delete();
  }

  @Test
  public void sendShowsAnErrorWhenTheServerIsDown() throws Exception {
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    AppletHarness h = page(PAGE);
    // Nothing listens on the closed port, so the connect fails.
    h.base = new URL("http://localhost:" + port + "/");
    anfypaint applet = ready(h);
    ((TextField) applet.getComponentAt(250, 40)).setText("ann");
    ((TextField) applet.getComponentAt(400, 40)).setText("test drawing");
    press(applet, "Send");
    assertEquals("Error: cannot connect", info(applet));
  }

  @Test
  public void otherHostsWithoutAMatchingCodeGetTheNoticeAndNoSendButton() throws Exception {
    // Send is present by default and absent with send set to no. On another host with a code that
    // does not match, authorized is false, Send is absent, and a click shows the notice, which the
    // test disposes itself.
    assertNotNull(find(start(page(PAGE)), Button.class, "Send"));
    assertNull(find(start(page(PAGE, "send", "no")), Button.class, "Send"));
    AppletHarness h = page(PAGE, "regcode", "www.example.com12345678");
    h.base = new URL("http://www.example.com/");
    anfypaint applet = start(h);
    assertFalse(applet.authorized);
    assertNull(find(applet, Button.class, "Send"));
    click(applet, 300, 200);
    assertTrue(applet.warningWindow.isVisible());
    applet.warningWindow.dispose();
  }
}
