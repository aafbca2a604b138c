/*
 * Builds sixteen shade arrays in the constructor: one from white at index 1, and fifteen from hues
 * spread evenly round the colour wheel at indexes 2 to 16. paint draws the array picked by
 * selectedSwatch as a row of bars, and a click sets currentColor from the bar under it. The public
 * swatchNShades fields refer to the same arrays as swatches.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;

/** The strip of shades of the selected colour dot; a click on a shade makes it the pen colour. */
public class anfypaintPalette extends Canvas {
  public Color currentColor;
  public int selectedSwatch = 1;
  public Color[] swatch2Shades, swatch3Shades, swatch4Shades, swatch5Shades, swatch6Shades,
    swatch7Shades, swatch8Shades, swatch9Shades, swatch10Shades, swatch11Shades,
    swatch12Shades, swatch13Shades, swatch14Shades, swatch15Shades, swatch16Shades;

  int shadeCount, shadeWidth, gap;
  Applet applet;
  /**
   * Index 0 is never filled, so selectedSwatch must stay between 1 and 16.
   */
  Color[][] swatches = new Color[17][];

  public anfypaintPalette(int shadeCount, int shadeWidth, int gap, Applet applet, Color initial) {
    this.shadeCount = shadeCount;
    this.shadeWidth = shadeWidth;
    this.gap = gap;
    this.applet = applet;
    currentColor = initial;
    swatches[1] = shades(Color.white);
    // Hue (i - 2) / 15 gives 0 (pure red) for i = 2, up to 14/15 for i = 16, all at full
    // saturation and brightness.
    for (int i = 2; i < 17; i++)
      swatches[i] = shades(Color.getHSBColor((i - 2) / 15.0f, 1.0f, 1.0f));
    swatch2Shades = swatches[2];
    swatch3Shades = swatches[3];
    swatch4Shades = swatches[4];
    swatch5Shades = swatches[5];
    swatch6Shades = swatches[6];
    swatch7Shades = swatches[7];
    swatch8Shades = swatches[8];
    swatch9Shades = swatches[9];
    swatch10Shades = swatches[10];
    swatch11Shades = swatches[11];
    swatch12Shades = swatches[12];
    swatch13Shades = swatches[13];
    swatch14Shades = swatches[14];
    swatch15Shades = swatches[15];
    swatch16Shades = swatches[16];
  }

  /** From black up to the colour itself at [7], then towards white; white runs through the greys. */
  Color[] shades(Color base) {
    Color[] shades = new Color[shadeCount];
    for (int k = 0; k < shadeCount; k++) {
      // k = 3 gives t = 0.5, so red (255, 0, 0) becomes (127, 0, 0); from k = 8 on, t - 1 runs
      // 0.125, 0.25 and so on up to 1 (white) at k = 15, so shadeCount must not exceed 16 or a
      // channel passes 255.
      float t = (k + 1) / 8.0f;
      if (k <= 7)
        shades[k] = new Color((int) (base.getRed() * t), (int) (base.getGreen() * t), (int) (base.getBlue() * t));
      else
        shades[k] = new Color(lighten(base.getRed(), t - 1), lighten(base.getGreen(), t - 1), lighten(base.getBlue(), t - 1));
    }
    return shades;
  }

  int lighten(int channel, float t) {
    return channel + (int) ((255 - channel) * t);
  }

  public void paint(Graphics g) {
    Color[] shades = swatches[selectedSwatch];
    for (int k = 0; k < shadeCount; k++) {
      g.setColor(shades[k]);
      g.fillRect(k * (shadeWidth + gap), 0, shadeWidth, size().height);
    }
  }

  public boolean mouseDown(Event event, int x, int y) {
    // A click in the gap after a bar picks that bar; the whole applet is repainted, not just the
    // strip.
    int k = x / (shadeWidth + gap);
    if (k < shadeCount) {
      currentColor = swatches[selectedSwatch][k];
      applet.repaint();
    }
    return true;
  }
}
