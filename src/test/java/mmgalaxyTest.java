/*
 * Checks the mmgalaxy plug-in through a morphmenu host at 160 by 100. host builds the page, and
 * init creates the plug-in and calls prep_back. Each host.frame call runs animate, then animate2,
 * then hands the pixels to the image source. Tests reach the plug-in through host.plugin and read
 * or change its points, screenCoords and angles, and the host's pixel array, directly. gather puts
 * all points on the origin so that a single known spot is drawn, which lets the screen-mode tests
 * check pixels away from it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** mmgalaxy as its host, the morphmenu stand-in, runs it: prep_back once, then animate and animate2 every frame. */
public class mmgalaxyTest extends AppletCase {
  /**
   * Colours are hex RGB. With zero decays, blur and fade off and mode plain, each test switches on
   * only what it checks.
   */
  static final String[] PAGE = {
    "backcolor", "000000", "color", "402010", "shape", "galaxy", "mode", "plain",
    "reddecay", "0", "greendecay", "0", "bluedecay", "0", "blur", "no", "fade", "no"};
  static final int W = 160, H = 100;

  morphmenu host(String... changes) throws Exception {
    AppletHarness h = page(PAGE, changes);
    morphmenu host = new morphmenu();
    assertTrue(h.init(host, W, H, 10000));
    return host;
  }

  static mmgalaxy galaxy(morphmenu host) {
    return (mmgalaxy) host.plugin;
  }

  /** Every point at the centre, so that one glow is drawn there. */
  static void gather(morphmenu host) {
    // A new float array holds zeros, so all 4800 points, three floats each, get x, y and z of 0.
    galaxy(host).points = new float[4800 * 3];
  }

  @Test
  public void galaxyOrBallOfPointsTurningInThreeAxes() throws Exception {
    mmgalaxy galaxy = galaxy(host());
    // The array is read as three blocks of 4800 floats (1600 points each), with the radius taken
    // in x and y only. The first block lies in two rings, 100 to 110 or 220 to 230. The second is
    // a flat ring of 170 to 180 with z 0. The third is a ring of 200 to 210.
    for (int p = 0; p < 4800; p += 3) {
      double r = Math.hypot(galaxy.points[p], galaxy.points[p + 1]);
      assertTrue(r + "", r >= 100 && r <= 110 || r >= 220 && r <= 230);
      r = Math.hypot(galaxy.points[4800 + p], galaxy.points[4800 + p + 1]);
      assertTrue(r + "", r >= 170 && r <= 180 && galaxy.points[4800 + p + 2] == 0);
      r = Math.hypot(galaxy.points[9600 + p], galaxy.points[9600 + p + 1]);
      assertTrue(r + "", r >= 200 && r <= 210);
    }
    // For shape ball the full three-dimensional distance is used: no point lies beyond 200, and at
    // least one lies beyond 150.
    mmgalaxy ball = galaxy(host("shape", "ball"));
    double farthest = 0;
    for (int p = 0; p < 4800 * 3; p += 3)
      farthest = Math.max(farthest, Math.sqrt(ball.points[p] * ball.points[p]
        + ball.points[p + 1] * ball.points[p + 1] + ball.points[p + 2] * ball.points[p + 2]));
    assertTrue(farthest <= 200 && farthest > 150);
    int[] before = ball.screenCoords.clone();
    ball.host.frame();
    ball.host.frame();
    assertFalse(java.util.Arrays.equals(before, ball.screenCoords));
    // After two frames the angles are 0.16, 0.08 and 0.06. From a start at zero, that means 0.08,
    // 0.04 and 0.03 added each frame.
    assertEquals(0.16f, ball.angleX, 1e-6);
    assertEquals(0.08f, ball.angleY, 1e-6);
    assertEquals(0.06f, ball.angleZ, 1e-6);
  }

  @Test
  public void eachPointIsDrawnInItsColourWithAGlow() throws Exception {
    morphmenu host = host();
    gather(host);
    host.frame();
    // Index of the centre pixel: 80 + 50 × 160 = 8080.
    int centre = W / 2 + H / 2 * W;
    // Each channel of C06030 is three times that of colour 402010 (0x40 × 3 = 0xC0). Each channel
    // of A05028, on the pixel to the right and the one above, is two and a half times (0x40 × 2.5
    // = 0xA0). Three pixels to the right the glow is gone.
    assertEquals(0xC06030, host.pixels[centre]);
    assertEquals(0xA05028, host.pixels[centre + 1]);
    assertEquals(0xA05028, host.pixels[centre - W]);
    assertEquals(0, host.pixels[centre + 3]);
  }

  @Test
  public void screenModes() throws Exception {
    // Pixel (5, 50) lies far from the glow at the centre, so only the screen mode changes it. In
    // plain mode it is reset to backcolor, whatever it held.
    morphmenu plain = host("backcolor", "000010");
    gather(plain);
    plain.pixels[5 + 50 * W] = 0xFEFEFE;
    plain.frame();
    assertEquals(0x000010, plain.pixels[5 + 50 * W]);

    // Decay mode halves each channel here: 0xFE becomes 0x7F.
    morphmenu decay = host("mode", "decay");
    gather(decay);
    decay.pixels[5 + 50 * W] = 0xFEFEFE;
    decay.frame();
    assertEquals(0x7F7F7F, decay.pixels[5 + 50 * W]);

    // In fire mode the white pixel ends up one row higher, with red and blue still full and green
    // down by at most 29. Its own place turns black.
    morphmenu fire = host("mode", "fire", "greendecay", "1");
    gather(fire);
    fire.pixels[5 + 50 * W] = 0xFFFFFF;
    fire.frame();
    int risen = fire.pixels[5 + 49 * W];
    assertEquals(0xFF00FF, risen & 0xFF00FF);
    assertTrue((risen >> 8 & 255) >= 255 - 29);
    assertEquals(0, fire.pixels[5 + 50 * W]);
  }

  @Test
  public void blurSoftensAndFadeAddsTheBackColour() throws Exception {
    // With blur on, a lone F8F8F8 pixel drops to 404040 and passes 0F0F0F to its left neighbour.
    morphmenu blur = host("mode", "decay", "blur", "yes");
    gather(blur);
    blur.pixels[5 + 50 * W] = 0xF8F8F8;
    blur.frame();
    assertEquals(0x404040, blur.pixels[5 + 50 * W]);
    assertEquals(0x0F0F0F, blur.pixels[4 + 50 * W]);

    // The numbers fit halving and then adding backcolor A0A0A0 with a cap: 0x20 / 2 + 0xA0 = 0xB0,
    // while 0xFE / 2 + 0xA0 = 0x11F caps at 0xFF.
    morphmenu fade = host("mode", "decay", "fade", "yes", "backcolor", "A0A0A0");
    gather(fade);
    fade.pixels[5 + 50 * W] = 0xFEFEFE;
    fade.pixels[6 + 50 * W] = 0x202020;
    fade.frame();
    // The mask limits the check to the 24 RGB bits.
    assertEquals(0xFFFFFF, fade.pixels[5 + 50 * W] & 0xFFFFFF);
    assertEquals(0xB0B0B0, fade.pixels[6 + 50 * W]);
  }
}
