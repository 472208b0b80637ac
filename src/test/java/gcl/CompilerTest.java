package gcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the compiler as a user does: main in a subprocess, since it ends in System.exit
 * and the static parser can be built once per JVM.
 */
class CompilerTest {

    @TempDir
    Path dir;

    record Run(int code, String out, String err) {
    }

    Run gcl(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Paths.get("target", "classes").toAbsolutePath().toString(), "gcl.gcl_2"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(dir.resolve("err.txt").toFile()).start();
        String out = new String(process.getInputStream().readAllBytes());
        int code = process.waitFor();
        return new Run(code, out, Files.readString(dir.resolve("err.txt")));
    }

    @Test
    void compilesTheExample() throws Exception {
        Files.copy(Paths.get("examples", "factorial.gcl"), dir.resolve("factorial.gcl"));
        Run run = gcl("-x", "factorial.gcl", "out");
        assertEquals(0, run.code(), run.err());
        assertTrue(run.out().contains("Fichero de entrada correcto."), run.out());
        String pcode = Files.readString(dir.resolve("out.pcode"));
        assertTrue(pcode.startsWith("\tENP L0\n"), pcode);
        assertTrue(pcode.endsWith("\tLVP\n"), pcode);
    }
}
