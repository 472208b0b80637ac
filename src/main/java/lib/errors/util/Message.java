/*
 * Holds one parser diagnostic, a header and text plus an optional source span, and either renders
 * it as a line of text or orders it against other messages. The constructor chosen fixes the span:
 * none, one token used as both ends, or separate start and end tokens, and each constructor
 * rejects null arguments with NullPointerException. compareTo sorts by the start token's line,
 * then its column.
 */
package lib.errors.util;

import gcl.Token;

import java.util.Objects;

/**
 * Defines all needed information for printing an error / warning message
 * produced by the parser. This class is useful when there's need to
 * gather all error messages, or sort them, etc.
 */
public class Message implements Comparable<Message> {
    String header;
    /**
     * Both are null for a message without position, and both are non-null otherwise.
     */
    Token ctx_start;
    Token ctx_end;
    String message;

    public Message(String header, String message) {
        this.header = Objects.requireNonNull(header);
        this.ctx_start = null;
        this.ctx_end = null;
        this.message = Objects.requireNonNull(message);
    }

    public Message(String header, Token token, String message) {
        this.header = Objects.requireNonNull(header);
        this.ctx_start = Objects.requireNonNull(token);
        this.ctx_end = Objects.requireNonNull(token);
        this.message = Objects.requireNonNull(message);
    }

    public Message(String header, Token token1, Token token2, String message) {
        this.header = Objects.requireNonNull(header);
        this.ctx_start = Objects.requireNonNull(token1);
        this.ctx_end = Objects.requireNonNull(token2);
        this.message = Objects.requireNonNull(message);
    }

    @Override
    public int compareTo(Message other) {
        // messages without a position are sorted last
        if (ctx_start == null) {
            if (other.ctx_start == null)
                return 0;
            return 1;
        }
        if (other.ctx_start == null)
            return -1;

        // Only the start token is compared, so the end token never affects ordering; for starts at
        // (3,9) and (3,2) _row is 0, so _col decides and the second sorts first.
        int _row = Integer.compare(ctx_start.beginLine, other.ctx_start.beginLine);
        int _col = Integer.compare(ctx_start.beginColumn, other.ctx_start.beginColumn);
        return _row != 0 ? _row : _col;
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        res.append(header);

        if (ctx_start != null) {
            res.append(" (");
            // Reference comparison: the one-token constructor, or the same token passed twice,
            // gives the short form such as "Error (3,5): msg", while distinct tokens print the
            // start's begin and the end's end, such as "Error (3,5:4,1): msg".
            if (ctx_start == ctx_end) {
                res.append(ctx_start.beginLine);
                res.append(",");
                res.append(ctx_start.beginColumn);
            } else {
                res.append(ctx_start.beginLine);
                res.append(",");
                res.append(ctx_start.beginColumn);
                res.append(":");
                res.append(ctx_end.endLine);
                res.append(",");
                res.append(ctx_end.endColumn);
            }

            res.append(")");
        }

        res.append(": ");
        res.append(message);

        return res.toString();
    }
}
