/*
 * Holds the string response code of a photo deletion, exposed read-only.
 */
package tv.belrovo.neo.advertisingassistant.bean;

/**
 * 删除图片结果
 */
public class DeletePhotoBean {

    private String code;

    public String getCode() {
        return code;
    }
}
