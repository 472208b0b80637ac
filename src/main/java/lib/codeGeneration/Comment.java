/*
 * Generated-code comment, printed after a "; --- " prefix.
 */
package lib.codeGeneration;

public class Comment extends CodeElement
{
    String comment;

    public Comment(String comment)
    {
        this.comment = comment;
    }

    @Override
    public String toString()
    {
        return "; --- " + comment;
    }
}
