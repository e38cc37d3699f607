/*
 * Holds one server entry; both address getters prefix the stored http_https value and return null
 * when the address is null or the literal string "NULL".
 */
package com.peldetro.base.mod;

public class ServerArrayItem {
    private int id, type_id;
    private String inside_ip, outside_ip, area;

    public String getInside_ip() {
        return inside_ip != null && !inside_ip.equals("NULL") ? (http_https + inside_ip) : null;
    }

    public void setInside_ip(String inside_ip) {
        this.inside_ip = inside_ip;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getHttp_https() {
        return http_https;
    }

    public void setHttp_https(String http_https) {
        this.http_https = http_https;
    }

    /**
     * Prepended as given, so it has to carry its own separator such as "://".
     */
    private String http_https;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getOutside_ip() {
        return outside_ip != null && !outside_ip.equals("NULL") ? (http_https + outside_ip) : null;
    }

    public void setOutside_ip(String outside_ip) {
        this.outside_ip = outside_ip;
    }
}
