/*
 * Carries the string code and message of the response to submitting inspection photos.
 */
package tv.belrovo.neo.advertisingassistant.bean;

/**
 * 提交巡检图片结果
 */
public class UpLoadImageBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
