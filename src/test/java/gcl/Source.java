package gcl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Hands gcl source to the static parser, which can be built once per JVM. */
final class Source {

    static void load(String source) {
        // The bytes are UTF-8, the encoding given to the parser, so accented characters read back
        // intact.
        InputStream in = new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
        // token_source is null only until the first parser is built.
        if (gcl_2.token_source == null) {
            new gcl_2(in, "UTF-8");
        } else {
            gcl_2.ReInit(in, "UTF-8");
        }
    }
}
