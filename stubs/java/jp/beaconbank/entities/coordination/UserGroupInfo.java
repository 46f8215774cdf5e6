// Stand-in for the BeaconBank SDK's UserGroupInfo (a beacon device service that cannot be had);
// the stand-in finds no beacons, so none is ever made.
package jp.beaconbank.entities.coordination;

public class UserGroupInfo {
}
