/*
 * Recovers from a syntax error in panic mode: it reports the rewritten parse message at the next
 * token, then reads tokens until one matches a stop kind or end of file is reached. When the
 * matched stop token is not marked to be consumed, or input runs out, the parser's current token
 * is set back to the last skipped token so the stop token is read again.
 */
package lib.errors;

import gcl.ParseException;
import gcl.Token;
import gcl.gclConstants;
import gcl.gcl_2;

import java.util.Objects;

import lib.errors.util.LimitToken;

public class SyntaxErrorManager
{
    static gcl_2 parser;
    ErrorManager errorManager;

    public SyntaxErrorManager(gcl_2 parser, ErrorManager errorManager)
    {
        SyntaxErrorManager.parser = Objects.requireNonNull(parser);
        this.errorManager = Objects.requireNonNull(errorManager);
    }

    public void manageSyntaxError(ParseException pe, LimitToken... stopTokens) throws ParseException
    {
        Token curr = gcl_2.token;
        // Reading the next token advances the parser; curr keeps the token before it as the rewind
        // point.
        Token next = gcl_2.getNextToken();

        CustomParseException cpe = new CustomParseException(pe);

        errorManager.withContext(next).Error(cpe.getMessage());

        boolean skipTokenOnRecovery = false;

        //panic mode, skip tokens
        for(; next.kind != gclConstants.EOF; next = gcl_2.getNextToken())
        {
            LimitToken stop = findTokenKind(next.kind, stopTokens);

            if(stop != null)
            {
                skipTokenOnRecovery = stop.consume;
                break;
            }
            // Tracks the last skipped token so the rewind lands just before the stop token.
            curr = next;
        }

        // Unless the stop token is consumed, rewind so it is read again
        if(!skipTokenOnRecovery)
        {
            gcl_2.token = curr;
        }
    }

    /**
     * Returns the first LimitToken of the given kind, or null; with no stop tokens, recovery skips
     * to end of file.
     */
    private LimitToken findTokenKind(int kind, LimitToken[] tokens)
    {
        for(LimitToken t : tokens)
        {
            if(t.kind == kind)
            {
                return t;
            }
        }
        return null;
    }

}
