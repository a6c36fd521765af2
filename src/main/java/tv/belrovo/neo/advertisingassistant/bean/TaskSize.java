/*
 * Holds the number of tasks in each of three states, named wait, ing and ed, with a one-line
 * toString.
 */
package tv.belrovo.neo.advertisingassistant.bean;

/**
 * 各状态的任务数量
 */
public class TaskSize {

    private int wait;
    private int ing;
    private int ed;

    public int getWait() {
        return wait;
    }

    public int getIng() {
        return ing;
    }

    public int getEd() {
        return ed;
    }

    @Override
    public String toString() {
        return "TaskSize{wait=" + wait + ", ing=" + ing + ", ed=" + ed + '}';
    }
}
