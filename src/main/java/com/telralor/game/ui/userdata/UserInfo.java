package com.telralor.game.ui.userdata;

/**
 * 个人信息
 */

public class UserInfo {
    /**
     * Plain data holder. The no-arg constructor leaves every reference field null and level 0.
     * CoinPrefs only saves and restores name, imageUrl, phone and token. A loaded instance has ""
     * rather than null for those four fields.
     */
    private String userId;
    private String token;
    private String name;
    private int level;
    private String phone;
    private String email;
    private String imageUrl;
    private String address;
    public UserInfo(){
    }
    public UserInfo(String name,String phone){
        this.name = name;
        this.phone = phone;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
