import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Starting the MIDlet and leaving it; Surefire runs it in a JVM of its own. */
public class ExitTest {

    @Test
    public void startsToTitleAndExits() throws Exception {
        Phone.title();
        final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        });
    }
}
