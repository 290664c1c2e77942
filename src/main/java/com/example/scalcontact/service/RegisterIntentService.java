/*
 * Sends register and online messages for the current user over SocketUtil from a background
 * service. Each static starter puts one of three actions, plus the cid read from the user
 * preference "cid" at call time, into an intent. onHandleIntent dispatches on the action, the
 * handler looks up the employee's name by cid through DBHelper, and the matching builder turns id
 * and name into JSON. Intents are handled one at a time on the IntentService worker thread, so the
 * database and socket calls stay off the main thread.
 */
package com.example.scalcontact.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.scalcontact.dao.DBHelper;
import com.example.scalcontact.model.Params;
import com.example.scalcontact.tool.DateTimeUtil;
import com.example.scalcontact.tool.PreferencesUtil;
import com.example.scalcontact.tool.SocketUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterIntentService extends IntentService {
    private static final String ACTION_REGISTER = "com.example.scalcontact.service.action.REGISTER";
    private static final String ACTION_ONLINE = "com.example.scalcontact.service.action.ONLINE";
    private static final String ACTION_REGISTER_ONLINE = "com.example.scalcontact.service.action.REGISTER_AND_ONLINE";

    private static final String EXTRA_USER_ID = "com.example.scalcontact.service.extra.USER_ID";

    /**
     * Built in the constructor and shared by all three handlers to map a cid to the employee's
     * name.
     */
    private DBHelper dbHelper;

    public static void startActionRegister(Context context) {
        Intent intent = new Intent(context, RegisterIntentService.class);
        intent.setAction(ACTION_REGISTER);
        intent.putExtra(EXTRA_USER_ID, PreferencesUtil.getUserPreference(context, "cid"));
        context.startService(intent);
    }

    public static void startActionOnline(Context context) {
        Intent intent = new Intent(context, RegisterIntentService.class);
        intent.setAction(ACTION_ONLINE);
        intent.putExtra(EXTRA_USER_ID, PreferencesUtil.getUserPreference(context, "cid"));
        context.startService(intent);
    }

    public static void startActionRegisterAndOnline(Context context) {
        Intent intent = new Intent(context, RegisterIntentService.class);
        intent.setAction(ACTION_REGISTER_ONLINE);
        intent.putExtra(EXTRA_USER_ID, PreferencesUtil.getUserPreference(context, "cid"));
        context.startService(intent);
    }
    /**
     * The string passed to the superclass names the worker thread; intents queued through the
     * starters run there in arrival order.
     */
    public RegisterIntentService() {
        super("RegisterIntentService");
        dbHelper =new DBHelper(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or an action other than the three constants, is ignored and nothing is
        // sent.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REGISTER.equals(action)) {
                final String cid = intent.getStringExtra(EXTRA_USER_ID);
                handleActionRegister(cid);
            } else if (ACTION_ONLINE.equals(action)) {
                final String cid = intent.getStringExtra(EXTRA_USER_ID);
                handleActionOnline(cid);
            } else if(ACTION_REGISTER_ONLINE.equals(action)){
                final String cid = intent.getStringExtra(EXTRA_USER_ID);
                handleActionRegisterAndOnline(cid);
            }
        }
    }

    private void handleActionRegister(String cid) {
        register(cid,dbHelper.getEmpByCid(cid).getName());
    }

    private void handleActionOnline(String cid){
        online(cid,dbHelper.getEmpByCid(cid).getName());
    }

    private void handleActionRegisterAndOnline(String cid){
        registerAndOnline(cid,dbHelper.getEmpByCid(cid).getName());
    }

    private void register(String id, String name) {
        SharedPreferences preferences = getSharedPreferences(Params.DEFAULT_PRE_NAME, MODE_PRIVATE);
        // The device token comes from the default preferences file under Params.USER_NAME, not
        // from the uuid store used by registerAndOnline. If the key is absent the value is null,
        // and JSONObject.put then leaves out the deviceToken key.
        String deviceToken = preferences.getString(Params.USER_NAME, null);
        JSONObject registerJson = new JSONObject();
        try {
            registerJson.put("id", id);
            registerJson.put("name", name);
            registerJson.put("deviceType", "android");
            registerJson.put("deviceToken", deviceToken);
            registerJson.put("logTime", DateTimeUtil.getCurDateTime());

            SocketUtil.register(registerJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void registerAndOnline(String id, String name) {

        String deviceToken = PreferencesUtil.get("uuidKv","uuid_uid");
        JSONObject registerJson = new JSONObject();
        // The online payload carries only id and name, while the register payload adds deviceType,
        // deviceToken and logTime; both go to SocketUtil in one call.
        JSONObject onlineJson = new JSONObject();
        try {
            registerJson.put("id", id);
            onlineJson.put("id",id);
            registerJson.put("name", name);
            onlineJson.put("name",name);
            registerJson.put("deviceType", "android");
            registerJson.put("deviceToken", deviceToken);
            registerJson.put("logTime", DateTimeUtil.getCurDateTime());

            SocketUtil.registerAndOnline(registerJson, onlineJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so callers can report a user online without a service instance; it sends only id and
     * name.
     */
    public static void online(String id,String name){
        JSONObject onlineJson = new JSONObject();
        try {
            onlineJson.put("id",id);
            onlineJson.put("name",name);
            SocketUtil.online(onlineJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
