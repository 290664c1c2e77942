/*
 * A single socket.io client, subclassing SocketIO, that connects to a chat server and rebroadcasts
 * server events inside the app. getInstance lazily creates the shared instance for DEV_URL, and
 * conn connects it with a callback that logs traffic and, for message_received and unread_messages
 * events, sends two package-restricted broadcasts carrying the event's first argument. conn reads
 * the static field directly, so getInstance must run before it.
 */
package com.example.scalcontact.tool;

import android.content.Intent;

import com.example.scalcontact.MainApplication;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScalSocket extends SocketIO {
    /**
     * Read from the scalcontact.chat.url system property, falling back to a built-in address.
     */
    public static final String DEV_URL = System.getProperty("scalcontact.chat.url", "http://172.18.222.150:3000");
    public static final String ACTION_MESSAGE = "message_received";
    public static final String ACTION_UNREAD = "unread_messages";

    private ScalSocket() {
    }

    private ScalSocket(String service) throws MalformedURLException {
        super(service);
    }

    public static ScalSocket socketIO;
    private static final Object syncLock = new Object();

    public static synchronized ScalSocket getInstance() {
        synchronized (syncLock) {
            try {
                // Creation happens once; if the URL is malformed the exception is printed, null is
                // returned, and a later call tries again.
                if (socketIO == null) {
                    socketIO = new ScalSocket(DEV_URL);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return socketIO;
    }

    public static void conn() {
        // Calling conn again while connected does nothing, which main's second call relies on.
        if (!socketIO.isConnected()) {
            socketIO.connect(new IOCallback() {

                @Override
                public void onMessage(JSONObject json, IOAcknowledge ack) {
                    try {
                        System.out.println("json:" + json.toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onMessage(String data, IOAcknowledge ack) {
                    try {
                        System.out.println(" string: " + data);
                    } catch (Exception ex) {
                        System.out.println("string error:" + ex.getMessage());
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
                public void on(String event, IOAcknowledge ack, Object... args) {
                    for (Object arg : args) {
                        System.out.println("on" + args[0].toString());
                    }

                    // setPackage limits delivery to receivers in this app; the action given to the
                    // constructor is replaced by setAction before any send.
                    Intent intent = new Intent("com.example.communication.RECEIVER");
                    intent.setPackage(MainApplication.getInstance().getPackageName());
                    if (ACTION_MESSAGE.equals(event)) {
                        // Only the first argument is forwarded, converted with toString.
                        String data = args[0].toString();
                        intent.setAction("cn.com.scal.chatlist");
                        intent.putExtra("message", data);
                        MainApplication.getInstance().sendBroadcast(intent);

                        // The same Intent is reused: setAction retargets it and putExtra
                        // overwrites the message extra, so the second broadcast carries the same
                        // data to the chatting action.
                        intent.setAction("cn.com.scal.chatting");
                        intent.putExtra("message", data);
                        MainApplication.getInstance().sendBroadcast(intent);
                    }
                    // Unread messages go to the same two actions under the same message extra as
                    // single messages.
                    if (ACTION_UNREAD.equals(event)) {
                        String messages = args[0].toString();
                        intent.setAction("cn.com.scal.chatlist");
                        intent.putExtra("message", messages);
                        MainApplication.getInstance().sendBroadcast(intent);
                        intent.setAction("cn.com.scal.chatting");
                        intent.putExtra("message", messages);
                        MainApplication.getInstance().sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Creates the instance and connects it, then repeats both; the second getInstance returns the
     * same object, and the second conn skips connecting if the first connection is already up.
     */
    public static void main(String[] args) {
        ScalSocket.getInstance();
        ScalSocket.conn();
        ScalSocket.getInstance();
        ScalSocket.conn();
    }
}
