package com.mathworks.cmlink;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives dialogs through their own components. A test class makes one with the timeout of its waits, whether its
 * probes run on the event thread, and whether only showing components are found.
 */
public final class Dialogs {
    private final long fTimeout;
    private final boolean fOnEventThread;
    private final boolean fShowingOnly;

    public Dialogs(long timeoutMillis, boolean onEventThread, boolean showingOnly) {
        fTimeout = timeoutMillis;
        fOnEventThread = onEventThread;
        fShowingOnly = showingOnly;
    }

    // A call that blocks on a dialog, made off the event thread as the host makes it.
    public static <T> Future<T> inBackground(Callable<T> call) {
        // Each call gets its own single-thread executor, so blocking calls do not queue behind one
        // another.
        return Executors.newSingleThreadExecutor().submit(call);
    }

    // Polls the probe every 100 ms until it gives a value other than null and false (a probe that throws is polled
    // again); fails after the timeout.
    public <T> T await(String what, Callable<T> probe) throws Exception {
        Throwable failure = null;
        // With a 5000 ms timeout this gives at most about 50 polls, fewer if the probe itself is
        // slow.
        for (long end = System.currentTimeMillis() + fTimeout; System.currentTimeMillis() < end; Thread.sleep(100)) {
            FutureTask<T> task = new FutureTask<T>(probe);
            if (fOnEventThread) {
                // In both modes the result and any exception pass through the FutureTask, so they
                // are read the same way below.
                SwingUtilities.invokeAndWait(task);
            } else {
                task.run();
            }
            try {
                T value = task.get();
                // Boolean false counts as not yet, so a boolean probe can be awaited directly.
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (ExecutionException exception) {
                // Errors such as AssertionError from a probe fail at once. Other exceptions are
                // retried, and the last one becomes the cause of the timeout failure.
                if (exception.getCause() instanceof Error) {
                    throw (Error) exception.getCause();
                }
                failure = exception.getCause();
            }
        }
        throw new AssertionError("timed out waiting for " + what, failure);
    }

    public Window window(String name) throws Exception {
        return await("window " + name, () -> showing(window -> name.equals(window.getName())));
    }

    public Window window(Predicate<Window> test) throws Exception {
        return await("a window", () -> showing(test));
    }

    private static Window showing(Predicate<Window> test) {
        // Returns the first showing match in Window.getWindows order.
        return Arrays.stream(Window.getWindows()).filter(window -> window.isShowing() && test.test(window)).findFirst().orElse(null);
    }

    // A component whose name is the key, or a button or label that shows the key as its text.
    public static Predicate<Component> nameOrText(String key) {
        return component -> key.equals(component.getName())
                || component instanceof AbstractButton && key.equals(((AbstractButton) component).getText())
                || component instanceof JLabel && key.equals(((JLabel) component).getText());
    }

    // The first component of the type that passes the test: the root or one under it, or under any window for a null
    // root; the root or window must be showing.
    public <T extends Component> T search(Container root, Class<T> type, Predicate<? super T> test) {
        // An explicit root must itself be showing; otherwise nothing is found.
        return Arrays.stream(root != null ? new Container[] {root} : Window.getWindows()).filter(Component::isShowing)
                .map(window -> under(window, type, test)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    private <T extends Component> T under(Component component, Class<T> type, Predicate<? super T> test) {
        // Depth-first search that tests each container before its children. The showing check on
        // descendants applies only when fShowingOnly is set.
        if (type.isInstance(component) && (!fShowingOnly || component.isShowing()) && test.test(type.cast(component))) {
            return type.cast(component);
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            T found = under(child, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // The same, waited for.
    public <T extends Component> T find(Container root, Class<T> type, Predicate<? super T> test) throws Exception {
        return await(type.getSimpleName(), () -> search(root, type, test));
    }

    public <T extends Component> T find(Container root, Class<T> type, String nameOrText) throws Exception {
        return await(type.getSimpleName() + " " + nameOrText, () -> search(root, type, nameOrText(nameOrText)));
    }

    // Clicks the button once it is enabled; the click runs later on the event thread, so a modal dialog that it
    // opens does not block the test.
    public void click(AbstractButton button) throws Exception {
        await(button.getName() + " enabled", button::isEnabled);
        SwingUtilities.invokeLater(button::doClick);
    }

    // Clicks the first enabled button whose name or text is the key.
    public void click(Container root, String nameOrText) throws Exception {
        Predicate<Component> key = nameOrText(nameOrText);
        // The enabled check is part of the search, so a disabled button with the same key cannot
        // hide an enabled one.
        click(find(root, AbstractButton.class, button -> button.isEnabled() && key.test(button)));
    }

    public static void type(JTextComponent field, String text) throws Exception {
        // Sets the text on the event thread and returns only after the resulting document events
        // have been delivered there.
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }
}
