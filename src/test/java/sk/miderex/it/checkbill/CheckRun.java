/*
 * Runs the program's check end to end without its window. The test sets the three paths on a Main
 * shared with an Input, lets Input check them and create the database, then starts the control
 * inherited from Calculate, whose parse thread reports through updateControl and finishes with
 * endControl; the overrides copy each message and release a latch the test thread waits on. Static
 * helpers locate example files, run a main class in a child JVM and count open file handles.
 */
package sk.miderex.it.checkbill;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import sk.miderex.it.checkbill.pl.Calculate;
import sk.miderex.it.checkbill.pl.Input;
import sk.miderex.it.checkbill.pl.Main;

/**
 * Test helper: runs a check the way the Next button does (Input creates the database, Calculate
 * starts the parse thread) and records the messages the Calculate screen shows.
 */
public class CheckRun extends Calculate {

    /**
     * Resolved against the basedir property, or '..' when it is unset.
     */
    public static final File EXAMPLE = new File(System.getProperty("basedir", ".."), "example");

    /**
     * Calculate and Input get the same Main, so paths set on its data holder reach both.
     */
    private final Main main = new Main();
    private final Input input = new Input();
    private CountDownLatch done;
    /**
     * Synchronized because the parse thread adds to it while the test thread clears and reads it.
     */
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public CheckRun() {
        setMain(main);
        input.setMain(main);
    }

    public static File example(String name) {
        return new File(EXAMPLE, name);
    }

    public CheckRun check(File chargingData, File publicKeys, File fileKeys) throws InterruptedException {
        main.getDataHolder().setChargingDataPath(chargingData.getPath());
        main.getDataHolder().setPublicKeysPath(publicKeys.getPath());
        main.getDataHolder().setFileKeysPath(fileKeys.getPath());
        messages.clear();
        // A new latch before startControl, since endControl may count it down on another thread
        // right after the start.
        done = new CountDownLatch(1);
        if (!input.controlInputsAndCreateDB()) {
            throw new IllegalStateException("database not created");
        }
        startControl();
        // 60 seconds; a check still running then fails with the messages gathered so far.
        if (!done.await(60, TimeUnit.SECONDS)) {
            throw new IllegalStateException("check did not end: " + messages);
        }
        return this;
    }

    public CheckRun checkSignedExample(String chargingData) throws InterruptedException {
        return check(example(chargingData), example("publicKeys_copy.csv"), example("fileKeys_copy.csv"));
    }

    /**
     * Runs a main class of the program in a child JVM in dir and returns what it printed; fails
     * unless it exits with status 0 within a minute.
     */
    public static String runJava(File dir, String mainClass, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // With its input closed, a child that reads standard input sees the end at once instead of
        // waiting.
        process.getOutputStream().close();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException(mainClass + " did not exit");
        }
        // Standard error was merged into this stream.
        String output = new String(process.getInputStream().readAllBytes());
        if (process.exitValue() != 0) {
            throw new IllegalStateException(mainClass + " exited with " + process.exitValue() + ": " + output);
        }
        return output;
    }

    /**
     * How many file descriptors of this JVM are open on the file (Linux /proc).
     */
    public static long openHandles(File file) throws IOException {
        String path = file.getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // Each entry of /proc/self/fd links to what the descriptor is open on; entries
                    // that cannot be read, such as one closed meanwhile, count as not matching.
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    @Override
    public void updateControl(int rowCount, String message) {
        super.updateControl(rowCount, message);
        // Progress updates without a message are not recorded.
        if (message != null) {
            messages.add(message);
        }
    }

    @Override
    public void endControl() {
        super.endControl();
        done.countDown();
    }
}
