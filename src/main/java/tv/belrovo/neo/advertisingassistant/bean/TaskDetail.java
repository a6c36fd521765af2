/*
 * Models one task's details: name and time strings, the counts of points, users and finished
 * points, the assigned users, and a per-point list with display ids, status and user id.
 * getProgress derives a whole-number completion percentage from two of those counts, and toString
 * summarizes only the top-level counts.
 */
package tv.belrovo.neo.advertisingassistant.bean;

import java.util.List;

/**
 * 任务详情
 */
public class TaskDetail {

    private String compound_name;
    private String allocation_time;
    private String execute_time;
    private String media_name;
    private int point_count;
    private int users_num;
    private int finish_count;
    private List<UsersBean> users;
    private List<PointTaskInfoBean> point_task_info;

    /**
     * Multiplying by 1f makes the division happen in float before scaling; e.g. 3 finished of 8
     * points gives 0.375 × 100 = 37.5, truncated to 37. With point_count 0, the float division
     * gives NaN when nothing is finished, which casts to 0, or Infinity otherwise, which casts to
     * Integer.MAX_VALUE.
     */
    public int getProgress() {
        return (int) (getFinish_count() * 1f / getPoint_count() * 100);
    }

    public String getCompound_name() {
        return compound_name;
    }

    public String getAllocation_time() {
        return allocation_time;
    }

    public String getExecute_time() {
        return execute_time;
    }

    public String getMedia_name() {
        return media_name;
    }

    public int getPoint_count() {
        return point_count;
    }

    public int getUsers_num() {
        return users_num;
    }

    public int getFinish_count() {
        return finish_count;
    }

    public List<UsersBean> getUsers() {
        return users;
    }

    public List<PointTaskInfoBean> getPoint_task_info() {
        return point_task_info;
    }

    @Override
    public String toString() {
        // Prints users_num under the label users, not the users list.
        return "TaskDetail{compound_name='" + compound_name + "', point_count=" + point_count
                + ", finish_count=" + finish_count + ", users=" + users_num + '}';
    }

    public static class UsersBean {
        private String username;
        private String phone;

        public String getUsername() {
            return username;
        }

        public String getPhone() {
            return phone;
        }
    }

    public static class PointTaskInfoBean {
        private int task_display_id;
        private int display_id;
        private String display_name;
        private int status;
        private int user_id;

        public int getTask_display_id() {
            return task_display_id;
        }

        public int getDisplay_id() {
            return display_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public int getStatus() {
            return status;
        }

        public int getUser_id() {
            return user_id;
        }

        @Override
        public String toString() {
            return "PointTaskInfoBean{" +
                    "task_display_id=" + task_display_id +
                    ", display_id=" + display_id +
                    ", display_name='" + display_name + '\'' +
                    ", status=" + status +
                    ", user_id=" + user_id +
                    '}';
        }
    }
}
