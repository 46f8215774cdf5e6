// Stand-in for the BeaconBank SDK's ResultStatusCode (a beacon device service that cannot be had);
// only the code the app handles.
package jp.beaconbank.enumurate;

public enum ResultStatusCode {
    BB_TERMS_AGREED
}
