package jp.co.calronex.kbcapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jp.co.calronex.kbcapp.R;
import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.main.NotificationHistoryActivity;
import jp.co.calronex.kbcapp.main.SpAppPref;

/** The periodic unread-notice check that CustomApplication enqueues, against the stand-in's badge date. */
@RunWith(RobolectricTestRunner.class)
public class OshiraseBadgeWorkerTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /** The next period of the worker that CustomApplication.onCreate enqueued comes. */
    private void runWorker() throws Exception {
        // The lookup returns a future, and get waits for it, so the list is complete before the
        // size check.
        List<WorkInfo> works = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(app.getString(R.string.worker_name_badge)).get();
        // Exactly one work under the name is required; none, or several enqueued under it, fails
        // here before anything runs.
        assertEquals(1, works.size());
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(works.get(0).getId());
    }

    private void tappedAt(String date) throws Exception {
        // The pattern is parsed in the default time zone, so "2024-06-01 06:00:00" becomes that
        // local time in milliseconds. Locale.US keeps the digit parsing fixed.
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        SpAppPref.getPref(app).edit().putLong("TapOshiraseDate", time).commit();
    }

    @Test
    public void newerNoticePostsUnreadNotificationThatOpeningTheHistoryClears() throws Exception {
        // No tap time is stored in this test, and the newest notice is expected to count as
        // unread.
        runWorker();
        Notification unread = shadowOf(nm).getNotification(101);
        assertEquals("未読のお知らせがあります", unread.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("in-app://information/", shadowOf(unread.contentIntent).getSavedIntent().getStringExtra("target"));

        // Only setting up the history screen comes between the two notification checks.
        Robolectric.buildActivity(NotificationHistoryActivity.class).setup();
        assertNull(shadowOf(nm).getNotification(101));
    }

    @Test
    public void onlyANoticeDatedAfterTheLastTapIsUnread() throws Exception {
        // The stand-in's newest notice (notices.tsv) is dated 2024-06-01 12:00:00.
        tappedAt("2024-06-01 06:00:00");
        // 06:00 is before the 12:00 notice, so one unread notification is expected.
        runWorker();
        assertNotNull(shadowOf(nm).getNotification(101));
        // Cancelling it means the null check after the second run reflects that run alone.
        nm.cancel(101);

        // 12:30 is later than the newest notice, so this run must post nothing.
        tappedAt("2024-06-01 12:30:00");
        runWorker();
        assertNull(shadowOf(nm).getNotification(101));
    }
}
