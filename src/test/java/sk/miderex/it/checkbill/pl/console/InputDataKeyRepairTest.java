/*
 * Runs the key repair console tool in a child JVM and feeds its output files back into a normal
 * check. The first test copies the templates into a temporary folder, runs the tool and expects
 * the END banner and an untouched input file. It also expects copies of the charging data and
 * public keys that pass the check with three sessions and none incorrect. The second test expects
 * a refusal when arguments are missing.
 */
package sk.miderex.it.checkbill.pl.console;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sk.miderex.it.checkbill.CheckRun;
import sk.miderex.it.checkbill.service.LocaleServiceImpl;

public class InputDataKeyRepairTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void signedCopiesOfTheTemplatesPassTheCheck() throws Exception {
        File dir = folder.getRoot();
        // The charging data has no .csv extension: it is kept and its copy is chargingData_copy.csv.
        Files.copy(CheckRun.example("chargingData.csv").toPath(), new File(dir, "chargingData").toPath());
        for (String name : new String[]{"publicKeys.csv", "fileKeys.csv"}) {
            Files.copy(CheckRun.example(name).toPath(), new File(dir, name).toPath());
        }

        String output = CheckRun.runJava(dir, InputDataKeyRepair.class.getName(), "chargingData", "publicKeys.csv", "fileKeys.csv");
        assertTrue(output, output.contains("---------------------- END ---------------------"));
        // The input is compared byte for byte with the template, so the tool must write its
        // results only to the copies.
        assertArrayEquals(Files.readAllBytes(CheckRun.example("chargingData.csv").toPath()), Files.readAllBytes(new File(dir, "chargingData").toPath()));

        CheckRun run = new CheckRun().check(new File(dir, "chargingData_copy.csv"), new File(dir, "publicKeys_copy.csv"), new File(dir, "fileKeys.csv"));
        assertFalse(run.messages.toString(), run.getErrorByParse());
        assertTrue(run.messages.contains(LocaleServiceImpl.getInstance().getMessages("msg.update.charging.data", new String[]{"3", "0"})));
    }

    @Test
    public void missingArgumentsAreRefused() throws Exception {
        try {
            CheckRun.runJava(folder.getRoot(), InputDataKeyRepair.class.getName(), "chargingData.csv");
            fail("exited with 0");
        } catch (IllegalStateException e) {
            // With one argument of three, the child must exit with status 1, print its usage
            // message and stop before the END banner.
            assertTrue(e.getMessage(), e.getMessage().contains("exited with 1: ") && e.getMessage().contains("Geben Sie input Parameter ein!"));
            assertFalse(e.getMessage().contains("END"));
        }
    }
}
