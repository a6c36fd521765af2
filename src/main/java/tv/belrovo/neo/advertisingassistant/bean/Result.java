/*
 * Generic response wrapper with an integer code, a message and a typed payload; UpdateHelper
 * treats code 200 with non-null data as success.
 */
package tv.belrovo.neo.advertisingassistant.bean;

/**
 * 接口通用返回：code、msg 与数据
 */
public class Result<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
