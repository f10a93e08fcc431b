/*
 * Static getters and setters over one private SharedPreferences file, coin_user_info. It holds the
 * saved user details, the chosen coin type and code, the followed coin, the chosen watchlist group
 * and its name, the rise and fall colour mode and two rate strings. Each setter writes one key
 * through a fresh editor, and the matching getter reads that key back, giving "" or 0 when it was
 * never saved. The preferences handle is obtained once, when the class is first initialised,
 * through GameApp.getInstance().
 */
package com.telralor.game.ui.userdata;

import android.content.Context;
import android.content.SharedPreferences;

import com.telralor.game.GameApp;

/**
 * 存放币种的公用数据
 */

public class CoinPrefs {

    private static final SharedPreferences prefs = GameApp.getInstance().getSharedPreferences(
            "coin_user_info", Context.MODE_PRIVATE);

    /**
     * Only name, imageurl, phone and token are stored. Other UserInfo fields are not persisted. commit()
     * writes synchronously on the calling thread, and its result is ignored here and in the other
     * savers.
     */
    public static void saveUserInfo(UserInfo info) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", info.getName());
        editor.putString("imageurl", info.getImageUrl());
        editor.putString("phone", info.getPhone());
        editor.putString("token", info.getToken());
        editor.commit();
    }

    public static UserInfo loadUserInfo() {
        UserInfo info = new UserInfo();
        // Each field falls back to "" when nothing was saved, so before any save this returns a
        // UserInfo whose four stored fields are empty strings, not null.
        String name = prefs.getString("name", "");
        String imageUrl = prefs.getString("imageurl", "");
        String phone = prefs.getString("phone", "");

        info.setName(name);
        info.setImageUrl(imageUrl);
        info.setPhone(phone);
        info.setToken(prefs.getString("token", ""));

        return info;
    }

    /**
     * 保存选中的币种
     */
    public static void saveCoinType(String mCoinType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coin_type", mCoinType);
        editor.commit();
    }

    public static void saveCoinTypeCode(String code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coin_type_code", code);
        editor.commit();
    }

    /**
     * 获取币种
     */
    public static String getCoinType() {
        return prefs.getString("coin_type", "");
    }

    public static String getCoinTypeCode() {
        return prefs.getString("coin_type_code", "");
    }

    /**
     * 保存(加入关注)的币种信息
     */
    public static void saveAddAttention(String type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("add_attention", type);
        editor.commit();
    }

    /**
     * 获取(加入关注)币种信息
     */
    public static String getAddAttention() {
        return prefs.getString("add_attention", "");
    }

    /**
     * 保存选择自选分组的值
     */
    public static void saveChooseGroup(String group) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("choose_group", group);
        editor.commit();
    }

    /**
     * 获取选择自选分组的值
     */
    public static String getChooseGroup() {
        return prefs.getString("choose_group", "");
    }

    /**
     * 保存选择自选的分组名称
     */
    public static void saveChooseGroupName(String groupName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("choose_group_name", groupName);
        editor.commit();
    }

    /**
     * 获取选择自选的分组名称
     */
    public static String getChooseGroupName() {
        return prefs.getString("choose_group_name", "");
    }

    public static void clearChooseGroup(){
        SharedPreferences.Editor editor = prefs.edit();
        // Removing the key makes getChooseGroup return "" again. The group name is kept and must
        // be cleared separately with clearChooseGroupName.
        editor.remove("choose_group");
        editor.apply();
        editor.commit();
    }

    public static void clearChooseGroupName(){
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("choose_group_name");
        editor.apply();
        editor.commit();
    }

    /**
     * 保存显示涨跌的模式
     */
    public static void saveRiseDown(int mode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rise_down", mode);
        editor.commit();
    }

    /**
     * 获取显示涨跌的模式
     */
    public static int getRiseDown() {
        // An unsaved mode reads as 0. MarketItemAdapter treats any value other than 1 as green for
        // rises and red for falls.
        return prefs.getInt("rise_down", 0);
    }

    public static void saveCoinRateInfo(String info) {
        SharedPreferences.Editor editor = prefs.edit();
        // The rate data is kept as one string exactly as passed in, and getCoinRateInfo returns it
        // unparsed.
        editor.putString("coin_rate_info", info);
        editor.commit();
    }

    public static void saveCoinRateClassfyInfo(String info) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coin_rate_classfy_info", info);
        editor.commit();
    }

    public static String getCoinRateInfo() {
        return prefs.getString("coin_rate_info", "");
    }

    public static String getCoinRateClassfyInfo() {
        return prefs.getString("coin_rate_classfy_info", "");
    }
}
