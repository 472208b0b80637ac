/*
 * Root error manager that keeps every reported error and warning as a Message. Its public
 * reporting methods go through an InstancedErrorManager without a header, which builds the Message
 * and passes it back to the protected overloads here. Managers obtained from withHeader and
 * withContext store into these same lists, so the counts cover everything reported through any of
 * them.
 */
package lib.errors;

import gcl.Token;

import java.util.ArrayList;
import java.util.Collections;

import lib.errors.util.Message;

public class BaseErrorManager extends ErrorManager
{
    ArrayList<Message> errors = new ArrayList<>();
    ArrayList<Message> warnings = new ArrayList<>();

    InstancedErrorManager errorManager = new InstancedErrorManager(this, null);

    public ErrorManager withHeader(String header)
    {
        return new InstancedErrorManager(this, header);
    }

    public ErrorManager withContext(Token start)
    {
        return new ContextualErrorManager(errorManager, start);
    }

    public ErrorManager withContext(Token start, Token end)
    {
        return new ContextualErrorManager(errorManager, start, end);
    }

    public int numErrors()
    {
        return errors.size();
    }

    public int numWarnings()
    {
        return warnings.size();
    }

    public void Error(String message)
    {
        errorManager.Error(message);
    }

    protected void Error(Message err)
    {
        errors.add(err);
    }

    public void Warning(String warning)
    {
        errorManager.Warning(warning);
    }

    protected void Warning(Message warn)
    {
        warnings.add(warn);
    }

    public String toString()
    {
        ArrayList<Message> messages = new ArrayList<>();

        messages.addAll(this.errors);
        messages.addAll(this.warnings);

        // Errors and warnings are merged and sorted by Message's own ordering, so the report
        // interleaves them instead of listing all errors first.
        Collections.sort(messages);

        StringBuilder builder = new StringBuilder();

        for(Message msg : messages)
        {
            builder.append(msg).append("\n");
        }
        return builder.toString();
    }
}
