import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The notice window an applet opens on a click when it is not registered for its host. */
public class Lware extends Frame {
  public Lware(AppletContext context, Label label) {
    setLayout(new BorderLayout());
    add(label, BorderLayout.CENTER);
    pack();
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
      }
    });
  }
}
