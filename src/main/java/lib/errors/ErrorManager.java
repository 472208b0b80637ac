/*
 * Common contract for error managers: report and count errors and warnings, and derive managers
 * that add a header or token context to later messages.
 */
package lib.errors;

import gcl.Token;

public abstract class ErrorManager
{
    public abstract ErrorManager withHeader(String header);

    public abstract ErrorManager withContext(Token start);
    public abstract ErrorManager withContext(Token start, Token end);

    public abstract int numErrors();
    public abstract int numWarnings();
    public abstract void Error(String msg);
    public abstract void Warning(String warning);
}
