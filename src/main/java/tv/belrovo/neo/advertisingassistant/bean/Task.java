/*
 * Holds one task as the server sends it: mostly plain field accessors, plus a completion
 * percentage and an identity based only on task_compound_id. equals and hashCode both use
 * task_compound_id alone, so instances from different replies or pages count as the same task, and
 * list code can remove or deduplicate them by value. getProgress reads point_count and
 * finish_count, so both must be set before a progress bar is drawn.
 */
package tv.belrovo.neo.advertisingassistant.bean;

import java.io.Serializable;

public class Task implements Serializable{

    /**
     * Percentage of points finished, rounded toward zero: 3 finished of 8 gives 3 * 1f / 8 =
     * 0.375, times 100 is 37.5, cast to 37. The 1f forces float division; int division would make
     * 3 / 8 equal 0. When point_count is 0, the float result is NaN for 0 finished, which casts to
     * 0, and Infinity otherwise, which casts to Integer.MAX_VALUE.
     */
    public int getProgress() {
        return (int) (getFinish_count() * 1f / getPoint_count() * 100);
    }

    private int user_id;
    private  int task_compound_id;
    private  String compound_name;
    private  String  type;
    private String   allocation_time;
    private String   execute_time;
    private  String   media_name;
    private  int users_num;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getTask_compound_id() {
        return task_compound_id;
    }

    public void setTask_compound_id(int task_compound_id) {
        this.task_compound_id = task_compound_id;
    }

    public String getCompound_name() {
        return compound_name;
    }

    public void setCompound_name(String compound_name) {
        this.compound_name = compound_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAllocation_time() {
        return allocation_time;
    }

    public void setAllocation_time(String allocation_time) {
        this.allocation_time = allocation_time;
    }

    public String getExecute_time() {
        return execute_time;
    }

    public void setExecute_time(String execute_time) {
        this.execute_time = execute_time;
    }

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    /**
     * Backed by users_num; the accessor names carry an extra s but read and write that same field.
     */
    public int getUsers_nums() {
        return users_num;
    }

    public void setUsers_nums(int users_nums) {
        this.users_num= users_nums;
    }

    private int   status;

    private int point_count;
    private int finish_count;
    private  int buliding_id;

    public int getStatus() {
        return status;
    }

    public void setStatus(int state) {
        this.status = state;
    }

    public int getPoint_count() {
        return point_count;
    }

    public void setPoint_count(int point_count) {
        this.point_count = point_count;
    }

    public int getFinish_count() {
        return finish_count;
    }

    public void setFinish_count(int finish_count) {
        this.finish_count = finish_count;
    }

    public int getBuilding_id() {
        return buliding_id;
    }

    public void setBuilding_id(int building_id) {
        this.buliding_id = building_id;
    }

    /** The same task, whichever page or reply it came in (the lists drop a reloaded page's tasks by it). */
    @Override
    public boolean equals(Object o) {
        return o instanceof Task && ((Task) o).task_compound_id == task_compound_id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so equal tasks, which share task_compound_id, always hash alike.
        return task_compound_id;
    }

    @Override
    public String toString() {
        return "Task{" +
                "user_id=" + user_id +
                ", task_compound_id=" + task_compound_id +
                ", compound_name='" + compound_name + '\'' +
                ", type='" + type + '\'' +
                ", allocation_time='" + allocation_time + '\'' +
                ", execute_time='" + execute_time + '\'' +
                ", media_name='" + media_name + '\'' +
                ", users_nums=" + users_num +
                ", status=" + status +
                ", point_count=" + point_count +
                ", finish_count=" + finish_count +
                ", building_id=" + buliding_id +
                '}';
    }
}
