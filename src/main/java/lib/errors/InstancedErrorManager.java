/*
 * Error manager bound to one header that turns reports into Messages and stores them in the shared
 * BaseErrorManager. Errors get an ERROR prefix and warnings an AVISO prefix, each followed by the
 * header when one exists. The protected overloads taking tokens let ContextualErrorManager attach
 * a source span to the Message.
 */
package lib.errors;

import gcl.Token;

import java.util.Objects;

import lib.errors.util.Message;

public class InstancedErrorManager extends ErrorManager
{
    BaseErrorManager errorManager;
    String baseHeader;
    String errorHeader;
    String warningHeader;

    protected InstancedErrorManager(BaseErrorManager errorManager, String header)
    {
        this.errorManager = Objects.requireNonNull(errorManager);
        this.baseHeader = header;
        // With a null header the prefix is just "ERROR"; with header "x" it becomes "ERROR x".
        this.errorHeader = "ERROR" + (header != null ? " " + header : "");
        this.warningHeader = "AVISO" + (header != null ? " " + header : "");
    }

    /**
     * Replaces the header instead of extending it, unlike addHeader.
     */
    public ErrorManager withHeader(String header)
    {
        return new InstancedErrorManager(this.errorManager, header);
    }

    protected InstancedErrorManager addHeader(String additionalHeader)
    {
        // Example: base header "A" plus "B" gives "A B"; without a base header the result is just
        // "B".
        String newHeader = (this.baseHeader != null ? this.baseHeader + " " + additionalHeader : additionalHeader);

        return new InstancedErrorManager(this.errorManager, newHeader);
    }

    public ErrorManager withContext(Token start)
    {
        return new ContextualErrorManager(this, start);
    }

    public ErrorManager withContext(Token start, Token end)
    {
        return new ContextualErrorManager(this, start, end);
    }

    public int numErrors()
    {
        return this.errorManager.numErrors();
    }

    public int numWarnings()
    {
        return this.errorManager.numWarnings();
    }

    public void Error(String message)
    {
        this.errorManager.Error(new Message(this.errorHeader, message));
    }

    protected void Error(Token start, String message)
    {
        this.errorManager.Error(new Message(this.errorHeader, start, message));
    }

    protected void Error(Token start, Token end, String message)
    {
        this.errorManager.Error(new Message(this.errorHeader, start, end, message));
    }

    public void Warning(String warning)
    {
        this.errorManager.Warning(new Message(this.warningHeader, warning));
    }

    protected void Warning(Token start, String warning)
    {
        this.errorManager.Warning(new Message(this.warningHeader, start, warning));
    }

    protected void Warning(Token start, Token end, String warning)
    {
        this.errorManager.Warning(new Message(this.warningHeader, start, end, warning));
    }
}
