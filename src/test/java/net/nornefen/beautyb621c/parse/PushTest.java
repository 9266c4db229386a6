/*
 * Checks how the messaging service reacts to incoming messages under Robolectric. A message with a
 * data field makes it start the job service, which then logs that it scheduled a job. A message
 * carrying only a notification body starts nothing. Each message goes through deliver, which runs
 * the service once and reads back the next service it started.
 */
package net.nornefen.beautyb621c.parse;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs the messaging service with the message as its start intent, then takes the next service
     * it started from the application's shadow queue. Taking it removes it from the queue; the
     * result is null when the service started nothing.
     */
    private static Intent deliver(Intent message) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void aDataMessageRunsTheJobAndAPlainOneSchedulesNothing() {
        Intent job = deliver(new Intent().putExtra("from", "sender").putExtra("offer", "new frames"));
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1);
        assertTrue(ShadowLog.getLogsForTag("MyJobService").stream()
                .anyMatch(log -> log.msg.contains("scheduled job")));

        // With no data key, only a notification body, no service is started, so deliver returns
        // null.
        assertNull(deliver(new Intent().putExtra("from", "sender").putExtra("notification.body", "hello")));
    }
}
