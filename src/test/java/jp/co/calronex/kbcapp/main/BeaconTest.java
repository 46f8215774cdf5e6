/*
 * Robolectric tests for the beacon path. They call the delegate that the application registered on
 * the beacon SDK's BbManager directly, as the SDK would, and then read what the StandInServer
 * recorded under "point". The rule gives each test a fresh server store. Wait.until keeps the main
 * looper running while the app's requests go out on real threads. The last test checks only that
 * the manifest registers BeaconBankReceiver for the boot broadcast.
 */
package jp.co.calronex.kbcapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.beaconbank.entities.coordination.ContentInfo;
import jp.beaconbank.manager.BbManager;
import jp.beaconbank.manager.IBbManager;
import jp.co.calronex.kbcapp.StandInServer;
import jp.co.calronex.kbcapp.Wait;
import jp.co.calronex.kbcapp.receiver.BeaconBankReceiver;

/** Beacon events reach CustomApplication as the SDK's delegate; a point content adds points on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    @Rule
    public StandInServer server = new StandInServer();

    private final Application app = ApplicationProvider.getApplicationContext();

    /** The delegate that CustomApplication handed to the SDK. */
    private IBbManager delegate() {
        // Reads the delegate field of the SDK's singleton, so the tests drive the same object that
        // the SDK would call.
        return BbManager.getInstance(app).delegate;
    }

    private static List<ContentInfo> contents(String... urls) {
        // One ContentInfo per URL. The tests vary only the content URLs, and every other argument
        // is empty.
        return Arrays.stream(urls).map(ContentInfo::new).toList();
    }

    @Test
    public void foundBeaconsPointContentAddsItsPoints() {
        SpAppPref.getPref(app).edit().putString("rnb_id", "u-1").commit();
        // The second argument, -60, is expected to come back as the recorded type "60", and the
        // uuid is expected to be the rnb_id stored just above.
        delegate().didBeaconFound(1L, -60, Collections.emptyList(), Collections.emptyList(),
                contents("kbcapp://bb_point?point=5"), Map.of());
        Wait.until(() -> server.records("point").size() == 1);
        Map<String, String> added = server.records("point").get(0);
        assertEquals(List.of("u-1", "60", "5"), List.of(added.get("uuid"), added.get("type"), added.get("point")));
    }

    @Test
    public void onlyAPointContentAddsAndACheckInGoesByItsId() {
        // Contents of other kinds, without points, or with point 0 add nothing; the check-in 12 adds by its id.
        delegate().didBeaconExit(2L, Collections.emptyList(), Collections.emptyList(), contents(
                "https://station.example/bb_point?point=5", "kbcapp://other?point=5", "kbcapp://bb_point",
                "kbcapp://bb_point?point=0", "kbcapp://bb_point?id=12&point=5"));
        // Of the five contents, only the last should add anything: a record with k_id 12 and point
        // 0. The size check then makes sure that no second record was there by the time the first
        // one arrived.
        Wait.until(() -> server.records("point").size() > 0);
        Map<String, String> added = server.records("point").get(0);
        assertEquals(List.of("12", "0"), List.of(added.get("k_id"), added.get("point")));
        assertEquals(1, server.records("point").size());
    }

    @Test
    public void beaconReceiverIsRegisteredForTheStartOfTheDevice() {
        // Resolves receivers for a package-scoped BOOT_COMPLETED intent from the merged manifest,
        // so this checks the declaration, not what the receiver does.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        assertTrue(app.getPackageManager().queryBroadcastReceivers(boot, 0).stream()
                .anyMatch(r -> BeaconBankReceiver.class.getName().equals(r.activityInfo.name)));
    }
}
