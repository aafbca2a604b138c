/*
 * Sends a drawing in two calls: connect opens a POST connection to the address resolved against
 * the page. send then writes one URL-encoded form holding the title, the text and the first
 * dataLength bytes of data as Base64, and reports whether the reply was 200. send needs a
 * successful connect first.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

/** Posts a drawing (JPEG), its text and its title as a form to an address relative to the page. */
public class anfypaintUploader {
  public int dataLength;
  public byte[] data;

  String address;
  HttpURLConnection connection;

  public anfypaintUploader(AppletContext context, String address) {
    this.address = address;
  }

  public boolean connect(Applet applet) {
    try {
      // A non-HTTP address, such as one on a file: page, gives a connection that fails the cast,
      // and that counts as a failed connect.
      connection = (HttpURLConnection) new URL(applet.getDocumentBase(), address).openConnection();
      connection.setDoOutput(true);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      connection.connect();
      return true;
    } catch (IOException | ClassCastException e) {
      return false;
    }
  }

  public boolean send(String text, String title) {
    try {
      byte[] picture = new byte[dataLength];
      System.arraycopy(data, 0, picture, 0, dataLength);
      String form = "title=" + URLEncoder.encode(title, "UTF-8")
        + "&text=" + URLEncoder.encode(text, "UTF-8")
        + "&picture=" + URLEncoder.encode(Base64.getEncoder().encodeToString(picture), "UTF-8");
      OutputStream out = connection.getOutputStream();
      out.write(form.getBytes("UTF-8"));
      out.close();
      return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
    } catch (IOException e) {
      return false;
    }
  }
}
