/*
 * Starts the MIDlet once in a headless MicroEmulator and drives it through key codes and pointer
 * events, as a user would. A proxy around the emulator records phone requests and exit calls, so
 * the MIDlet stays alive for every test. Before each test the category list is shown again.
 * Helpers poll until the next screen is current, then read its items, focus, scroll offset or
 * painted pixels. The tests share the MIDlet, Navigator's static state and the recorded requests,
 * so each one starts from a freshly built main screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

import com.quatedor.CityGuideMidlet;

/**
 * Runs the MIDlet in MicroEmulator with no window and uses it as a user does.
 */
public class CityGuideTest {

    /**
     * Fire and the two soft keys are pressed by their fixed key codes. Arrow keys are looked up
     * through getKeyCode with a game action instead.
     */
    private static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static CityGuideMidlet midlet;
    private static ScreenCanvas startScreen;
    /** What the MIDlet asked of the phone: URLs to handle, and "destroyed". */
    private static Vector requests = new Vector();

    /**
     * A fresh category list is set up before each test.
     */
    private ItemList main;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The system class loader lets this test read Navigator's static fields and cast the
        // MIDlet and its screens directly.
        Headless.main(new String[] {"--usesystemclassloader", "com.quatedor.CityGuideMidlet"});
        midlet = (CityGuideMidlet) MIDletBridge.getCurrentMIDlet();
        // With null as the old screen, the first screen that equals Navigator.current counts.
        startScreen = shownAfter(null);

