/*
 * Barcode scanner CaptureActivity subclass with no behaviour of its own.
 */
package jp.co.calronex.kbcapp.main;

import com.journeyapps.barcodescanner.CaptureActivity;

public class MyCaptureActivity extends CaptureActivity {
}
