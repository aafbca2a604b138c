import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A test of applets on pages made from a default set of parameters; their frames are closed after each test.
 * A folder of its own is there for pages that need files of their own.
 */
public abstract class AppletCase {
  List<AppletHarness> harnesses = new ArrayList<>();

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @After
  public void close() {
    for (AppletHarness h : harnesses)
      h.close();
  }

  /** The examples folder as a page with these parameters, some of them changed or added. */
  AppletHarness page(String[] parameters, String... changes) throws Exception {
    AppletHarness h = new AppletHarness(parameters);
    for (int i = 0; i < changes.length; i += 2)
      h.params.put(changes[i], changes[i + 1]);
    harnesses.add(h);
    return h;
  }
}
