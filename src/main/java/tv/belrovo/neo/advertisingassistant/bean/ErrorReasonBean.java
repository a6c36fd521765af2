/*
 * Models a response listing failure reasons: a string code, a message and a list of entries whose
 * single value field is the reason text shown by FailReasonAdapter.
 */
package tv.belrovo.neo.advertisingassistant.bean;

import java.util.List;

/**
 * 失败原因列表
 */
public class ErrorReasonBean {

    private String code;
    private String msg;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
