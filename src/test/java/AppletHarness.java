/*
 * Acts as both stub and context for one applet, so every request the applet makes of its page
 * lands here. Parameters come from params, shown documents and status lines are recorded, and
 * audio clips only count their plays. Tests call init to show the applet in a Frame and run its
 * init with a time limit, read pixels through painted, and call close to release the frame.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Hosts an applet in a Frame, as a browser would, and records what it asks of its page. */
public class AppletHarness implements AppletStub, AppletContext {
  final Map<String, String> params = new HashMap<>();
  /**
   * Synchronized because the applet may post status lines from its own threads while a test reads
   * them.
   */
  final List<String> statuses = Collections.synchronizedList(new ArrayList<>());
  /**
   * Serves as both document and code base; tests may replace it to serve the page from another
   * folder or host.
   */
  URL base;
  URL shownUrl;
  String shownTarget;
  int soundsPlayed;
  Frame frame = new Frame();
  Thread initThread;
  volatile boolean initReturned;

  /** The examples folder as a file: page, with name/value pairs as the page's parameters. */
  AppletHarness(String... nameValues) throws Exception {
    base = new File("examples/").toURI().toURL();
    for (int i = 0; i < nameValues.length; i += 2)
      params.put(nameValues[i], nameValues[i + 1]);
  }

  /** Puts the applet in a shown Frame and runs its init; false when init has thrown or not returned after the timeout. */
  boolean init(Applet applet, int width, int height, long timeoutMillis) throws Exception {
    applet.setStub(this);
    // With no layout manager, setBounds keeps the applet at the given size; the frame adds room
    // for its borders.
    frame.setLayout(null);
    frame.add(applet);
    applet.setBounds(0, 0, width, height);
    frame.setSize(width + 40, height + 60);
    frame.setVisible(true);
    // init runs on a daemon thread so that a hanging init cannot keep the JVM alive. initReturned
    // is volatile so the flag set there is seen here, and it stays false if init throws.
    initThread = new Thread(() -> {
      applet.init();
      initReturned = true;
    });
    initThread.setDaemon(true);
    initThread.start();
    initThread.join(timeoutMillis);
    return initReturned;
  }

  /** Ends a hanging init and closes the frame. */
  @SuppressWarnings("removal")
  void close() {
    if (initThread != null && initThread.isAlive())
      initThread.stop();
    frame.dispose();
  }

  /**
   * Calls paint directly on an offscreen image of the applet's size, so the result does not depend
   * on the frame being on screen.
   */
  static BufferedImage painted(Applet applet) {
    BufferedImage image = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    applet.paint(g);
    g.dispose();
    return image;
  }

  static void waitFor(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }

  /**
   * Returns null when no status has been shown.
   */
  String lastStatus() {
    return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1);
  }

  // AppletStub
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return base; }
  public URL getCodeBase() { return base; }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) { }

  // AppletContext
  public AudioClip getAudioClip(URL url) {
    return new AudioClip() {
      public void play() { soundsPlayed++; }
      public void loop() { }
      public void stop() { }
    };
  }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  public void showDocument(URL url) { shownUrl = url; }
  public void showDocument(URL url, String target) { shownUrl = url; shownTarget = target; }
  public void showStatus(String status) { statuses.add(status); }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
