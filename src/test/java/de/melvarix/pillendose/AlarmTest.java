/*
 * Checks what one armed slot alarm does when it fires. Each test stores a medication, adds an
 * entry so that its slot gets an alarm, sends that alarm's PendingIntent by hand, and drains the
 * main looper. It then checks the notification, the vibration and the playback of the default
 * notification sound, or, when the sound cannot be opened, only the notification and the
 * vibration.
 */
package de.melvarix.pillendose;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.melvarix.pillendose.activities.ScheduleListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTest {

    @Test
    public void armedAlarmNotifiesVibratesAndPlaysTheNotificationSound() throws Exception {
        // The device's part: it has a default notification sound.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Registers the sound's data source with a duration of 1000 ms and no preparation delay,
        // so the shadow player knows this source and can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects every player that is created, so the test can check that the alarm made exactly
        // one.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        storeMedication("Aspirin", "100mg");
        // Slot 1 is the slot whose reminder text ends in "Mittag".
        addEntry(1);

        // Only one alarm exists, because only one slot has an entry; sending its operation fires
        // it at once instead of waiting for the clock.
        alarms().get(0).operation.send();
        // Idling runs the work that the fired alarm queued on the main looper, so its results can
        // be checked.
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Pillendose Erinnerung: Mittag", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Pillendose", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(ScheduleListActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The alarm vibrates for 400 ms.
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app, sound), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void alarmStillNotifiesAndVibratesWhenTheSoundCannotBeOpened() throws Exception {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Opening the sound now throws IOException; the assertions below show that the
        // notification and the vibration still happen.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, sound), new IOException());
        storeMedication("Aspirin", "100mg");
        addEntry(0);

        alarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one notification is posted even though playback failed.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
