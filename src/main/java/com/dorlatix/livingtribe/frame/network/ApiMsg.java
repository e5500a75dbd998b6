/*
 * Holds the errcode and errmsg of a server answer, and offers a check for whether a JSON text is
 * an object carrying errcode.
 */
package com.dorlatix.livingtribe.frame.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器的操作结果：errcode 为 0 表示成功，其他值为错误码，errmsg 为说明
 */
public class ApiMsg {
    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    /**
     * json 文本是否为含有 errcode 的对象
     */
    public static boolean isApiMsg(String json) {
        if (json == null) {
            return false;
        }
        try {
            // A JSON array or text that is not JSON makes the constructor throw, so the check
            // yields false; an object without errcode also yields false.
            return new JSONObject(json).has("errcode");
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "ApiMsg{errcode=" + errcode + ", errmsg='" + errmsg + "'}";
    }
}
