// Stand-in for the BeaconBank SDK's delegate interface IBbManager (a beacon device service that
// cannot be had). The stand-in BbManager calls only notification; it finds no beacons or locations.
package jp.beaconbank.manager;

import android.location.Location;

import java.util.List;
import java.util.Map;

import jp.beaconbank.entities.coordination.ContentInfo;
import jp.beaconbank.entities.coordination.GroupInfo;
import jp.beaconbank.entities.coordination.UserGroupInfo;
import jp.beaconbank.enumurate.ResultStatusCode;

public interface IBbManager {
    void didBeaconExit(long beaconId, List<GroupInfo> groupList, List<UserGroupInfo> userGroupList, List<ContentInfo> contentList);

    void didUpdateLocations(Location location);

    void didBeaconFound(long beaconId, int rssi, List<GroupInfo> groupList, List<UserGroupInfo> userGroupList, List<ContentInfo> contentList, Map<String, String> target);

    void notification(ResultStatusCode result, String message);
}
