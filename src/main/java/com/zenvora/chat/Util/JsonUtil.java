/*
 * Builds each request body as a flat JSON object of string fields through json, which takes names
 * and values in alternating order.
 */
package com.zenvora.chat.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app server's request bodies.
 */
public class JsonUtil {

    public static String Report_PhoneNumber(String phone) {
        return json("phone", phone);
    }

    public static String Report_PhoneAndVecode(String phone, String vecode) {
        return json("phone", phone, "vecode", vecode);
    }

    public static String Report_PhoneVecodeCode(String phone, String vecode, String unionId, String nickName, String headImg) {
        return json("phone", phone, "vecode", vecode, "union_id", unionId, "nick_name", nickName, "head_img", headImg);
    }

    public static String Report_Code(String code) {
        return json("code", code);
    }

    public static String Report_Accid(String accid) {
        return json("accid", accid);
    }

    public static String Report_AccidAndPassword(String accid, String password) {
        return json("accid", accid, "password", password);
    }

    public static String Report_AccidAndNewOldPassword(String accid, String oldPassword, String newPassword) {
        return json("accid", accid, "old_password", oldPassword, "new_password", newPassword);
    }

    /**
     * Arguments must come in name, value pairs, as every caller here passes them. A null value
     * leaves its name out, because org.json's put removes a name given null. A null name throws
     * JSONException, which is printed, and the fields put so far are still returned.
     */
    private static String json(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
