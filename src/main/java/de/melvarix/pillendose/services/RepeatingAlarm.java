/*
 * Receives the daily slot alarms set by SettingsActivity and turns each one into a reminder. It
 * reads the slot extra and picks a label for slots 0 to 3. It then posts a notification that opens
 * ScheduleListActivity when tapped, vibrates for 400 milliseconds and plays the default
 * notification sound once, releasing the player when playback ends.
 */
package de.melvarix.pillendose.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import de.melvarix.pillendose.R;
import de.melvarix.pillendose.activities.ScheduleListActivity;

public class RepeatingAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

        // Without a slot extra the value is -1, which matches no case below, so the label stays
        // empty and the text ends after the colon.
        Integer slot = intent.getIntExtra("slot", -1);

        String realSlot = "";
        switch (slot) {
            case 0: realSlot = "Morgen";
                break;
            case 1: realSlot = "Mittag";
                break;
            case 2: realSlot = "Nachmittag";
                break;
            case 3: realSlot = "Abend";
                break;
        }

        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.mipmap.ic_launcher;
        CharSequence notificationText = "Pillendose Erinnerung: " + realSlot;
        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(context, ScheduleListActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);


        CharSequence contentTitle = context.getText(R.string.app_name);
        CharSequence contentText = "Pillendose Erinnerung: " + realSlot;

        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(notificationText)
                .setWhen(when).setContentTitle(contentTitle).setContentText(contentText)
                .setContentIntent(contentIntent).getNotification();

        // A fixed id, so each new reminder replaces the previous notification instead of adding
        // another one.
        final int NOTIFICATION_ID = R.string.alarm_service_label;

        mNM.notify(NOTIFICATION_ID, notification);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(400);

        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mp = MediaPlayer.create(context, alert);
        // create gives null when there is no default sound or it cannot be opened: no sound then.
        if (mp == null) {
            return;
        }
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setVolume(100, 100);
        mp.start();
        // The listener resets and releases the player once the sound has finished; the player is
        // held only in this local variable.
        mp.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.reset();
                player.release();
            }
        });

	}

}
