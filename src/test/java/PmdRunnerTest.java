/*
 * Tests PmdRunner as a separate JVM process: each test writes a temporary Java source with one
 * unused private field, runs the program through run, and checks either the report on stdout or
 * the usage text and exit code.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class PmdRunnerTest {

    /**
     * The tests expect the short rule name after the last slash to appear quoted in the report.
     */
    private static final String RULE = "category/java/bestpractices.xml/UnusedPrivateField";

    private static Path source() throws Exception {
        Path file = Files.createTempFile("Foo", ".java");
        file.toFile().deleteOnExit();
        // Foo's field is private and never read, so the rule has exactly one thing to flag.
        return Files.writeString(file, "class Foo {\n    private int unused;\n}\n");
    }

    // Starts PmdRunner in its own JVM, input on stdin; returns its stdout, stderr and exit code.
    private static String[] run(Path input, String... args) throws Exception {
        ProcessBuilder builder = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "PmdRunner");
        builder.command().addAll(List.of(args));
        Process process = builder.redirectInput(input.toFile()).start();
        String out = new String(process.getInputStream().readAllBytes());
        // Both streams are read before waitFor, whose exit code becomes the third element as text.
        return new String[] {out, new String(process.getErrorStream().readAllBytes()), "" + process.waitFor()};
    }

    @Test
    public void reportsAFileGivenByPath() throws Exception {
        Path file = source();
        String report = run(file, file.toString(), RULE)[0];
        assertTrue(report, report.contains("\"" + file + "\"") && report.contains("\"UnusedPrivateField\""));
    }

    @Test
    public void analysesStandardInputAndRemovesItsTemporaryFile() throws Exception {
        // Given "-", the runner reads stdin, which run fills from the temporary file.
        String report = run(source(), "-", RULE)[0];
        Matcher filename = Pattern.compile("\"filename\": \"([^\"]+)\"").matcher(report);
        assertTrue(report, report.contains("\"UnusedPrivateField\"") && filename.find());
        // The reported filename is the runner's own stdin copy, which must be deleted by exit.
        assertFalse(Files.exists(Path.of(filename.group(1))));
    }

    @Test
    public void printsUsageAndExitsOneWithOneArgument() throws Exception {
        // A single argument lacks the rule, so usage goes to stderr.
        String[] result = run(source(), "Foo.java");
        assertEquals("1", result[2]);
        assertTrue(result[1], result[1].startsWith("Usage: PmdRunner"));
    }
}
