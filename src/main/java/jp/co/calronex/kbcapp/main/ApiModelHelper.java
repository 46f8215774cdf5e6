/*
 * Thin static wrappers that each build one framework or library object, or forward one service
 * call, passing their arguments through unchanged. They hold no state and add no checks.
 */
package jp.co.calronex.kbcapp.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import jp.co.calronex.kbcapp.service.StepSensorService;

// Wrappers for constructors and calls of newer API levels.
public final class ApiModelHelper {

	/**
	 * Reads Exif metadata from the stream; an IOException from the constructor goes straight to
	 * the caller.
	 */
	public static ExifInterface createExif(InputStream inputStream) throws IOException {
		return new ExifInterface(inputStream);
	}

	public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
		return new NotificationChannel(channelId, name, importance);
	}

	public static Notification.Builder createBuilder(Context context, String channelId) {
		return new Notification.Builder(context, channelId);
	}

	/**
	 * The service type is passed through unchanged as the third argument of
	 * Service.startForeground.
	 */
	public static void startForeground(StepSensorService stepSensorService, int id, Notification notification, int foregroundServiceType) {
		stepSensorService.startForeground(id, notification, foregroundServiceType);
	}

	public static void placeholder1() {
		// This function is intentionally empty.
	}

	public static CompletableFuture createFuture() {
		return new CompletableFuture();
	}

	public static void placeholder4() {
		// This function is intentionally empty.
	}
}
