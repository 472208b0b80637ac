/*
 * Runs the compiler as a user does and checks its exit code, stdout, stderr and the .pcode files
 * it writes. gcl starts gcl.gcl_2 in a child JVM from target/classes, with the test's temporary
 * directory as its working directory. compile first writes the source to prog.gcl, and pcode
 * compiles PROGRAM with -x plus the given options and returns prog.pcode. The tests cover usage
 * and option errors, runs that only analyse, error reports, the -t, -sym and -ast dumps, and the
 * -o, -chk, -xml and -num code options.
 */
package gcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the compiler as a user does: main in a subprocess, since it ends in System.exit
 * and the static parser can be built once per JVM.
 */
class CompilerTest {

    /**
     * unused is never read and the condition is the constant true, which produce the two warnings
     * checked below; v[x] and show(v) provide array indexing and a whole-array value argument.
     */
    static final String PROGRAM = """
            program prog
                int x, unused;
                int[6] v;
                show(int[6] a)
                begin
                    writeln(a[0]);
                end
            begin
                x := 2;
                v[x] := 1;
                if [] true -> writeln("hola mundo cruel"); fi
                show(v);
            end
            """;

    /**
     * JUnit gives each test a new empty directory, and because the child runs inside it, relative
     * names such as prog.gcl resolve there.
     */
    @TempDir
    Path dir;

    record Run(int code, String out, String err) {
    }

