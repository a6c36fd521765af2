/*
 * Holds the string response code of a location-based placement request, read-only.
 */
package tv.belrovo.neo.advertisingassistant.bean;

/**
 * 定位投放结果
 */
public class LocationADBean {

    private String code;

    public String getCode() {
        return code;
    }
}
