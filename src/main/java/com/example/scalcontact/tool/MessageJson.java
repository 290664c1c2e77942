/*
 * Converts an incoming chat JSON string into a ChatMsgEntity, copying seven string fields and
 * marking it as a received message.
 */
package com.example.scalcontact.tool;

import com.example.scalcontact.model.ChatMsgEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageJson {
    public static ChatMsgEntity getReceive(String message) {
        ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
        try {
            JSONObject jsonObject = new JSONObject(message);
            // getString throws JSONException when a key is missing or the text is not JSON, so
            // every one of these seven keys is required.
            chatMsgEntity.setMessage(jsonObject.getString("message"));
            chatMsgEntity.setFromName(jsonObject.getString("fromName"));
            chatMsgEntity.setFromID(jsonObject.getString("fromID"));
            chatMsgEntity.setToID(jsonObject.getString("toID"));
            chatMsgEntity.setToName(jsonObject.getString("toName"));
            chatMsgEntity.setMessageType(jsonObject.getString("messageType"));
            chatMsgEntity.setDate(jsonObject.getString("date"));
            // The flag is stored as the string "true", not as a boolean.
            chatMsgEntity.setIsComMeg("true");
        } catch (JSONException e) {
            e.printStackTrace();
            return null; // 格式不对的消息不作为收到的消息
        }
        return chatMsgEntity;

    }


}