    /**
     * The child runs on the same java binary as the tests and on the classes under target, so
     * target/classes must already be built.
     */
    Run gcl(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Paths.get("target", "classes").toAbsolutePath().toString(), "gcl.gcl_2"));
        command.addAll(List.of(args));
        // stderr goes to a file rather than a pipe, and stdout is read to its end before waitFor,
        // so the child cannot stall on a full stream.
        Process process = new ProcessBuilder(command).directory(dir.toFile())
                .redirectError(dir.resolve("err.txt").toFile()).start();
        String out = new String(process.getInputStream().readAllBytes());
        int code = process.waitFor();
        // err.txt is read only after the process has exited, so it holds all of stderr.
        return new Run(code, out, Files.readString(dir.resolve("err.txt")));
    }

    /**
     * Every call overwrites the same prog.gcl in this test's directory.
     */
    Run compile(String source, String... args) throws IOException, InterruptedException {
        Files.writeString(dir.resolve("prog.gcl"), source);
        return gcl(args);
    }

    /** Compiles PROGRAM with -x and the options given, and returns the .pcode. */
    String pcode(String... options) throws IOException, InterruptedException {
        List<String> args = new ArrayList<>(List.of(options));
        // Options must come before -x and the input name.
        args.addAll(List.of("-x", "prog.gcl"));
        // A nonzero exit fails here, before the missing file would be read.
        assertEquals(0, compile(PROGRAM, args.toArray(String[]::new)).code());
        return Files.readString(dir.resolve("prog.pcode"));
    }

    @Test
    void compilesTheExample() throws Exception {
        // examples/factorial.gcl is resolved against the test JVM's working directory.
        Files.copy(Paths.get("examples", "factorial.gcl"), dir.resolve("factorial.gcl"));
        // The third argument names the output, so the code goes to out.pcode.
        Run run = gcl("-x", "factorial.gcl", "out");
        assertEquals(0, run.code(), run.err());
        assertTrue(run.out().contains("Fichero de entrada correcto."), run.out());
        String pcode = Files.readString(dir.resolve("out.pcode"));
        // The whole program is bracketed by ENP L0 at the start and LVP at the end.
        assertTrue(pcode.startsWith("\tENP L0\n"), pcode);
        assertTrue(pcode.endsWith("\tLVP\n"), pcode);
    }

    @Test
    void usageHelpUnknownOptionAndMissingInput() throws Exception {
        Run help = gcl("-h");
        assertEquals(0, help.code());
        assertTrue(help.out().contains("USO: java -jar gcl.jar"), help.out());

        // An unknown option gives an error on stderr, the usage text on stdout and a nonzero exit.
        Run unknown = gcl("-q", "prog.gcl");
        assertNotEquals(0, unknown.code());
        assertTrue(unknown.err().contains("Parámetro no reconocido: -q"), unknown.err());
        assertTrue(unknown.out().contains("USO:"), unknown.out());

        // -x with no input file fails the same way.
        Run none = gcl("-x");
        assertNotEquals(0, none.code());
        assertTrue(none.err().contains("No hay fichero de entrada."), none.err());
        assertTrue(none.out().contains("USO:"), none.out());
    }

    @Test
    void analysisOfACorrectProgramWarnsAndWritesNothing() throws Exception {
        // Without -x the input is only analysed: warnings go to stderr, the exit code stays 0 and
        // no .pcode is written.
        Run run = compile(PROGRAM, "prog");
        assertEquals(0, run.code(), run.err());
        assertEquals("Fichero de entrada correcto.\n", run.out());
        assertTrue(run.err().contains("AVISO SEMÁNTICO (1,9): Variable 'unused' no usada."), run.err());
        assertTrue(run.err().contains("AVISO SEMÁNTICO (11,11): Expresión constante en condicional."), run.err());
        assertFalse(Files.exists(dir.resolve("prog.pcode")));

        // A statement after exit draws a warning at its position (4,5), and the run still exits
        // with 0.
        Run unreachableSkip = compile("""
                program e2
                begin
                    exit;
                    skip;
                end
                """, "prog");
        assertEquals(0, unreachableSkip.code(), unreachableSkip.err());
        assertTrue(unreachableSkip.err().contains("AVISO SEMÁNTICO (4,5): Declaración inalcanzable."),
                unreachableSkip.err());
    }

    @Test
    void lexicalAndSyntaxErrorsAreReportedInOrderAndParsingRecovers() throws Exception {
        Run run = compile("""
                program bad
                    int x;
                begin
                    x := 1; #
                    writeln(x); "abc
                    x := 2
                    x := 3;
                    if [] x > 1 -> x := 4;
                end
                """, "-x", "prog");
        assertNotEquals(0, run.code());
        assertTrue(Pattern.compile("""
                ERROR LÉXICO \\(4,13\\): Carácter no reconocido: '#'.
                ERROR LÉXICO \\(5,17\\): Cadena sin cerrar: "abc
                ERROR SINTÁCTICO \\(7,5\\): Encontrado "x".(?s).*
                ERROR SINTÁCTICO \\(9,1\\): Encontrado "end".(?s).*"fi".*
                Errores detectados.
                No se genera código.
                """).matcher(run.err()).find(), run.err());
        assertFalse(run.out().contains("correcto"), run.out());
        assertFalse(Files.exists(dir.resolve("prog.pcode")));
    }

    @Test
    void semanticErrorsAreReported() throws Exception {
        // Each statement in the main block carries one semantic error, and the whole of stderr is
        // compared, so exactly these five are reported, in order.
        Run run = compile("""
                program sem
                    int x;
                    int[3] v;
                    int f(int a; int ref b)
                    begin
                        f := a + b;
                    end
                begin
                    x := y;
                    x := true;
                    x := f(1);
                    x := f(1, 2);
                    v := 3;
                end
                """, "prog");
        assertNotEquals(0, run.code());
        assertEquals("""
                ERROR SEMÁNTICO (9,10): Símbolo 'y' no definido.
                ERROR SEMÁNTICO (10,10): Encontrado BOOL, se esperaba INT.
                ERROR SEMÁNTICO (11,10): Número de parámetros incorrecto en llamada a 'f'. Se esperaba (VALUE INT, REFERENCE INT).
                ERROR SEMÁNTICO (12,15): Se esperaba una variable, se encontró una expresión en paso por referencia.
                ERROR SEMÁNTICO (13,7): La asignación a array 'v' requiere de un índice.

                Errores detectados.
                """, run.err());
    }

    @Test
    void tokensArePrintedAsTheyAreRead() throws Exception {
        // -t prints each token as it is read, as (line,column), then its kind and text, down to
        // EOF at (13,4).
        Run run = compile(PROGRAM, "-t", "prog");
        assertTrue(run.out().startsWith("(1,1) \"program\" program\n(1,9) <IDENTIFIER> prog\n(2,5) \"int\" int\n"), run.out());
        assertTrue(run.out().contains("(13,4) <EOF> \n"), run.out());
    }

    @Test
    void symbolTableIsPrintedForEachBlock() throws Exception {
        // -sym dumps each block's symbols; the last field is the level, 0 for globals and 1 for
        // show's parameter, and int[6] shows the bounds 0 and 5.
        Run run = compile(PROGRAM, "-sym", "prog");
        assertTrue(run.out().startsWith("""
                Bloque 0:
                \t(x,INT,0,VALUE,0)
                \t(unused,INT,0,VALUE,0)
                \t(v,ARRAY,0,5,INT,VALUE,0)
                ************************************************
                show
                ************************************************
                """), run.out());
        assertTrue(run.out().contains("""
                \t(show,PROCEDURE,[(a,ARRAY,0,5,INT,VALUE,1)],0)
                Bloque 1:
                \t(a,ARRAY,0,5,INT,VALUE,1)
                """), run.out());
    }

    @Test
    void astIsPrinted() throws Exception {
        Run run = compile(PROGRAM, "-ast", "prog");
        assertTrue(run.out().startsWith("""
                program: prog
                variable: x INT
                variable: unused INT
                array: v INT start 0 end 5
                procedure: show
                \tparameter: a INT start 0 end 5 VALUE
                \twrite: \n"""), run.out());
    }

    @Test
    void pcodeFileIsNamedAfterTheInputOrTheSecondArgument() throws Exception {
        // The input may be named without its .gcl extension, and the .pcode takes the same base
        // name.
        Run run = compile(PROGRAM, "-x", "prog");
        assertEquals("Fichero de entrada correcto.\nCompilación finalizada.\nSe ha generado el fichero prog.pcode\n", run.out());
        assertTrue(Files.exists(dir.resolve("prog.pcode")));

        // A second argument overrides the output name.
        assertTrue(gcl("-x", "prog.gcl", "other").out().contains("Se ha generado el fichero other.pcode"));
        assertTrue(Files.readString(dir.resolve("other.pcode")).startsWith("\tENP L0\n"));
    }

    @Test
    void optimizedLoopsCopyArraysAndWriteStrings() throws Exception {
        // Without -o, show(v) pushes each element of v in turn from addresses 5 and 6 onwards, and
        // the 16-character string is written by sixteen WRT 0 in a row.
        String plain = pcode();
        assertTrue(plain.contains("\tSRF 0 5\n\tDRF\n\tSRF 0 6\n\tDRF\n"), plain);
        assertTrue(plain.contains("\tSTC 104\n" + "\tWRT 0\n".repeat(16)), plain);

        // With -o the copy of v becomes a loop: the current address is kept in temporary 11, one
        // past v's last cell at 10, and the loop runs until the address passes 10, then POP and
        // the call follow. The string is written by a loop counting from 16.
        String optimized = pcode("-o");
        assertTrue(Pattern.compile("\tSRF 0 5\n(L\\d+):\n\tDUP\n\tSRF 0 11\n\tASGI\n\tDRF\n(?s).*"
                + "\tSRF 0 10\n\tLTE\n\tJMT \\1\n\tPOP\n\tOSF 11 0 L1\n").matcher(optimized).find(), optimized);
        assertTrue(Pattern.compile("\tSTC 16\n(L\\d+):\n\tSWP\n\tWRT 0\n(?s).*\tJMT \\1\n\tPOP\n").matcher(optimized).find(), optimized);
    }

    @Test
    void boundsChecksFollowTheIndex() throws Exception {
        // Bounds checks are off by default.
        assertFalse(pcode().contains("\tSTC 5\n\tGT\n"));
        String checked = pcode("-chk");
        // With -chk the index is duplicated and compared with 0 and 5, the bounds of int[6]. An
        // out-of-range index jumps to the first label, which pushes fixed character codes and ends
        // with LVP; an index in range jumps over it to the second label and its PLUS.
        assertTrue(Pattern.compile("\tSRF 0 3\n\tDRF\n\tDUP\n\tSTC 0\n\tLT\n\tJMT (L\\d+)\n\tDUP\n\tSTC 5\n\tGT\n\tJMT \\1\n"
                + "\tJMP (L\\d+)\n\\1:\n(?s).*\tSTC 82\n\tSTC 79\n\tSTC 82\n\tSTC 82\n\tSTC 69\n.*\tLVP\n\\2:\n\tPLUS\n")
                .matcher(checked).find(), checked);
    }

    @Test
    void xmlTagsOnlyWithTheOption() throws Exception {
        // Without -xml the output contains no tag at all.
        assertFalse(pcode().contains("<"));
        String xml = pcode("-xml");
        // The tags wrap the declarations and blocks, and the instructions go between them.
        assertTrue(xml.startsWith("<program>\n\tENP L0\n<variables_declaration>\n<variable_declaration id=\"x\">\n"), xml);
        assertTrue(xml.contains("<function id=\"show\">\n; --- function show\nL1:\n"), xml);
        assertTrue(xml.endsWith("</main_block>\n\tLVP\n</program>\n"), xml);
    }

    @Test
    void lineNumbersStartEveryLine() throws Exception {
        // -num prefixes every line with its 1-based number and a tab.
        String[] lines = pcode("-num").split("\n");
        assertEquals("1\t\tENP L0", lines[0]);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i].startsWith((i + 1) + "\t"), lines[i]);
        }
    }
}
