/*
 * Runs PMD over a single Java source file with one ruleset and prints the JSON report to standard
 * output. The source comes from a path, or from stdin when the path is "-", in which case it is
 * copied to a temporary file that is deleted afterwards, even if analysis throws.
 */
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import net.sourceforge.pmd.PMDConfiguration;
import net.sourceforge.pmd.PmdAnalysis;
import net.sourceforge.pmd.renderers.JsonRenderer;

public class PmdRunner {

    public static void main(String[] args) throws Exception {
        // Both the file argument and the ruleset argument are required, otherwise the program
        // exits with status 1.
        if (args.length < 2) {
            System.err.println("Usage: PmdRunner <filePath|- for stdin> <rulesetPath>");
            System.exit(1);
            return;
        }

        String filePath = args[0];
        String rulesetPath = args[1];

        // Source given on stdin is written to a temporary file so PMD can analyze it
        Path tempFile = null;
        if ("-".equals(filePath)) {
            // Decodes the stdin bytes with the platform default charset.
            String content = new String(System.in.readAllBytes());
            tempFile = Files.createTempFile("pmd-stdin-", ".java");
            Files.writeString(tempFile, content);
            filePath = tempFile.toString();
        }

        try {
            PMDConfiguration configuration = new PMDConfiguration();
            configuration.addRuleSet(rulesetPath);

            StringWriter sw = new StringWriter();
            JsonRenderer renderer = new JsonRenderer();
            renderer.setWriter(sw);

            try (PmdAnalysis analysis = PmdAnalysis.create(configuration)) {
                analysis.files().addFile(Path.of(filePath));
                analysis.addRenderer(renderer);
                analysis.performAnalysis();
            }

            // The report is printed once, after the analysis block has closed, with no trailing
            // newline added.
            System.out.print(sw.toString());
        } finally {
            // tempFile stays null when a real path was given, so only the stdin copy is ever
            // deleted.
            if (tempFile != null) {
                Files.deleteIfExists(tempFile);
            }
        }
    }
}
