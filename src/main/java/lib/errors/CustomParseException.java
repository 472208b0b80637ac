package lib.errors;

import gcl.ParseException;
import gcl.Token;
import gcl.gclConstants;

public class CustomParseException extends ParseException
{
    public CustomParseException(ParseException e)
    {
        // Only the current token, expected sequences and token images are taken from the original;
        // the message must exist before super runs, hence the static helper.
        super(initialise(e.currentToken, e.expectedTokenSequences, e.tokenImage));
    }

    private static String initialise(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage)
    {
        String eol = System.getProperty("line.separator", "\n");
        StringBuffer expected = new StringBuffer();
        // Length of the longest expected sequence, which limits how many found tokens are echoed.
        int maxSize = 0;
        for (int i = 0; i < expectedTokenSequences.length; i++)
        {
            if (maxSize < expectedTokenSequences[i].length)
            {
                maxSize = expectedTokenSequences[i].length;
            }
            for (int j = 0; j < expectedTokenSequences[i].length; j++)
            {
                expected.append(tokenImage[expectedTokenSequences[i][j]]).append(' ');
            }
            // A sequence not ending in EOF gets "..." to show that more input may follow.
            if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != gclConstants.EOF)
            {
                expected.append("...");
            }
            expected.append(eol).append("    ");
        }
        String retval = "Encontrado ";
        // Echoing starts at the token after currentToken; e.g. with maxSize 3 and input a followed
        // by EOF, it prints the images of a and EOF and breaks before reading past EOF.
        Token tok = currentToken.next;
        for (int i = 0; i < maxSize; i++)
        {
            retval += "\"";
            retval += add_escapes(tok.image);
            retval += "\"";
            if (tok.kind == gclConstants.EOF) break;
            tok = tok.next;
        }
        retval += "." + eol;
        // A single sequence gets a singular heading, several get a "one of" heading.
        if (expectedTokenSequences.length == 1)
        {
            retval += "Se esperaba:" + eol + "    ";
        }
        else
        {
            retval += "Se esperaba uno de:" + eol + "    ";
        }
        retval += expected.toString();
        return retval;
    }

    static String add_escapes(String str)
    {
        StringBuffer retval = new StringBuffer();
        char ch;
        for (int i = 0; i < str.length(); i++)
        {
            switch (str.charAt(i))
            {
                // NUL characters are dropped.
                case 0 :
                    continue;
                case '\b':
                    retval.append("\\b");
                    continue;
                case '\t':
                    retval.append("\\t");
                    continue;
                case '\n':
                    retval.append("\\n");
                    continue;
                case '\f':
                    retval.append("\\f");
                    continue;
                case '\r':
                    retval.append("\\r");
                    continue;
                case '\"':
                    retval.append("\\\"");
                    continue;
                case '\'':
                    retval.append("\\\'");
                    continue;
                case '\\':
                    retval.append("\\\\");
                    continue;
                default:
                    if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e)
                    {
                        String s = "0000" + Integer.toString(ch, 16);
                        retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                    }
                    else
                    {
                        retval.append(ch);
                    }
                    continue;
            }
        }
        return retval.toString();
    }
}
