/*
 * Serves one pixel array to a single image consumer: each startProduction call sends the
 * dimensions, colour model, hints, the whole array and a single-frame-done notice, so a caller
 * shows changed pixels by starting production again.
 */
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

/** Image producer for runtimes whose MemoryImageSource cannot animate: each production sends the current pixels. */
public class anfy implements ImageProducer {
  int width, height, offset, scan;
  ColorModel model;
  int[] pixels;
  ImageConsumer consumer;

  public anfy(int width, int height, ColorModel model, int[] pixels, int offset, int scan) {
    this.width = width;
    this.height = height;
    this.model = model;
    this.pixels = pixels;
    this.offset = offset;
    this.scan = scan;
  }

  public ImageConsumer getConsumer() {
    return consumer;
  }

  /**
   * Keeps one consumer only, so a second add replaces the first.
   */
  public synchronized void addConsumer(ImageConsumer ic) {
    consumer = ic;
  }

  public synchronized boolean isConsumer(ImageConsumer ic) {
    return ic != null && ic == consumer;
  }

  public synchronized void removeConsumer(ImageConsumer ic) {
    if (ic == consumer)
      consumer = null;
  }

  public void startProduction(ImageConsumer ic) {
    if (ic == null)
      return;
    addConsumer(ic);
    ic.setDimensions(width, height);
    ic.setColorModel(model);
    ic.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES);
    ic.setPixels(0, 0, width, height, model, pixels, offset, scan);
    ic.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
  }

  /**
   * The frame is always sent top-down and whole, so a resend is just a new production.
   */
  public void requestTopDownLeftRightResend(ImageConsumer ic) {
    startProduction(ic);
  }
}
