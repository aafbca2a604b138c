// Stand-in for the menu applet morphmenu, which is not part of this project: a plain host that runs
// the mmgalaxy background plug-in and shows its pixels. It has no menu.
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public class morphmenu extends Applet implements Runnable {
  public int[] pixels, background;
  public int pixelCount, screenWidth, screenHeight, backColor;

  morphmenub plugin;
  MemoryImageSource source;
  Image image;
  Thread thread;

  public void init() {
    screenWidth = size().width;
    screenHeight = size().height;
    pixelCount = screenWidth * screenHeight;
    backColor = Integer.parseInt(getParameter("backcolor"), 16);
    pixels = new int[pixelCount];
    background = new int[pixelCount];
    java.util.Arrays.fill(background, backColor);
    source = new MemoryImageSource(screenWidth, screenHeight, new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF), pixels, 0, screenWidth);
    source.setAnimated(true);
    image = createImage(source);
    plugin = new mmgalaxy();
    plugin.prep_back(this);
  }

  public float rand() {
    return (float) Math.random();
  }

  public void start() {
    thread = new Thread(this);
    thread.start();
  }

  public void stop() {
    thread = null;
  }

  public void run() {
    while (thread == Thread.currentThread()) {
      frame();
      repaint();
      try {
        Thread.sleep(30);
      } catch (InterruptedException e) {
      }
    }
  }

  /** One frame: the plug-in draws, then filters, then the pixels are shown. */
  public synchronized void frame() {
    plugin.animate();
    plugin.animate2();
    source.newPixels();
  }

  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    g.drawImage(image, 0, 0, this);
  }
}
