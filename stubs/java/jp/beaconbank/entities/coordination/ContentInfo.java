// Stand-in for the BeaconBank SDK's ContentInfo (a beacon device service that cannot be had):
// the content of a beacon or of a beacon notification, carried in intent extras ("BB_Content").
package jp.beaconbank.entities.coordination;

import android.os.Parcel;
import android.os.Parcelable;

public class ContentInfo implements Parcelable {
    private final String url;

    public ContentInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    public static final Creator<ContentInfo> CREATOR = new Creator<ContentInfo>() {
        @Override
        public ContentInfo createFromParcel(Parcel source) {
            return new ContentInfo(source.readString());
        }

        @Override
        public ContentInfo[] newArray(int size) {
            return new ContentInfo[size];
        }
    };
}