        final MicroEmulator phone = MIDletBridge.getMicroEmulator();
        // Each platformRequest is recorded and answered with false, which under MIDP means the
        // MIDlet need not exit first. Destroy calls are recorded instead of ending the MIDlet.
        // Every other call goes on to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
                MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("platformRequest")) {
                            requests.addElement(args[0]);
                            return Boolean.FALSE;
                        }
                        if (method.getName().equals("notifyDestroyed")
                                || method.getName().equals("destroyMIDletContext")) {
                            requests.addElement("destroyed");
                            return null;
                        }
                        return method.invoke(phone, args);
                    }
                }));
    }

    @Before
    public void showMainScreen() throws Exception {
        Displayable old = Navigator.display.getCurrent();
        // The old screen is remembered so that shownAfter waits for the new list rather than
        // returning the screen already shown.
        Navigator.show(Navigator.display, midlet.showCategories("/toplevel.xml"));
        main = (ItemList) shownAfter(old);
    }

    /** Waits until the phone shows a screen other than the given one. */
    private static ScreenCanvas shownAfter(Displayable old) throws InterruptedException {
        // Polls 100 times, 50 ms apart, for about 5 s in all. A screen counts only once the
        // display shows it and Navigator also has it as current.
        for (int i = 0; i < 100; i++) {
            Displayable shown = Navigator.display.getCurrent();
            if (shown != old && shown == Navigator.current) {
                return (ScreenCanvas) shown;
            }
            Thread.sleep(50);
        }
        // fail throws, so the return below is never reached.
        fail("no new screen");
        return null;
    }

    /**
     * Returns the same screen so that calls can be chained, as in open(press(...), FIRE).
     */
    private static ScreenCanvas press(ScreenCanvas screen, int keyCode) throws InterruptedException {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        return screen;
    }

    private static int key(ScreenCanvas screen, int gameAction) {
        return screen.getKeyCode(gameAction);
    }

    /** Presses a key that leads to another screen, and returns that screen. */
    private static ScreenCanvas open(ScreenCanvas screen, int keyCode) throws InterruptedException {
        press(screen, keyCode);
        return shownAfter(screen);
    }

    /**
     * Paints the whole screen into an off-screen image, reads one pixel and masks off the alpha
     * byte.
     */
    private static int pixel(ScreenCanvas screen, int x, int y) {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /**
     * Collects the label texts in content order and skips empty ones, so the result holds only
     * fields that have a value.
     */
    private static Vector texts(ScreenCanvas screen) {
        Vector texts = new Vector();
        Area[] items = screen.content.getChildren();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof LabelItem && ((LabelItem) items[i]).getText().length() > 0) {
                texts.addElement(((LabelItem) items[i]).getText());
            }
        }
        return texts;
    }

    @Test
    public void startShowsTheCategoriesInColumnsSlidingIn() throws Exception {
        assertEquals("City Guide", startScreen.getTitle());
        assertEquals(3, startScreen.content.size());
        assertEquals(2, startScreen.content.getColumnCount());
        assertEquals(0, ((ItemList) startScreen).getSelectedIndex());

        // The list slides in and comes to rest with the first entry focused.
        Area first = main.content.getChildren()[0];
        // Waits up to 60 × 50 ms = 3 s for the point 2 px inside the first entry to take the focus
        // colour. The point is the content's painted offset plus the entry's position.
        for (int i = 0; i < 60 && pixel(main, main.content.offsetX + first.x + 2,
                main.content.offsetY + first.y + 2) != 0x99ccff; i++) {
            Thread.sleep(50);
        }
        assertEquals(0x99ccff, pixel(main, main.content.offsetX + first.x + 2, main.content.offsetY + first.y + 2));
    }

    @Test
    public void arrowsMoveTheFocusAndWrapAndScroll() throws Exception {
        // RIGHT moves the focus from entry 0 to entry 1. Entry 0 gets its plain style back and
        // entry 1 takes the focused style.
        press(main, key(main, Canvas.RIGHT));
        assertEquals(1, main.getSelectedIndex());
        Area[] entries = main.content.getChildren();
        assertSame(Navigator.categoryItemStyle, entries[0].style);
        assertSame(Navigator.categoryItemStyle.focused, entries[1].style);
        // Two LEFT presses from entry 1 go to 0 and then wrap to 2, the last of the three entries.
        press(main, key(main, Canvas.LEFT));
        press(main, key(main, Canvas.LEFT));
        assertEquals(2, main.getSelectedIndex());

        // Presses UP, then opens two screens with FIRE, which leads to a list of 12 entries.
        ItemList restaurants = (ItemList) open(open(press(main, key(main, Canvas.UP)), FIRE), FIRE);
        assertEquals(12, restaurants.content.size());
        // Eleven DOWN presses from 0 reach entry 11, which lies below the view and so scrolls the
        // list. The twelfth press wraps to 0 and scrolls back to the top.
        for (int i = 0; i < 11; i++) {
            press(restaurants, key(restaurants, Canvas.DOWN));
        }
        assertEquals(11, restaurants.getSelectedIndex());
        assertTrue(restaurants.content.scrollOffset < 0);
        press(restaurants, key(restaurants, Canvas.DOWN));
        assertEquals(0, restaurants.getSelectedIndex());
        assertEquals(0, restaurants.content.scrollOffset);
    }

    @Test
    public void browseDownToAPlaceAndBack() throws Exception {
        ItemList food = (ItemList) open(main, FIRE);
        assertEquals("Food", food.getTitle());
        assertEquals(2, food.content.size());
        ItemList restaurants = (ItemList) open(food, FIRE);
        assertEquals("Restaurants", restaurants.getTitle());
        DetailForm detail = (DetailForm) open(restaurants, FIRE);
        assertEquals("Golden Fork", detail.getTitle());

        // Each RIGHT_SOFT goes back one level. Navigator.current is the screen that the previous
        // open returned.
        assertEquals("Restaurants", open(detail, RIGHT_SOFT).getTitle());
        assertEquals("Food", open(Navigator.current, RIGHT_SOFT).getTitle());
        ScreenCanvas top = open(Navigator.current, RIGHT_SOFT);
        assertEquals("City Guide", top.getTitle());
        assertEquals(3, top.content.size());

        // A screen tells its background that it is shown.
        final Vector calls = new Vector();
        // Its background records calls, so the test can check that showing the form calls onShow
        // once and onDestroy not at all.
        AttributeSet style = new AttributeSet("watched", Navigator.detailStyle.font, 0);
        style.background = new Drawable() {
            public void paint(int x, int y, int width, int height, Graphics g) {
            }
            public void onShow() {
                calls.addElement("show");
            }
            public void onDestroy() {
                calls.addElement("destroy");
            }
        };
        Navigator.show(Navigator.display, new DetailForm("Watched", style));
        shownAfter(top);
        assertEquals("[show]", calls.toString());
    }

    @Test
    public void detailShowsPhotoAndOnlyFieldsWithValues() throws Exception {
        // RIGHT focuses the second category, and two FIRE presses reach the museums list. FIRE
        // again opens the first museum.
        ScreenCanvas museums = open(open(press(main, key(main, Canvas.RIGHT)), FIRE), FIRE);
        ScreenCanvas museum = open(museums, FIRE);
        assertTrue(museum.content.getChildren()[0] instanceof PhotoItem);
        Vector texts = texts(museum);
        // Labels and their values alternate. The address value is built from several address
        // fields.
        assertEquals("Address:", texts.elementAt(0));
        assertEquals("No. 12 Museum Street Entrance B Old Town", texts.elementAt(1));
        assertEquals("Website:", texts.elementAt(texts.size() - 2));
        assertEquals(16, texts.size());

        // Long text wraps; DOWN scrolls the detail.
        Area description = museum.content.getChildren()[17];
        assertTrue(description.height > 3 * Font.getDefaultFont().getHeight());
        press(museum, key(museum, Canvas.DOWN));
        assertTrue(museum.content.scrollOffset < 0);

        // Goes back to the museums list, moves down to the second place and opens it. That place
        // has no photo and only an address and a phone.
        ScreenCanvas gallery = open(press(open(museum, RIGHT_SOFT), key(museums, Canvas.DOWN)), FIRE);
        assertFalse(gallery.content.getChildren()[0] instanceof PhotoItem);
        assertEquals("[Address:,  Art Lane 5, Phone:, +1 555 0110]", texts(gallery).toString());
    }

    @Test
    public void optionsMenuOpensRunsAndCancels() throws Exception {
        // LEFT_SOFT opens the menu and DOWN moves inside it. RIGHT_SOFT closes the menu without
        // running a command and leaves the same screen current.
        press(main, LEFT_SOFT);
        assertTrue(main.isMenuOpen());
        press(main, key(main, Canvas.DOWN));
        press(main, RIGHT_SOFT);
        assertFalse(main.isMenuOpen());
        assertSame(main, Navigator.current);

        // When the menu is reopened, its first command is focused, and FIRE runs it, which opens
        // Food.
        press(main, LEFT_SOFT);
        assertEquals("Food", open(main, FIRE).getTitle());

        // With a single menu command, the left soft key runs it at once.
        final Vector fired = new Vector();
        // With exactly one command, LEFT_SOFT fires it at once and opens no menu.
        DetailForm form = new DetailForm("Single", Navigator.detailStyle);
        form.addCommand(new Command("Only", Command.SCREEN, 1));
        form.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                fired.addElement(c.getLabel());
            }
        });
        press(form, LEFT_SOFT);
        assertFalse(form.isMenuOpen());
        assertEquals("[Only]", fired.toString());

        // An item that sets its commands again stays their owner.
        CommandList commands = new CommandList(1);
        commands.add(new Command("Item", Command.ITEM, 1));
        // Setting the same commands twice must keep the content as their owner.
        form.setItemCommands(commands, form.content);
        form.setItemCommands(commands, form.content);
        assertSame(form.content, form.focusItem);
    }

    @Test
    public void aboutShowsAnAlertUntilItsTimeout() throws Exception {
        // The second menu command opens the About alert. It is still shown after 2 s, and
        // shownAfter then waits for the covered main screen to come back.
        press(main, LEFT_SOFT);
        press(main, key(main, Canvas.DOWN));
        ScreenCanvas alert = open(main, FIRE);
        assertEquals("About", alert.getTitle());
        assertTrue(((String) texts(alert).elementAt(0)).startsWith("Smart Guide for Java Phones"));
        Thread.sleep(2000);
        assertSame(alert, Navigator.current);
        assertSame(main, shownAfter(alert));
    }

    @Test
    public void callAsksThePhoneToDial() throws Exception {
        // Opens the first museum, opens its menu and fires the first command. The emulator proxy
        // records the resulting tel: request.
        ScreenCanvas museum = open(open(open(press(main, key(main, Canvas.RIGHT)), FIRE), FIRE), FIRE);
        press(museum, LEFT_SOFT);
        press(museum, FIRE);
        assertTrue(requests.contains("tel:+1 555 0101"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // The context is saved first so that it can be registered again after the exit, letting
        // the later tests keep using the MIDlet.
        MIDletContext context = MIDletBridge.getMIDletContext(midlet);
        press(main, RIGHT_SOFT);
        assertTrue(requests.contains("destroyed"));
        // Keep the MIDlet for the other tests.
        MIDletBridge.registerMIDletContext(context);
    }

    @Test
    public void tapsWorkLikeKeys() throws Exception {
        // A tap 2 px inside the second entry focuses it on press and opens it on release.
        Area sights = main.content.getChildren()[1];
        int x = main.content.offsetX + sights.x + 2;
        int y = main.content.offsetY + sights.y + 2;
        main.pointerPressed(x, y);
        main.pointerReleased(x, y);
        ScreenCanvas list = shownAfter(main);
        assertEquals("Sights", list.getTitle());

        // Taps 2 px above the bottom of the screen, at the soft-key bar. The left end opens the
        // menu and the right end closes it.
        int bar = list.getScreenHeight() - 2;
        list.pointerPressed(2, bar);
        list.pointerReleased(2, bar);
        assertTrue(list.isMenuOpen());
        list.pointerPressed(list.getWidth() - 2, bar);
        list.pointerReleased(list.getWidth() - 2, bar);
        assertFalse(list.isMenuOpen());

        ItemList restaurants = (ItemList) open(open(open(list, RIGHT_SOFT), FIRE), FIRE);
        // Paints the screen once before its soft-key bar height is read.
        pixel(restaurants, 0, 0);
        // A tap in the middle of the soft-key bar moves the focus down from entry 0 to entry 1.
        int arrow = restaurants.getScreenHeight() - restaurants.softKeyBarHeight / 2;
        restaurants.pointerPressed(restaurants.getWidth() / 2, arrow);
        restaurants.pointerReleased(restaurants.getWidth() / 2, arrow);
        assertEquals(1, restaurants.getSelectedIndex());
    }

    @Test
    public void labelsWrapAtSpacesLineBreaksAndLongWords() {
        Font font = Font.getDefaultFont();
        int line = font.getHeight();
        int width = font.stringWidth("three");
        LabelItem label = new LabelItem(null, "one two\r\nthree");
        // With width 500 the text breaks only at the line break, so it takes 2 lines. At the width
        // of "three" it takes 3 lines, one for each word.
        assertEquals(2 * line, label.measure(500, 500));
        assertEquals(3 * line, label.measure(width, width));
        width = font.stringWidth("mm");
        // A word of eight m letters at the width of "mm" is split into 4 lines of two letters
        // each.
        assertEquals(4 * line, new LabelItem(null, "mmmmmmmm").measure(width, width));
    }

    @Test
    public void squeezedColumnsKeepTheUnfinishedLastRow() {
        // Key 4 sets 2 columns and key 5 sets the column widths. Each column is half the width, so
        // every label wraps to the height of row. The three items fill 2 rows, and the second row,
        // which holds a single item, still counts.
        AttributeSet style = new AttributeSet("grid", null, 0);
        style.put(4, new Integer(2));
        style.put(5, "normal");
        ItemContainer grid = new ItemContainer(false);
        grid.applyStyle(style);
        String text = "one two three four five six";
        for (int i = 0; i < 3; i++) {
            grid.add(new LabelItem(null, text));
        }
        int width = Font.getDefaultFont().stringWidth(text);
        int row = new LabelItem(null, text).measure(width / 2, width / 2);
        assertEquals(2 * row, grid.measure(width, width));
    }
}
