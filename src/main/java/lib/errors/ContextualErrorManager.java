/*
 * Wraps an InstancedErrorManager and attaches its token span to every error and warning it
 * reports; counting and storage are delegated.
 */
package lib.errors;

import gcl.Token;

import java.util.Objects;

public class ContextualErrorManager extends ErrorManager
{
    InstancedErrorManager errorManager;
    Token ctx_start;
    Token ctx_end;

    protected ContextualErrorManager(InstancedErrorManager errorManager, Token start, Token end)
    {
        this.errorManager = Objects.requireNonNull(errorManager);
        this.ctx_start = start;
        this.ctx_end = end;
    }

    /**
     * Single-token context: the span starts and ends at the same token.
     */
    protected ContextualErrorManager(InstancedErrorManager errorManager, Token ctx)
    {
        this.errorManager = Objects.requireNonNull(errorManager);
        this.ctx_start = ctx;
        this.ctx_end = ctx;
    }

    /**
     * Extends the current header through addHeader and keeps this span, so headers accumulate
     * while the context survives.
     */
    public ErrorManager withHeader(String header)
    {
        return new ContextualErrorManager(errorManager.addHeader(header), this.ctx_start, this.ctx_end);
    }

    /**
     * Replaces the span but keeps the current header.
     */
    public ErrorManager withContext(Token start)
    {
        return new ContextualErrorManager(this.errorManager, start);
    }

    public ErrorManager withContext(Token start, Token end)
    {
        return new ContextualErrorManager(this.errorManager, start, end);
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
        this.errorManager.Error(this.ctx_start, this.ctx_end, message);
    }

    public void Warning(String warning)
    {
        this.errorManager.Warning(this.ctx_start, this.ctx_end, warning);
    }
}
