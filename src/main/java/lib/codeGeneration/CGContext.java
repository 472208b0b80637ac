/*
 * Holds the shared state of one code-generation pass: option flags that start off and can only be
 * switched on, a counter that hands out jump labels, the main program label, and one frame-offset
 * counter per nesting level. Callers reserve frame slots with addFrameDir and give them back with
 * removeFrameDir in reverse order, so each level's counter behaves like a stack pointer.
 */
package lib.codeGeneration;

import java.util.ArrayList;
import java.util.PriorityQueue;

public class CGContext
{
    private boolean boundsChecks = false;
    private boolean optimizedLoops = false;

    /**
     * Starts at 1, so generated labels are L1, L2 and so on and never equal the default main label
     * L0.
     */
    private int labelCount = 1;
    private String mainLabel = "L0";

    private ArrayList<PriorityQueue<Integer>> levels = new ArrayList<>();
    /**
     * One offset counter per level, so levels must be 0 to 99.
     */
    private int[] memorySpaces = new int[100];

    public CGContext()
    {

    }

    public void setBoundsChecks()
    {
        boundsChecks = true;
    }

    public boolean boundsChecks()
    {
        return boundsChecks;
    }

    public void setOptimizedLoops()
    {
        optimizedLoops = true;
    }

    public boolean optimizedLoops()
    {
        return optimizedLoops;
    }

    public String newLabel()
    {
        return "L" + labelCount++;
    }

    public void setMainLabel(String label)
    {
        mainLabel = label;
    }

    public String getMainLabel()
    {
        return mainLabel;
    }

    private PriorityQueue<Integer> getLevel(int level)
    {
        if(level >= levels.size())
        {
            levels.add(level, new PriorityQueue<Integer>());
            levels.get(level).add(3);
        }
        return levels.get(level);
    }

    private int getFirstDir(int level, int byteSize)
    {
        PriorityQueue<Integer> q = getLevel(level);
        int first = q.poll();
        if(q.peek() != null)
            levels.get(level).add(first + byteSize);
        return first;
    }

    public int addFrameDir(int level)
    {
        return addFrameDir(level, 1);
    }

    public int addFrameDir(int level, int size)
    {
        // Returns the offset before the bump, e.g. after clearLevel(2) the counter is 3, so
        // addFrameDir(2, 5) returns 3 and leaves the counter at 8.
        int offset = memorySpaces[level];
        memorySpaces[level] += size;
        return offset;
    }

    public void removeFrameDir(int level)
    {
        removeFrameDir(level, 1);
    }

    public void removeFrameDir(int level, int size)
    {
        // Restores the counter only when it undoes the latest addFrameDir of the same size.
        memorySpaces[level] -= size;
    }

    public int levelSize(int level)
    {
        return memorySpaces[level];
    }

    public void clearLevel(int level)
    {
        // Later reservations on this level start at offset 3, not 0.
        memorySpaces[level] = 3;
    }
}
