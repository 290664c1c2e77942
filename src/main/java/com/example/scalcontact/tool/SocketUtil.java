/*
 * Holds one socket.io connection to the chat server, sending requests on it and turning server
 * events into in-app broadcasts. getInstance creates the single SocketUtil on first use and, on
 * every call, reconnects its SocketIO to URL if it is not connected, registering a callback that
 * logs traffic and rebroadcasts message, unread and logout events. The send helpers each go
 * through getInstance, so sending also reconnects a dropped socket. offline disconnects and clears
 * the instance so that the next getInstance builds a fresh SocketIO.
 */
package com.example.scalcontact.tool;

import android.content.Intent;

import com.example.scalcontact.MainApplication;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketUtil {
    /**
     * Taken from the scalcontact.chat.url system property when set, otherwise from the built-in
     * default.
     */
    public static final String URL = System.getProperty("scalcontact.chat.url", " http://203.0.113.10:3000");
    /**
     * Event names exchanged with the server: the first three are handled when they arrive, the
     * last two are emitted by register and online.
     */
    public static final String ACTION_MESSAGE = "message_received";
    public static final String ACTION_UNREAD = "unread_messages";
    public static final String ACTION_LOGOUT = "user_logout";
    public static final String ACTION_REGISTER = "androidDevice_Register";
    public static final String ACTION_ONLINE = "user_register";
    /**
     * Public and static; offline sets it back to null.
     */
    public static SocketUtil instance = null;

    private SocketIO socket;

    public SocketIO getSocket() {
        return socket;
    }

    private SocketUtil() {
    }

    private static final Object syncLock = new Object();


    /**
     * Callers are serialised by the method lock and syncLock, so two threads cannot both create an
     * instance.
     */
    public static synchronized SocketUtil getInstance() {
        synchronized (syncLock) {
            if (instance == null) {
                instance = new SocketUtil();
                instance.socket = new SocketIO();
            }
            // Runs on every call, not only on creation, so a dropped connection is reopened by the
            // next lookup or send. With a malformed URL the exception is printed and the instance
            // is returned unconnected.
            if (!instance.socket.isConnected()) {
                try {
                    instance.socket.connect(URL, new IOCallback() {

                        @Override
                        public void onMessage(JSONObject json, IOAcknowledge ack) {
                            try {
                                System.out.println("json:" + json.toString(2));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMessage(String message, IOAcknowledge ack) {
                            try {
                                System.out.println(" string: " + message);
                            } catch (Exception ex) {
                                System.out.println("string error:"
                                        + ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(SocketIOException socketIOException) {
                            System.out.println("an Error occured:"
                                    + socketIOException.getMessage());
                            socketIOException.printStackTrace();
                        }

                        @Override
                        public void onDisconnect() {
                            System.out.println("Connection terminated.");
                        }

                        @Override
                        public void onConnect() {
                            System.out.println("Connection established");
                        }

                        @Override
                        public void on(String event, IOAcknowledge ack,
                                       Object... args) {
                            // 处理服务器推送的事件并广播出去
                            for (Object arg : args) {
                                System.out.println("on" + args[0].toString());
                            }
                            Intent intent = new Intent("com.example.communication.RECEIVER");
                            intent.setPackage(MainApplication.getInstance().getPackageName());
                            // A new message goes to three actions in turn on one reused Intent;
                            // each setAction retargets it and the message extra is overwritten
                            // with the same data.
                            if (ACTION_MESSAGE.equals(event)) {
                                String data = args[0].toString();
                                intent.setAction("cn.com.scal.appcenter");
                                intent.putExtra("message", data);
                                MainApplication.getInstance().sendBroadcast(intent);

                                intent.setAction("cn.com.scal.chatlist");
                                intent.putExtra("message", data);
                                MainApplication.getInstance().sendBroadcast(intent);


                                intent.setAction("cn.com.scal.chatting");
                                intent.putExtra("message", data);
                                MainApplication.getInstance().sendBroadcast(intent);
                            }
                            if (ACTION_UNREAD.equals(event)) {
                                String messages = args[0].toString();
                                // The server's unread event is acknowledged before the broadcast.
                                ack.ack("what the fuck");

                                // Unread messages reach only the appcenter action, under the
                                // plural messages extra rather than message.
                                intent.setAction("cn.com.scal.appcenter");
                                intent.putExtra("messages", messages);
                                MainApplication.getInstance().sendBroadcast(intent);
                            }
                            // Logout info reaches all three actions under the logout_message
                            // extra.
                            if(ACTION_LOGOUT.equals(event)){
                                String logoutInfo = args[0].toString();
                                intent.setAction("cn.com.scal.appcenter");
                                intent.putExtra("logout_message", logoutInfo);
                                MainApplication.getInstance().sendBroadcast(intent);

                                intent.setAction("cn.com.scal.chatlist");
                                intent.putExtra("logout_message", logoutInfo);
                                MainApplication.getInstance().sendBroadcast(intent);

                                intent.setAction("cn.com.scal.chatting");
                                intent.putExtra("logout_message", logoutInfo);
                                MainApplication.getInstance().sendBroadcast(intent);
                            }
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        return instance;
    }

    /**
     * Emits the device registration without an acknowledgement callback.
     */
    public static void register(JSONObject macInfo) {
        SocketIO socket = getInstance().socket;
        socket.emit(ACTION_REGISTER, macInfo);
    }

    public static void sendMessage(JSONObject formatData) {
        // The callback runs when the server acknowledges and only logs.
        SocketUtil.getInstance().getSocket().emit("message_sent", new IOAcknowledge() {
            @Override
            public void ack(Object... args) {
                System.out.println("发送信息");
            }
        }, formatData);
    }

    public static void sendGroupMessage(JSONObject formatData) {
        SocketUtil.getInstance().getSocket().emit("groupmessages_sent", new IOAcknowledge() {
            @Override
            public void ack(Object... args) {
                System.out.println("消息群发");
            }
        }, formatData);
    }

    //关闭消息推送
    public static void closePush(JSONObject formatData) {
        // Emits user_unsetDingdongPush; its acknowledgement logs the same text as
        // sendGroupMessage.
        SocketUtil.getInstance().getSocket().emit("user_unsetDingdongPush", new IOAcknowledge() {
            @Override
            public void ack(Object... args) {
                System.out.println("消息群发");
            }
        }, formatData);
    }

    //发起登录请求
    public static void online(JSONObject data) {
        SocketIO socket = getInstance().socket;
        socket.emit(ACTION_ONLINE, data);
    }

    //发起登录请求
    public static void registerAndOnline(JSONObject macInfo, JSONObject data) {
        // Registration is emitted before the online request, both on the same socket.
        SocketIO socket = getInstance().socket;
        socket.emit(ACTION_REGISTER, macInfo);
        socket.emit(ACTION_ONLINE, data);
    }

    //下线请求
    public static void offline() {
        // 如果非空且已连接就断开连接，并将实例置为null
        if (instance != null && instance.socket.isConnected()) {
            instance.socket.disconnect();
        }
        // Cleared even when the socket was not connected, so the next getInstance creates a new
        // SocketIO rather than reconnecting the old one.
        instance = null;
    }

    public static void main(String[] args) throws InterruptedException, URISyntaxException {

        // getInstance connects, the disconnect drops the connection, and the next getInstance
        // reconnects the same instance if its socket reports not connected.
        getInstance().socket.disconnect();
        getInstance();

    }

}
