/*
 * Models the login response: an integer code, a message and the user's data, including id, name,
 * phone, job, company, an auth token and a watermark string.
 */
package tv.belrovo.neo.advertisingassistant.bean;

/**
 * 登录接口的返回
 */
public class User {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * These fields line up with the keys Utils.clearUserInfo removes (name, phone, job, company,
     * token, watermark), plus user_id, which Utils handles separately.
     */
    public static class DataBean {
        private String user_id;
        private String username;
        private String phone;
        private String job;
        private String company;
        private String token;
        private String watermark;

        public String getUser_id() {
            return user_id;
        }

        public String getUsername() {
            return username;
        }

        public String getPhone() {
            return phone;
        }

        public String getJob() {
            return job;
        }

        public String getCompany() {
            return company;
        }

        public String getToken() {
            return token;
        }

        public String getWatermark() {
            return watermark;
        }
    }
}
