// Stand-in for the BeaconBank SDK's NotificationCreatorInfo (a beacon device service that cannot
// be had): marks a notification's intent extras ("BB_NotificationCreator") as the SDK's.
package jp.beaconbank.entities.coordination;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationCreatorInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<NotificationCreatorInfo> CREATOR = new Creator<NotificationCreatorInfo>() {
        @Override
        public NotificationCreatorInfo createFromParcel(Parcel source) {
            return new NotificationCreatorInfo();
        }

        @Override
        public NotificationCreatorInfo[] newArray(int size) {
            return new NotificationCreatorInfo[size];
        }
    };
}
