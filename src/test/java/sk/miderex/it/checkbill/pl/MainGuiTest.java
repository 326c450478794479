/*
 * Starts the real program once for the class and drives its window from the test thread.
 * Components are found by walking the container tree by type and button text, clicks go through
 * the event queue, and dialogs are awaited by polling the open windows. All tests share the one
 * frame; they cover the error button, refusal of Next with empty paths, and the date picker
 * filling a field.
 */
package sk.miderex.it.checkbill.pl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import sk.miderex.it.checkbill.CheckRun;
import sk.miderex.it.checkbill.pl.component.datepicker.DatePicker;
import sk.miderex.it.checkbill.service.LocaleService;
import sk.miderex.it.checkbill.service.LocaleServiceImpl;
import sk.miderex.it.checkbill.util.CheckBillLogger;

/**
 * Drives the real window: needs a screen (Xvfb), so it runs without java.awt.headless.
 */
public class MainGuiTest {

    private static JFrame frame;
    private final LocaleService localeService = LocaleServiceImpl.getInstance();

    @BeforeClass
    public static void startWindow() {
        // If no frame has this title, frame stays null and every test fails on it.
        Main.main(new String[0]);
        for (Frame candidate : Frame.getFrames()) {
            if ("Check bill".equals(candidate.getTitle())) {
                frame = (JFrame) candidate;
            }
        }
    }

    /**
     * Depth-first over all descendants in component order, so find(...).get(0) is the first match
     * in that order.
     */
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : root.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }

    /**
     * The first button with exactly this text; with none, AssertionError.
     */
    private static AbstractButton button(Container root, String text) {
        for (AbstractButton button : find(root, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static void click(final AbstractButton button) {
        // invokeLater returns at once, so a click that opens a modal dialog does not block the
        // test thread, which then waits for the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                button.doClick();
            }
        });
    }

    private static JDialog waitForDialog() throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, about 10 seconds, and returns the first showing
        // dialog found.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog opened");
    }

    @Test
    public void errorButtonAppearsOnceSomethingIsLoggedAndShowsIt() throws Exception {
        AbstractButton btnError = button(frame, "Error");
        // Hidden until something has been logged.
        assertFalse(btnError.isVisible());

        CheckBillLogger.getInstance().error("something went wrong");
        // Checked right after the log call, so the button must turn visible before error returns.
        assertTrue(btnError.isVisible());
        click(btnError);
        JDialog dialog = waitForDialog();
        assertTrue(find(dialog, JTextArea.class).get(0).getText().contains("something went wrong"));
        dialog.dispose();
    }

    @Test
    public void nextWithEmptyPathsIsRefused() throws Exception {
        // Every text field is emptied, the path fields among them.
        for (JTextField field : find(frame, JTextField.class)) {
            field.setText("");
        }
        AbstractButton btnNext = button(frame, localeService.getMessages("btn.next"));
        click(btnNext);
        JDialog dialog = waitForDialog();
        assertEquals(localeService.getMessages("msg.please.choose.charging.data.and.public.keys"),
                find(dialog, JOptionPane.class).get(0).getMessage());
        dialog.dispose();
        // Gives the event queue time to act after the dialog closes; Next still showing means the
        // screen did not move on.
        Thread.sleep(300);
        assertTrue(btnNext.isShowing());
        // Next keeps the paths in CheckBill.properties and leaves the file closed.
        assertEquals(0, CheckRun.openHandles(new File("CheckBill.properties")));
    }

    @Test
    public void datePickerWritesTheChosenDayIntoTheField() throws Exception {
        JTextField field = find(frame, JTextField.class).get(0);
        Calendar november = Calendar.getInstance();
        november.set(2026, Calendar.NOVEMBER, 5);
        // Written by the program's date formatter and read back through parseDate below to set the
        // picker's starting day.
        field.setText(localeService.getDateFormater().format(november.getTime()));

        // As Calculate's ".." button does it.
        final DatePicker datePicker = new DatePicker(new BaseForm().new ObservingTextField(field), localeService.getLocale());
        datePicker.setSelectedDate(datePicker.parseDate(field.getText()));
        final JTextField anchor = field;
        // start blocks until the modal window closes, so it runs on the event thread while this
        // thread clicks.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                datePicker.start(anchor);
            }
        });
        JDialog dialog = waitForDialog();
        // '>' moves to the following month and '3' picks its third day; the observer then writes
        // that day into the field, which the asserts read back as day 3 of the next month in the
        // same year.
        button(dialog, ">").doClick();
        button(dialog, "3").doClick();

        Calendar december = Calendar.getInstance();
        december.setTime(localeService.getDateFormater().parse(field.getText()));
        assertEquals(2026, december.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, december.get(Calendar.MONTH));
        assertEquals(3, december.get(Calendar.DAY_OF_MONTH));
        // Choosing the day also disposed of the window.
        assertFalse(dialog.isShowing());
    }
}
