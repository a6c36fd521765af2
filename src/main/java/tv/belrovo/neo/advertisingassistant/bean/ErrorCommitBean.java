/*
 * Carries the string response code returned after committing a failure, read-only.
 */
package tv.belrovo.neo.advertisingassistant.bean;

/**
 * 提交失败结果
 */
public class ErrorCommitBean {

    private String code;

    public String getCode() {
        return code;
    }
}
