package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

import com.nokia.mid.appl.hereandnow.AppNavigator;

import contentserver.ContentServer;

/**
 * The MIDlet in MicroEmulator's headless mode, in its own class loader as the emulator loads it,
 * against the content-server stand-in on a free port. Driven as a user would: by command labels,
 * links and keys.
 */
class Phone {
    static ContentServer server;
    /** The URLs the MIDlet handed to the platform. */
    static final List<String> platformUrls = new CopyOnWriteArrayList<String>();
    private static int port;

    /** A first start: no stored data. */
    static void install() throws Exception {
        if (server == null) {
            startServer();
            setDevice();
            Path jad = Files.createTempFile("app", ".jad");
            String descriptor = new String(Files.readAllBytes(Paths.get(System.getProperty("app.jad"))), StandardCharsets.UTF_8);
            Files.write(jad, descriptor.replace("http://ics.svc.example", serverUrl()).getBytes(StandardCharsets.UTF_8));
            Logger.addAppender(event -> {
                String prefix = "following URL: ";
                if (event.getMessage().indexOf(prefix) != -1) {
                    platformUrls.add(event.getMessage().substring(event.getMessage().indexOf(prefix) + prefix.length()));
                }
            });
            Headless.main(new String[]{"com.nokia.mid.appl.hereandnow.HereAndNow", "--propertiesjad", jad.toString()});
            Thread screen = new Thread(Phone::paintScreen);
            screen.setDaemon(true);
            screen.start();
        } else {
            settle();
            String[] stores = RecordStore.listRecordStores();
            for (int i = 0; stores != null && i < stores.length; i++) {
                RecordStore.deleteRecordStore(stores[i]);
            }
            setDevice();
            start();
        }
        // The system loader's copy of the app, used by the rule tests, shares the running suite.
        AppNavigator.setMidlet(midlet());
        platformUrls.clear();
        server.getLog().clear();
    }

    /** The MIDlet started again, as after a quit: stored data stays, the app's classes are new. */
    static void restart() throws Exception {
        settle();
        start();
    }

    /** The MIDlet paused and started again, as after a call: the app's classes stay. */
    static void pauseAndResume() throws Exception {
        MIDletBridge.getMIDletAccess(midlet()).pauseApp();
        MIDletBridge.getMIDletAccess(midlet()).startApp();
    }

    private static void start() throws Exception {
        Method instance = Common.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        ((Common) instance.invoke(null)).initMIDlet(true);
    }

    /** Waits for the app's threads to end, so that none outlives the MIDlet into the next start. */
    private static void settle() throws Exception {
        waitFor("the app's threads to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("MIDletThread")));
    }

    /** Starts the server, on the port it had before stopServer. */
    static void startServer() throws Exception {
        server = ContentServer.start(port, new File("stubs/contentserver/channels.txt"));
        port = server.getPort();
    }

    static void stopServer() {
        server.stop();
    }

    static String serverUrl() {
        return "http://127.0.0.1:" + port;
    }

    static void setDevice() {
        System.setProperty("microedition.locale", "en-GB");
        System.setProperty("com.nokia.mid.imsi", "244051234567890");
        System.setProperty("com.nokia.mid.imei", "350000000000001");
        System.setProperty("com.nokia.mid.networkid", "24491");
        System.setProperty("com.nokia.mid.cellid", "1234");
        System.setProperty("com.nokia.mid.lac", "56");
        System.setProperty("com.nokia.network.access", "pd.EDGE");
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static boolean running() {
        return midlet().getClass().getName().equals("com.nokia.mid.appl.hereandnow.HereAndNow");
    }

    /** The screen shown; read without Display.getDisplay, which would race the app's first call. */
    static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    /** Waits up to ten seconds for what the user would see. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        fail("timed out waiting for " + what + "; showing " + current());
    }

    static void waitForScreen(String className) throws Exception {
        waitFor(className, () -> current() != null && current().getClass().getName().equals("unnamed." + className));
    }

    /** Chooses the command with this label on the screen shown. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    /** Selects the link whose text starts with this on the form shown. */
    static void link(String text) throws Exception {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof StringItem && ((StringItem) item).getText().startsWith(text)) {
                Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
                listener.setAccessible(true);
                Command command = (Command) ((Vector) field(item, Item.class, "commands")).elementAt(0);
                ((ItemCommandListener) listener.invoke(item)).commandAction(command, item);
                return;
            }
        }
        fail("no link " + text);
    }

    /** The headless device draws nothing; this paints the shown canvas as a phone's screen would. */
    private static void paintScreen() {
        Graphics graphics = Image.createImage(176, 220).getGraphics();
        while (true) {
            try {
                if (current() instanceof Canvas) {
                    display().paint(graphics);
                }
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static void waitForPlatformUrl(String url) throws Exception {
        waitFor("the platform to get " + url, () -> platformUrls.contains(url));
    }

    static void key(int gameAction) {
        display().keyPressed(((Canvas) current()).getKeyCode(gameAction));
    }

    static Object field(Object object, String name) throws Exception {
        return field(object, object.getClass(), name);
    }

    private static Object field(Object object, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** The page requests that reached the server. */
    static List<String> pageRequests() {
        return new ArrayList<String>(server.getLog()).stream().filter(r -> r.startsWith("/ics/app?page=livestream/livestream")).collect(Collectors.toList());
    }
}
