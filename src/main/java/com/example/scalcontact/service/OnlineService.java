/*
 * Runs the push connection in the background. A RESET command closes any current socket and starts
 * a thread that connects with the saved host and port and sends the user ID. That thread then
 * reads length-prefixed messages in a loop, counting traffic in the preferences and posting each
 * message as a notification. socket is shared between that thread and the service's methods, and
 * every access to it holds the service's lock.
 */
package com.example.scalcontact.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.Toast;

import com.example.scalcontact.R;
import com.example.scalcontact.activity.Welcome;
import com.example.scalcontact.model.Params;
import com.example.scalcontact.tool.StringUtil;

import java.io.DataInputStream;
import java.net.Socket;

/**
 * Keeps the connection to the push server: CMD "RESET" (re)connects from the saved push settings and
 * shows each push as a notification; CMD "TOAST" shows TEXT.
 */
public class OnlineService extends Service {
	private static final String CHANNEL = "push";
	private Socket socket;
	/**
	 * Incremented before each notify, so IDs start at 1 and each push gets its own notification
	 * instead of replacing the last.
	 */
	private int notifyId = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null intent; cmd is then
		// null and the call does nothing.
		String cmd = intent == null ? null : intent.getStringExtra("CMD");
		if ("RESET".equals(cmd)) {
			reset();
		} else if ("TOAST".equals(cmd)) {
			Toast.makeText(this, intent.getStringExtra("TEXT"), Toast.LENGTH_LONG).show();
		}
		return START_STICKY;
	}

	private synchronized void reset() {
		// Closing first ends any previous connection: its blocked read throws and that thread
		// exits, so only one reader is left running.
		close();
		final SharedPreferences sp = getSharedPreferences(Params.DEFAULT_PRE_NAME, MODE_PRIVATE);
		final String host = sp.getString(Params.SERVER_IP, null);
		// A missing port falls back to "0".
		final int port = Integer.parseInt(sp.getString(Params.SERVER_PORT, "0"));
		final String uuid = sp.getString(Params.USER_NAME, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Socket s = new Socket(host, port);
					// Published under the service lock so that close, called on the main thread,
					// sees the new socket.
					synchronized (OnlineService.this) {
						socket = s;
					}
					s.getOutputStream().write(StringUtil.uuidToBytes(uuid));
					count(sp, Params.SENT_PKGS);
					DataInputStream in = new DataInputStream(s.getInputStream());
					while (true) {
						// Each frame is a two-byte big-endian unsigned length followed by that
						// many UTF-8 bytes: 00 05 then "hello" gives a five-byte message, and
						// readFully waits for the whole body.
						byte[] msg = new byte[in.readUnsignedShort()];
						in.readFully(msg);
						count(sp, Params.RECEIVE_PKGS);
						notifyPush(new String(msg, "UTF-8"));
					}
				} catch (Exception e) {
					// A closed socket or dropped connection ends up here and ends the thread;
					// nothing reconnects until the next RESET.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private synchronized void count(SharedPreferences sp, String key) {
		// Counters are stored as strings; synchronized makes each read, increment and write one
		// step against other calls.
		int n = Integer.parseInt(sp.getString(key, "0"));
		sp.edit().putString(key, String.valueOf(n + 1)).apply();
	}

	private void notifyPush(String text) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel that already exists only updates its name, so calling this on every
		// push is enough to make sure the channel exists.
		nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, Welcome.class), PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this, CHANNEL).setSmallIcon(R.drawable.logo)
				.setContentTitle(getString(R.string.app_name)).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true).build();
		nm.notify(++notifyId, notification);
	}

	private synchronized void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		socket = null;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}
}
