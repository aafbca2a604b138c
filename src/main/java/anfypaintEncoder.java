/*
 * Copies the image into an opaque RGB buffer and hands it to the first JPEG writer ImageIO offers,
 * with explicit compression at the given quality; encode writes to the caller's stream, flushing
 * it but leaving it open.
 */
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/** Writes an image to a stream as a JPEG of the given quality (1 to 100). */
public class anfypaintEncoder {
  Image image;
  int quality;
  OutputStream out;

  public anfypaintEncoder(Image image, int quality, OutputStream out) {
    this.image = image;
    this.quality = quality;
    this.out = out;
  }

  public void encode() throws IOException {
    // The image must be fully loaded: getWidth and getHeight return -1 otherwise, and the
    // BufferedImage constructor rejects that.
    BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
    rgb.getGraphics().drawImage(image, 0, 0, null);
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    // Quality is clamped to 0 to 100 first, so 80 gives 0.8 and 150 gives 1.0.
    param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100.0f);
    ImageOutputStream stream = new MemoryCacheImageOutputStream(out);
    writer.setOutput(stream);
    writer.write(null, new IIOImage(rgb, null, null), param);
    stream.flush();
    writer.dispose();
  }
}
