package lib.errors.util;

/**
 * This class encodes a syncronising token. Defines two types of
 * synchonisation: consume (completly skip a token, then continue) and
 * reach (reach first apparition of the token, then continue)
 */
public class LimitToken {
    public int kind;
    /**
     * True skips past the token itself. False stops synchronising when the token is first reached.
     */
    public boolean consume;

    private LimitToken(int kind, boolean consume) {
        this.kind = kind;
        this.consume = consume;
    }

    public static LimitToken reach(int kind) {
        return new LimitToken(kind, false);
    }

    public static LimitToken consume(int kind) {
        return new LimitToken(kind, true);
    }
}
