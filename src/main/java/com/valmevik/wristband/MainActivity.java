/*
 * Runs the main screen of a wristband companion app: it finds and links a Bluetooth LE band,
 * decodes the band's notification frames, stores step and sleep records in per-day tables through
 * DBHelper, and draws them. Frames arrive in the BleWrapper callback set up in onCreate, which
 * parses them into fields and posts message codes to MyHandler, so view and table work happens in
 * mHandlerMessage on the thread that built the handler. Commands go to the band through
 * sendDataToMCU as frames that start with 0xaa and end with a checksum byte. The content area
 * generally is emptied and rebuilt from code each time a tab is chosen, and the step and sleep
 * panels each keep their own browsed date.
 */
package com.valmevik.wristband;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.valmevik.ble.BleNamesResolver;
import com.valmevik.ble.BleWrapper;
import com.valmevik.ble.BleWrapperUiCallbacks;
import com.valmevik.camera.CameraActivity;
import com.valmevik.camera.CameraInterface;
import com.valmevik.dbhelper.DBHelper;
import com.valmevik.unit.CellAdapter;
import com.valmevik.unit.ChartService;
import com.valmevik.unit.CustomRectView;
import com.valmevik.unit.MsgService;
import com.valmevik.unit.PhoneService;
import com.valmevik.unit.SleepDataModel;
import com.valmevik.unit.StepDataModel;
import com.valmevik.unit.Unit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.achartengine.GraphicalView;

/**
 * Several fields are public static (context, display metrics, preferences, BLE wrapper, write
 * characteristic, rxBuf, connection and camera flags), so they belong to the class rather than to
 * one instance and keep the values written by the most recent instance.
 */
public class MainActivity extends Activity {

	/**
	 * Set to this activity in onCreate and returned by getmContext; the MediaPlayer and the edit
	 * dialogs use it as their context.
	 */
	public static Context mContext;
	/**
	 * Guards onWindowFocusChanged so the first tab is built only on the first focus change, not on
	 * every later one.
	 */
	private boolean started = false;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast, because the current time minus 0 is far above 2000 ms.
	 */
	private long exitTime = 0;

	private static final String TAG = "BlueDebuge";
	
	/**
	 * Request code for the system Bluetooth enable screen; onActivityResult matches it to react
	 * when the user declines.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Request code matched in onRequestPermissionsResult; its value 0 is separate from the message
	 * codes below, which are only used with mHandler.
	 */
	private static final int REQUEST_FINE_LOCATION = 0;

	/**
	 * Message codes posted to mHandler; each is handled by exactly one branch of mHandlerMessage,
	 * so a new code needs a new branch there.
	 */
	private static final int CONNECTED = 2;
	private static final int DISCONNECTED = 3;
	private static final int UPDATE_UI = 4;
	private static final int UPDATE_HEART = 5;
	private static final int UPDATE_STEP_GRAPHICALVIEW = 6;
	private static final int UPDATE_SLEEP_GRAPHICALVIEW = 7;
	private static final int UPDATE_SLEEP_VIEW = 8;
	private static final int UPDATE_STEP_VIEW = 9;

	/**
	 * Filled from the default display in onCreate; public static so other classes can read the
	 * screen size.
	 */
	public static DisplayMetrics metrics = null;

	/**
	 * Created as the last step of onCreate; the BLE callbacks post to it, and it forwards each
	 * message to mHandlerMessage.
	 */
	private MyHandler mHandler;
	private DBHelper dbHelper;
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

	/**
	 * Collects one "name|address" string per device reported by scanning; handleFoundDevice adds
	 * an entry only when the exact string is not yet present.
	 */
	public List<String> listDevices = null;
	/**
	 * This is the shared receive buffer for one frame, read by the parsing code. It holds only the
	 * most recent frame, so the handler is given its own copy of a sleep record.
	 */
	public static int[] rxBuf = new int[64];
	/**
	 * Set true by showBluetoothDeviceConnected and false on disconnect and in onDestroy; onResume
	 * and the connect button start a scan only while it is false.
	 */
	public static boolean uDeviceConnectedFlag = false;

	/**
	 * Private preference file "wristband" shared by all tabs: profile strings (weight with a "kg"
	 * suffix, stepdistance with a "cm" suffix), totalstep, pressure and heart values, the cell
	 * switches, and the alarm and move settings.
	 */
	public static SharedPreferences preferences;

	/**
	 * Static so the static sendDataToMCU and synchroTimerFunc can write to the band without an
	 * instance.
	 */
	public static BleWrapper mBleWrapper = null;
	/**
	 * Found by configureLBService; while it is null, sendDataToMCU builds its bytes but writes
	 * nothing.
	 */
	public static BluetoothGattCharacteristic mWriteCharacteristic = null;
	BluetoothGattCharacteristic mReadCharacteristic = null;

	/**
	 * Steps per hour of the day, index 0 to 23; filled from the hourly frame and read by the
	 * handler and updateView.
	 */
	private int[] mHourSteps;
	/**
	 * Set from the header of an hourly frame, then replaced by the sum of the hourly values in
	 * updateView; initStepView restores it from the "totalstep" preference.
	 */
	private int totalSteps = 0;
	/**
	 * Rounded calorie value computed by countCalorie from totalSteps and the profile; shown in
	 * stepCaloriesValue and written into every step table row.
	 */
	private int backCal = 0;

	/**
	 * Year, month and day bytes of the last hourly frame, as the band sent them; they name the
	 * step table the handler writes.
	 */
	private int receiveYear;
	private int receiveMonth;
	private int receiveDay;

	/**
	 * Becomes true once the camera screen has been started from here, so a later 0x10 frame takes
	 * a picture through CameraInterface instead of opening another camera screen.
	 */
	public static boolean g_camera = false;
	public static boolean g_camera2 = false;

	/**
	 * At most one player is kept: the 0x12 branch stops and releases the old one before creating a
	 * new one, and onDestroy releases the last.
	 */
	private MediaPlayer mPlayer = null;

	/**
	 * Broadcast receivers registered in onCreate and unregistered in onDestroy.
	 */
	private MsgService msgService;
	private PhoneService phoneService;

	RelativeLayout backStepView;
	RelativeLayout backSleepView;

	RelativeLayout backHistoryView;
	ImageButton saveButton;
	Button shareButton;

	RelativeLayout scrollBackRL;
	
	CellAdapter mCellAdapter;
	ListView mListView;

	TextView pressure;
	TextView heart;

	private ImageButton setButton1;
	private ImageButton setButton4;
	private ImageButton setButton5;

	private TextView setTextView42;
	private TextView setTextView52;

	View line1, line2;

	View lineView0, lineView1, lineView2, lineView3, lineView4, lineView5,
			lineView6;

	RelativeLayout generally;

	ImageView caloriesImage;
	ImageView pressureImage;
	ImageView heartImage;
	ImageView targetImage;

	TextView stepTimeValue;
	TextView stepCaloriesValue;

	ImageView disPic, heightPic, weightPic, genderPic, namePic, targetPic;
	TextView nameLb, weightLb, heightLb, disLb, genderLb, targetLb;
	Button nameBtn, heightBtn, weightBtn, disBtn, targetBtn;
	ImageButton male, female;
	ImageView picView;
	TextView sleepDateLabel;
	TextView stepDateLabel;
	TextView topTitleTextView;

	/**
	 * Reassembly state for the multi-packet hourly frame: hourFlag is true between the first and
	 * the last packet, hourPackNumber counts packets after the first, hourIndex is the next write
	 * position in rxBuf, and hourLength is byte 2 of the first packet, which bounds the hour
	 * parse.
	 */
	private static boolean hourFlag = false;
	private static int hourPackNumber = 0;
	private static int hourIndex = 0;
	private static int hourLength = 0;
	GraphicalView graphicalView;
	LinearLayout barLinearLayout;

	ChartService mChartService;

	HorizontalScrollView customBarScrollView;
	LinearLayout customBarLL;
	RelativeLayout customBarRL;

	/**
	 * askSleepFlag throttles requestMcuSleepState: a request goes out only while it is below 2 and
	 * each send raises it, so setting it to 1 allows exactly one more request; askCount is the
	 * number of records buffered in receiveSleepBuf.
	 */
	private static int askSleepFlag = 0;
	private static int askCount = 0;

	/**
	 * Holds sleep records decoded from 0x21 frames until a 0x23 frame asks the handler to store
	 * and draw them; records beyond 142 are dropped.
	 */
	private static SleepDataModel[] receiveSleepBuf = new SleepDataModel[142];

	/**
	 * Panel width and heights computed in initStepView; updateView and updateSleepView reuse them
	 * to size the chart and bars, so they are zero until the step tab has been built.
	 */
	int width;
	int heightDetail;
	int heightDetailRow;

	/**
	 * Date shown by the step panel; fixMonthIndex and fixDayEnd hold the current month and today
	 * and are the upper bounds for the right arrow, and dayEnd is the last day of the browsed
	 * month.
	 */
	int fixMonthIndex;
	int yearIndex;
	int monthIndex;
	int dayIndex;
	int dayEnd;

	int fixDayEnd;

	/**
	 * The same date fields for the sleep panel, moved separately by the sleep arrows.
	 */
	int fixMonthIndex1;
	int yearIndex1;
	int monthIndex1;
	int dayIndex1;
	int dayEnd1;
	int fixDayEnd1;
	
	/**
	 * Tab bar: each tab has an image button, a text button and a label, and the two buttons share
	 * the tab's tag so either one opens it.
	 */
	private ImageButton imageButton1;
	private ImageButton imageButton2;
	private ImageButton imageButton3;
	private ImageButton imageButton4;
	private ImageButton imageButton5;

	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;

	private TextView tabText1;
	private TextView tabText2;
	private TextView tabText3;
	private TextView tabText4;
	private TextView tabText5;

	/**
	 * Returns the instance stored in onCreate, which static code and dialogs use as their context.
	 */
	public static Context getmContext() {
		return mContext;
	}

	/**
	 * Order matters here: preferences and the database come first, then the tab bar, the broadcast
	 * receivers and the BLE wrapper with its callbacks, and the handler last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mContext = this;

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		preferences = getApplicationContext().getSharedPreferences("wristband",
				Activity.MODE_PRIVATE);
		dbHelper = DBHelper.getInstance(MainActivity.this);
		listDevices = new ArrayList<String>();
		// One slot per hour; stays all zero until an hourly frame or a 0x22 reply fills it.
		mHourSteps = new int[24];
		// using for button
		imageButton1 = (ImageButton)findViewById(R.id.imageButton1);
		// The tag strings "1" to "5" are what tabbarOnClickListener compares to decide which tab
		// to build.
		imageButton1.setTag("1");
		// Tab 1 starts highlighted, but its content is built later in onWindowFocusChanged, once
		// generally has a size.
		imageButton1.setSelected(true);
		imageButton1.setOnClickListener(tabbarOnClickListener);
		button1 = (Button)findViewById(R.id.button1);
		button1.setTag("1");
		button1.setOnClickListener(tabbarOnClickListener);
		tabText1 = (TextView)findViewById(R.id.tbtext1);
		tabText1.setTextColor(getResources().getColor(R.color.custOrange));

		imageButton2 = (ImageButton)findViewById(R.id.imageButton2);
		imageButton2.setTag("2");
		imageButton2.setOnClickListener(tabbarOnClickListener);
		button2 = (Button)findViewById(R.id.button2);
		button2.setTag("2");
		button2.setOnClickListener(tabbarOnClickListener);
		tabText2 = (TextView)findViewById(R.id.tbtext2);
		tabText2.setTextColor(Color.rgb(0xbb, 0xbd, 0xbf));

		imageButton3 = (ImageButton)findViewById(R.id.imageButton3);
		imageButton3.setTag("3");
		imageButton3.setOnClickListener(tabbarOnClickListener);
		button3 = (Button)findViewById(R.id.button3);
		button3.setTag("3");
		button3.setOnClickListener(tabbarOnClickListener);
		tabText3 = (TextView)findViewById(R.id.tbtext3);
		tabText3.setTextColor(Color.rgb(0xbb, 0xbd, 0xbf));

		imageButton4 = (ImageButton)findViewById(R.id.imageButton4);
		imageButton4.setTag("4");
		imageButton4.setOnClickListener(tabbarOnClickListener);
		button4 = (Button)findViewById(R.id.button4);
		button4.setTag("4");
		button4.setOnClickListener(tabbarOnClickListener);
		tabText4 = (TextView)findViewById(R.id.tbtext4);
		tabText4.setTextColor(Color.rgb(0xbb, 0xbd, 0xbf));

		imageButton5 = (ImageButton)findViewById(R.id.imageButton5);
		imageButton5.setTag("5");
		imageButton5.setOnClickListener(tabbarOnClickListener);
		button5 = (Button)findViewById(R.id.button5);
		button5.setTag("5");
		button5.setOnClickListener(tabbarOnClickListener);
		tabText5 = (TextView)findViewById(R.id.tbtext5);
		tabText5.setTextColor(Color.rgb(0xbb, 0xbd, 0xbf));

		generally = (RelativeLayout)findViewById(R.id.generally);
		topTitleTextView = (TextView)findViewById(R.id.toptitle);
		
		msgService = new MsgService();
		IntentFilter msgFilter = new IntentFilter();
		// Registered at runtime with priority 1000, so these receivers only run while this
		// activity is alive between onCreate and onDestroy.
		msgFilter.addAction("android.intent.action.BOOT_COMPLETED");
		msgFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		msgFilter.addCategory("android.intent.category.LAUNCHER");
		msgFilter.setPriority(1000);
		registerReceiver(msgService, msgFilter);
		
		phoneService = new PhoneService();
		IntentFilter pfFilter = new IntentFilter();
		pfFilter.addAction("android.intent.action.PHONE_STATE");
		pfFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		pfFilter.addCategory("android.intent.category.LAUNCHER");
		pfFilter.setPriority(1000);
		registerReceiver(phoneService, pfFilter);

		// Callbacks from BleWrapper: services, new values, scan results and link changes are
		// routed into this activity, with UI work passed on through mHandler.
		mBleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks() {

			@Override
			public void uiAvailableServices(BluetoothGatt gatt,
					BluetoothDevice device, List<BluetoothGattService> services) {
				// Finds the read and write characteristics and turns on notifications, which is
				// what makes band frames arrive below.
				configureLBService(gatt, device, services);
			}

			@Override
			public void uiCharacteristicWriteSuccess(BluetoothGatt gatt,
					BluetoothGattCharacteristic c, int status) {

			}

			@Override
			public void uiNewValueForCharacteristic(BluetoothGatt gatt,
					BluetoothDevice device, BluetoothGattService service,
					BluetoothGattCharacteristic ch, String strValue,
					int intValue, byte[] rawValue, String timestamp) {

				// Continuation packets of an hourly frame are appended after the bytes already in
				// rxBuf, without clearing it, so the three packets form one contiguous frame.
				if (hourFlag) {
					// First continuation: the bytes are appended and the packet counter moves on,
					// and parsing waits for one more packet.
					if (hourPackNumber == 1) {
						for (int i = 0; i < rawValue.length
								&& hourIndex < rxBuf.length; i++) {
							rxBuf[hourIndex] = rawValue[i] & 0xff;
							hourIndex++;
						}
						hourPackNumber++;
					} else if (hourPackNumber == 2) {
						for (int i = 0; i < rawValue.length
								&& hourIndex < rxBuf.length; i++) {
							rxBuf[hourIndex] = rawValue[i] & 0xff;
							hourIndex++;
						}

						// Bytes 7 to 9 form a 24-bit big-endian total via hex text; for example
						// 0x00, 0x12, 0x34 become "001234", which parses to 4660.
						String strTotalStep = String.format("%02x%02x%02x",
								rxBuf[7], rxBuf[8], rxBuf[9]);
						totalSteps = Integer.parseInt(strTotalStep, 16);
						// Bytes 4 to 6 hold the frame's year, month and day, later used for the
						// step table name.
						receiveYear = rxBuf[4];
						receiveMonth = rxBuf[5];
						receiveDay = rxBuf[6];

						// every hour is two bytes, high byte first
						byte index = 0;
						// i runs from 10 up to hourLength, and every odd i closes a high and low
						// byte pair (i-1, i); with hourLength 57 the odd values 11 to 57 give 24
						// pairs, filling hours 0 to 23, and the other bounds stop the loop at the
						// end of rxBuf or mHourSteps.
						for (int i = 10; i < (hourLength - 9 + 10)
								&& i < rxBuf.length
								&& index < mHourSteps.length; i++) {
							if (i % 2 == 1) {
								// Two hex digits per byte, high byte first, so 0x01 and 0xf4
								// become "01f4", which is 500 steps.
								int step = Integer.parseInt(String.format(
										"%02x%02x", rxBuf[i - 1], rxBuf[i]), 16);
								mHourSteps[index] = step;

								System.out.println("收到的小时步数("
										+ hourLength + ")：mHourSteps->"
										+ index + "->" + mHourSteps[index]);

								index++;
							}

						}

						// No payload is attached: the handler reads mHourSteps and the receive
						// date fields directly.
						mHandler.obtainMessage(UPDATE_STEP_GRAPHICALVIEW)
								.sendToTarget();

						// Resetting the reassembly state makes the next notification be parsed as
						// a fresh frame.
						hourFlag = false;
						hourIndex = 0;
						hourLength = 0;
						hourPackNumber = 0;
					}
				} else {

					// Clearing first means a short frame leaves zeros, not bytes from an older
					// frame, in the positions it does not cover.
					for (int i = 0; i < rxBuf.length; i++) {
						rxBuf[i] = 0;
					}

					// Masking with 0xff turns Java's signed bytes into 0 to 255, so comparisons
					// with 0xaa and the command values work.
					for (int i = 0; i < rawValue.length && i < rxBuf.length; i++) {
						rxBuf[i] = rawValue[i] & 0xff;
					}

					// Only frames whose first byte is 0xaa are handled; byte 3 selects what the
					// frame carries.
					if (rxBuf[0] == 0xaa) {
						if (rxBuf[3] == 0x13) {
							// hour steps arrive in several packets
							hourFlag = true;
							hourIndex = 0;
							// Byte 2 of the first packet bounds the hour parse once the rest of
							// the frame has arrived.
							hourLength = rxBuf[2];
							// Copies up to the first 20 bytes to positions already holding them
							// and leaves hourIndex at the count copied, so the continuation
							// packets append right after.
							for (int i = 0; i < 20 && i < rawValue.length
									&& hourIndex < rxBuf.length; i++) {
								rxBuf[hourIndex] = rawValue[i] & 0xff;
								hourIndex++;
							}
							hourPackNumber = 1;
						} else {
							// Each command byte below triggers one action; unknown values fall to
							// the default and are ignored.
							switch (rxBuf[3]) {
							// First 0x10 opens CameraActivity and sets g_camera; while g_camera
							// stays true, each further 0x10 asks CameraInterface to take a
							// picture.
							case 0x10:

								if (g_camera) {
									CameraInterface.getInstance().doTakePicture();
								} else {
									g_camera = true;

									Intent intent = new Intent(
											MainActivity.this,
											CameraActivity.class);
									startActivity(intent);
								}

								break;

							// Any earlier player is stopped, reset and released first, so repeated
							// 0x12 frames never leave two sounds playing; failures are printed,
							// not thrown.
							case 0x12:
								try {
									if (mPlayer != null) {
										if (mPlayer.isPlaying()) {
											mPlayer.stop();
										}

										mPlayer.reset();
										mPlayer.release();
										mPlayer = null;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Plays the warning sound from the raw resources; an exception
								// from creating or starting it is caught and printed.
								try {
									mPlayer = MediaPlayer.create(
											MainActivity.getmContext(),
											R.raw.warning);
									mPlayer.start();
								} catch (Exception e) {
									e.printStackTrace();
								}

								break;

							// The band's 0x17 frame is answered with the phone's current time.
							case 0x17:
								synchroTimerFunc();
								break;

							// 0x21 frames each carry one sleep record, buffered by the handler
							// until a 0x23 frame arrives.
							case 0x21:
								// The handler runs later, after further frames may have replaced
								// rxBuf, so it is given a copy of this 0x21 record.
								mHandler.obtainMessage(UPDATE_SLEEP_GRAPHICALVIEW,
										rxBuf.clone()).sendToTarget();
								break;

							// 0x22 and 0x23 carry no data used here; they only post their handler
							// codes.
							case 0x22:
								mHandler.obtainMessage(UPDATE_STEP_VIEW)
										.sendToTarget();
								break;

							case 0x23:
								mHandler.obtainMessage(UPDATE_SLEEP_VIEW)
										.sendToTarget();

								break;

							default:
								break;
							}
						}
					}
				}
			}

			@Override
			public void uiNewRssiAvailable(BluetoothGatt gatt,
					BluetoothDevice device, int rssi) {

			}

			@Override
			public void uiDeviceFound(BluetoothDevice device, int rssi,
					byte[] scanRecord) {

				// Every scan result is recorded, and the device with the matching name is linked.
				handleFoundDevice(device, rssi, scanRecord);
			}

			@Override
			public void uiDeviceDisconnected(BluetoothGatt gatt,
					BluetoothDevice device) {
				// Link changes are posted to the handler so the toasts and button images change
				// from the handler's thread.
				mHandler.obtainMessage(DISCONNECTED).sendToTarget();
			}

			@Override
			public void uiDeviceConnected(BluetoothGatt gatt,
					BluetoothDevice device) {

				mHandler.obtainMessage(CONNECTED).sendToTarget();
			}

		});

		// Missing BLE hardware only shows a toast; the rest of onCreate still runs.
		if (!mBleWrapper.checkBleHardwareAvailable()) {
			bleMissing();
		}

		// The handler is created here, after the wrapper whose callbacks post to it.
		mHandler = new MyHandler(this);
	}

	/**
	 * Tabs 1, 2, 3 and 5 each reset all tab highlights, highlight their own, empty generally and
	 * rebuild it; tab 4 opens the camera screen and leaves the current tab and its content as they
	 * are.
	 */
	private View.OnClickListener tabbarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			if(tag.equals("1")){
				topTitleTextView.setText(getString(R.string.info_title));
				clearAllTabButtonSlected();
				imageButton1.setSelected(true);
				tabText1.setTextColor(getResources().getColor(R.color.custOrange));
				generally.removeAllViews();
				
				initPersonInfoView();
			}else if(tag.equals("2")){
				topTitleTextView.setText(getString(R.string.step_title));
				clearAllTabButtonSlected();
				imageButton2.setSelected(true);
				tabText2.setTextColor(getResources().getColor(R.color.custOrange));
				generally.removeAllViews();
				
				initStepView();
			}else if(tag.equals("3")){
				topTitleTextView.setText(getString(R.string.noti_title));
				clearAllTabButtonSlected();
				imageButton3.setSelected(true);
				tabText3.setTextColor(getResources().getColor(R.color.custOrange));
				generally.removeAllViews();
				
				initInfomationView();
			}else if(tag.equals("4")){
				// Setting g_camera before the camera opens makes a 0x10 frame from the band take a
				// picture instead of opening a second camera screen.
				g_camera = true;

				Intent intent = new Intent(MainActivity.this, CameraActivity.class);
				startActivity(intent);
			}else if(tag.equals("5")){
				topTitleTextView.setText(getString(R.string.set_title));
				clearAllTabButtonSlected();
				imageButton5.setSelected(true);
				tabText5.setTextColor(getResources().getColor(R.color.custOrange));
				generally.removeAllViews();	
				
				initSettingsView();
			}
		}
	};
	
	// calorie
	private void countCalorie() {
		String sweight;
		String sdistance;

		// Weight is saved with a "kg" suffix, and tokenizing on 'k' keeps the digits before it; an
		// empty preference yields no token, so the 58 default applies.
		sweight = preferences.getString("weight", "");

		StringTokenizer token1 = new StringTokenizer(sweight, "k");
		sweight = null;
		if (token1.hasMoreTokens()) {
			sweight = token1.nextToken();
		}

		// Step length is saved with a "cm" suffix, which tokenizing on 'c' strips; missing values
		// fall back to 60.
		sdistance = preferences.getString("stepdistance", "");
		StringTokenizer token2 = new StringTokenizer(sdistance, "c");
		sdistance = null;
		if (token2.hasMoreTokens()) {
			sdistance = token2.nextToken();
		}

		if (sweight == null)
			sweight = "58";
		if (sdistance == null)
			sdistance = "60";

		int weight = Integer.valueOf(sweight);
		int sdis = Integer.valueOf(sdistance);

		// Values below 58 kg and 60 cm are raised to those floors, so a small stored value never
		// lowers the estimate under them.
		if (weight < 58) {
			weight = 58;
		}

		if (sdis < 60) {
			sdis = 60;
		}

		// Dividing centimetres by 100000 gives kilometres per step; 75 cm becomes 0.00075 km.
		float distance = sdis / 100000f;
		// Example: 10000 steps, 70 kg and 75 cm give 70 × 7.5 × 1.036 = 543.9.
		float calf = weight * (totalSteps * distance) * 1.036f;
		// Rounds half up through the tenths digit: 543.9 becomes 5439 tenths, the last digit 9 is
		// 5 or more, so backCal is 544.
		int tmp1 = (int) (calf * 10);
		int tmp2 = tmp1 % 10;
		backCal = 0;

		if (tmp2 < 5) {
			backCal = tmp1 / 10;
		} else {
			backCal = tmp1 / 10 + 1;
		}
	}

	/**
	 * Runs each posted message on the handler's thread and dispatches on msg.what; every branch
	 * that draws relies on views built by initStepView or guards them with null checks.
	 */
	public void mHandlerMessage(Message msg) {

		if (msg.what == UPDATE_STEP_GRAPHICALVIEW) {
			// The header total from the frame is saved before updateView replaces totalSteps with
			// the hourly sum.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("totalstep", totalSteps);
			editor.commit();

			countCalorie();

			if (stepTimeValue != null) {
				stepTimeValue.setText(String.format("%d", totalSteps));
			}

			if (stepCaloriesValue != null) {
				stepCaloriesValue.setText(String.format("%d", backCal));
			}

			// There is one table per day, named "step" followed by the year byte and the two-digit
			// month and day, so that January 12 and November 2 keep apart. updateView looks tables
			// up with yearIndex % 100, so the year byte from the device must use the same two-digit
			// form to be found again. Each row is keyed by
			// hour 0 to 23 and updated in place if present. The whole-day calorie value is written
			// into every row.
			for (int i = 0; i < 24; i++) {
				// The loop rebuilds the same table name and issues the create-if-not-exists
				// statement for every hour, so the table exists before each lookup.
				String tableName = String.format("step%d%02d%02d",
						this.receiveYear, this.receiveMonth, this.receiveDay);
				String CREATE_TABLE_STEP = "create table if not exists "
						+ tableName + "(myid integer primary key,"
						+ "step integer," + "distance integer,"
						+ "cal integer)";
				dbHelper.userCreateTable(CREATE_TABLE_STEP);

				ContentValues cv = new ContentValues();
				cv.put("myid", i);
				cv.put("step", mHourSteps[i]);
				cv.put("distance", 0);
				cv.put("cal", backCal);

				int count = dbHelper.getStepTableRecordWhetherIsExists(
						tableName, String.valueOf(i));
				if (count > 0) {
					dbHelper.modifyStepTableByIndex(tableName, cv, i);
				} else {
					dbHelper.insertStepTable(tableName, cv);
				}
			}

			// Redraws from mHourSteps; this also recomputes totalSteps and backCal from the hourly
			// values, so the screen shows the hourly sum while the preference keeps the header
			// total.
			updateView(true);
			// 对比当前所在睡眠页面，是否需要更新，若需要，则更新完毕后显示
			askSleepFlag = 1;
			askCount = 0;
			// Sleep data is asked for only when both panels show the same month and day; the year
			// is not compared.
			if (monthIndex == monthIndex1 && dayIndex == dayIndex1) {
				requestMcuSleepState();
			}

		} else if (msg.what == UPDATE_SLEEP_GRAPHICALVIEW) {
			// The payload is the copy made in the callback, so later frames cannot change it.
			int[] record = (int[]) msg.obj;
			// Sleep length is big-endian in bytes 10 and 11; 0x01 and 0x2c become "012c", which is
			// 300.
			int sleepLength = Integer.parseInt(
					String.format("%02x%02x", record[10], record[11]), 16);

			// The start time is built by joining the hour and the two-digit minute as decimal text.
			// For example 23 and 5 become "2305", which updateSleepView splits as 2305 / 100 = 23
			// hours and 2305 % 100 = 5 minutes. This value is also the primary key of the sleep table.
			String userID = String.format("%d%02d", record[7], record[8]);

			SleepDataModel m = new SleepDataModel();
			m.setUserid(Integer.valueOf(userID));
			m.setSleepstate(record[9]);
			m.setSleeplength(sleepLength);
			m.setYear(record[4]);
			m.setMonth(record[5]);
			m.setDay(record[6]);

			// Once 142 records are buffered, further records are ignored until askCount is reset.
			if (askCount < receiveSleepBuf.length) {
				receiveSleepBuf[askCount] = m;
				askCount++;
			}
		} else if (msg.what == UPDATE_STEP_VIEW) {
			// 需要对本日数据进行初始化为0处理
			for (int i = 0; i < 24; i++) {
				mHourSteps[i] = 0;
			}
			updateView(true);
			requestMcuSleepState();
		} else if (msg.what == UPDATE_SLEEP_VIEW) {
			System.out.println("收到MCU所有睡眠数据指令，调用显示updateSleepView()");
			// Sized to the whole buffer so every matching record fits; index counts the ones kept.
			SleepDataModel[] currentSleepArray = new SleepDataModel[receiveSleepBuf.length];
			int index = 0;
			for (int i = 0; i < askCount; i++) {
				SleepDataModel m = receiveSleepBuf[i];

				// Only records for the sleep panel's month and day are drawn, matched without the
				// year, but every record is stored in its own day table below.
				if (monthIndex1 == m.getMonth() && dayIndex1 == m.getDay()) {
					currentSleepArray[index] = m;
					index++;
				}

				// Sleep tables are per day, named "table" plus the year and the two-digit month and
				// day, keyed by the hhmm start. A record with the same start time overwrites the
				// stored one.
				String strTableName = String.format("table%d%02d%02d", m.getYear(),
						m.getMonth(), m.getDay());

				// 创建用户表
				String CREATE_TABLE_SLEEP = "create table if not exists "
						+ strTableName + "(userid integer primary key,"
						+ "sleepstate integer," + "sleeplength integer)";
				dbHelper.userCreateTable(CREATE_TABLE_SLEEP);

				// 准备要添加的数据
				ContentValues cv = new ContentValues();
				cv.put("userid", m.getUserid());
				cv.put("sleepstate", m.getSleepstate());
				cv.put("sleeplength", m.getSleeplength());
				System.out.println("-> userid = " + m.getUserid()
						+ ",sleepstate = " + m.getSleepstate()
						+ ",sleeplength = " + m.getSleeplength());

				// 判断数据是否存在，若存在，则修改，若不存在，则新建
				int count = dbHelper.getUserTableRecordWhetherIs(strTableName,
						String.valueOf(m.getUserid()));
				if (count > 0) {
					System.out.println("修改数据");
					dbHelper.modifyUserTableByIndex(strTableName, cv,
							m.getUserid());
				} else {
					System.out.println("新增数据");
					dbHelper.insertUserTable(strTableName, cv);
				}
			}

			// Draws the records kept for the browsed day; passing a non-null array makes
			// updateSleepView skip the table lookup.
			this.updateSleepView(currentSleepArray, index);
		} else if (msg.what == UPDATE_UI) {
			// Expects a String[] with at least three entries: index 0 is shown as steps and index
			// 2 as calories.
			String[] s = (String[]) msg.obj;

			if (stepTimeValue != null) {
				stepTimeValue.setText(s[0]);
			}
			if (stepCaloriesValue != null) {
				stepCaloriesValue.setText(s[2]);
			}
		} else if (msg.what == UPDATE_HEART) {
			// Expects a String[] of three entries: high and low pressure joined by "/", then the
			// heart rate.
			String[] s = (String[]) msg.obj;

			if (pressure != null) {
				pressure.setText(s[0] + "/" + s[1]);
			}
			if (heart != null) {
				heart.setText(s[2]);
			}

		} else if (msg.what == CONNECTED) {
			showBluetoothDeviceConnected();
		} else if (msg.what == DISCONNECTED) {
			showBluetoothDeviceDisConnected();
		}
	}

	/**
	 * Runs on every return to the screen: makes sure Bluetooth is on, checks permissions and
	 * location, rescans if no band is linked, and refreshes the notification switches and step
	 * data.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Asks the system to enable Bluetooth; if the user declines, onActivityResult closes the
		// app.
		if (!mBleWrapper.isBtEnabled()) {
			final Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {

			// From API 23 each missing permission only produces a toast; no permission is
			// requested here.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Unit.myToast(this, getString(R.string.chk_location));
				}
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					Unit.myToast(this, getString(R.string.chk_camera));
				}
				if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {	
					Unit.myToast(this, getString(R.string.chk_sms));
				}

				LocationManager locationManager = (LocationManager) MainActivity
						.getmContext().getSystemService(
								Context.LOCATION_SERVICE);
				// With the GPS provider off, the location settings screen opens, and this repeats
				// on each resume until it is on.
				boolean ok = locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (!ok) {
					Intent intent = new Intent(
							Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			}

			// The wrapper is initialized on every resume, and scanning starts only while no band
			// is linked.
			mBleWrapper.initialize();
			if (uDeviceConnectedFlag == false)
				mBleWrapper.startScanning();
		}
		
		//判断通知权限
		if (mCellAdapter != null) {
			boolean flag = isNotificationEnabled();
			if(!flag){
				SharedPreferences.Editor editor = preferences.edit();
				for(int i = 1; i < 6; i++){
					editor.putInt("cell" + i, 0);
					this.mCellAdapter.modifyItemById(i, 0);
				}
				editor.commit();
			}
			
			this.mCellAdapter.setSwitchFlag(flag);
			this.mCellAdapter.modifyItemById(0, flag ? 1 : 0);
			this.mCellAdapter.notifyDataSetChanged();
		}

		// stepTimeValue is set only once the step tab has been built, so the hourly request is
		// sent only then.
		if (stepTimeValue != null) {
			requestMcuSteps();
		}
	}

	/**
	 * Scanning stops while the activity is hidden; onResume starts it again if needed.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (mBleWrapper != null) {
			mBleWrapper.stopScanning();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the player so its resources go with the activity.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}

			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}

		unregisterReceiver(msgService);
		unregisterReceiver(phoneService);

		// The link is closed, so that a new instance scans for the band and links it again.
		mBleWrapper.close();
		uDeviceConnectedFlag = false;
	}

	/**
	 * Static with a WeakReference so a queued message does not keep a destroyed activity alive;
	 * once it is collected, messages are dropped. Built without a Looper argument, it uses the
	 * looper of the thread that created it, which is onCreate's thread.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			this.mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivity.get();
			if (activity != null) {
				((MainActivity) activity).mHandlerMessage(msg);
			}
		}
	}

	/**
	 * Walks the wrapper's cached services (the services argument is not read) and picks
	 * characteristics by their resolved name; if several match, the last one wins. Notifications
	 * are enabled only when both are found, which is what makes frames reach
	 * uiNewValueForCharacteristic.
	 */
	private void configureLBService(BluetoothGatt gatt,
			final BluetoothDevice device, List<BluetoothGattService> services) {
		Log.d(TAG, "configureLBService");

		mWriteCharacteristic = null;
		mReadCharacteristic = null;

		for (BluetoothGattService s : mBleWrapper.getCachedServices()) {
			for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
				String uuid = BleNamesResolver.resolveCharacteristicName(c
						.getUuid().toString());

				if (uuid.equals("Nordic Write Characteristic")) {
					Log.d(TAG, "Nordic Write Characteristic");
					mWriteCharacteristic = c;
				}

				if (uuid.equals("Nordic Read Characteristic")) {
					Log.d(TAG, "Nordic Read Characteristic");
					mReadCharacteristic = c;
				}
			}
		}

		if (mWriteCharacteristic != null && mReadCharacteristic != null) {
			mBleWrapper.setNotificationForCharacteristic(mReadCharacteristic,
					true);
		}
	}

	private void handleFoundDevice(final BluetoothDevice device, int rssi,
			byte[] scanRecord) {

		// An unnamed device gives "null|address" through string concatenation; the indexOf check
		// keeps each string once.
		String str = device.getName() + "|" + device.getAddress();
		if (listDevices.indexOf(str) == -1) {
			listDevices.add(str);
		}

		// Only the exact advertised name is linked; scanning stops before the connect, and both
		// run on the UI thread.
		if (device.getName() != null && device.getName().equals("ZHKWB")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mBleWrapper.stopScanning();
					mBleWrapper.connect(device.getAddress());
				}
			});
		}
	}

	private void bleMissing() {
		Unit.myToast(this, "BLE Hardware is required but not available!");
	}

	/**
	 * Writes an int frame to the band: under 20 values it goes as one write, longer frames go in
	 * 20-byte pieces with a pause before each.
	 */
	public static void sendDataToMCU(int[] data) {
		int length = data.length;

		if (length < 20) {
			byte[] mbyte = new byte[length];

			// The compound |= narrows each int to its low 8 bits, so 0xaa is stored as the byte
			// -86 with the same bits.
			for (int i = 0; i < length; i++) {
				mbyte[i] = 0;
				mbyte[i] |= data[i];
			}

			if (mWriteCharacteristic != null) {
				mBleWrapper.writeDataToCharacteristic(mWriteCharacteristic,
						mbyte);
			}
		} else {
			// Example: 45 values give times = 2, so pieces of 20, 20 and 5 are written; exactly 20
			// values give one piece of 20 and a skipped empty tail, though that pass still sleeps.
			int times = length / 20;

			for (int time = 0; time <= times; time++) {
				try {
					// Sleeps on the calling thread before each piece; every frame built in this
					// class is at most 11 values, so none takes this path.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (time == times) {
					int lastLength = length - times * 20;

					if (lastLength > 0) {
						byte[] lastByte = new byte[lastLength];

						for (int i = 0; i < lastLength; i++) {
							lastByte[i] = 0;
							lastByte[i] |= data[times * 20 + i];
						}

						if (mWriteCharacteristic != null) {
							mBleWrapper.writeDataToCharacteristic(
									mWriteCharacteristic, lastByte);
						}
					}
				} else {
					byte[] mBytes = new byte[20];

					for (int i = 0; i < 20; i++) {
						mBytes[i] = 0;
						mBytes[i] |= data[time * 20 + i];
					}

					if (mWriteCharacteristic != null) {
						mBleWrapper.writeDataToCharacteristic(
								mWriteCharacteristic, mBytes);
					}
				}
			}
		}
	}

	/**
	 * Asks the band for the sleep records of the sleep panel's date, command 0x42 with a two-digit
	 * year, and sends only while the askSleepFlag throttle allows it.
	 */
	private void requestMcuSleepState() {
		if (askSleepFlag < 2) {
			askSleepFlag++;

			// 查询睡眠
			int[] sendBuf = { 0xaa, 0x00, 0x07, 0x42, yearIndex1 % 100,
					monthIndex1, dayIndex1, 0 };
			int tmp = 0;

			// Sums every byte between the 0xaa header and the checksum slot; the checksum (256 -
			// sum) & 0xff makes that sum plus the checksum a multiple of 256. In each frame built
			// here, byte 2 is the frame length minus one.
			for (int i = 1; i < sendBuf.length - 1; i++) {
				tmp += sendBuf[i];
			}

			sendBuf[sendBuf.length - 1] = (256 - tmp) & 0xff;

			sendDataToMCU(sendBuf);
		}
	}

	/**
	 * Asks the band for the hourly steps of the step panel's date, command 0x3a; unlike the sleep
	 * request it is not throttled.
	 */
	private void requestMcuSteps() {
		// 查询小时步数
		int[] sendBuf = { 0xaa, 0x00, 0x07, 0x3a, yearIndex % 100, monthIndex,
				dayIndex, 0 };
		int tmp = 0;

		for (int i = 1; i < sendBuf.length - 1; i++) {
			tmp += sendBuf[i];
		}

		sendBuf[sendBuf.length - 1] = (256 - tmp) & 0xff;

		sendDataToMCU(sendBuf);
	}

	/**
	 * Sends the phone's current time as command 0x38 with year % 100, month, day, hour, minute and
	 * second; Calendar months start at 0, hence the + 1. Static, so the 0x17 callback and the sync
	 * button can both use it.
	 */
	public static void synchroTimerFunc() {
		// 同步时间
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int[] sendBuf = { 0xaa, 0x00, 0x0a, 0x38, year % 100, month, day, hour,
				minute, second, 0 };
		int tmp = 0;

		for (int i = 1; i < sendBuf.length - 1; i++) {
			tmp += sendBuf[i];
		}

		sendBuf[sendBuf.length - 1] = (256 - tmp) & 0xff;

		sendDataToMCU(sendBuf);
	}

	/**
	 * Clears every tab's highlight and greys every label, so the caller then highlights just one.
	 */
	private void clearAllTabButtonSlected(){
		imageButton1.setSelected(false);
		imageButton2.setSelected(false);
		imageButton3.setSelected(false);
		imageButton4.setSelected(false);
		imageButton5.setSelected(false);
		
		tabText1.setTextColor(Color.rgb(0xbb, 0xbd, 0xbf));
		tabText2.setTextColor(Color.rgb(0xbb, 0xbd, 0xbf));
		tabText3.setTextColor(Color.rgb(0xbb, 0xbd, 0xbf));
		tabText4.setTextColor(Color.rgb(0xbb, 0xbd, 0xbf));
		tabText5.setTextColor(Color.rgb(0xbb, 0xbd, 0xbf));
	}
	
	/**
	 * Redraws the hourly step chart: with flag true from mHourSteps, otherwise from the table for
	 * the browsed date. It then recomputes totalSteps, backCal and both labels, and relies on
	 * barLinearLayout, width and heightDetailRow set by initStepView.
	 */
	private void updateView(boolean flag) {
		double[] stepDouble = new double[24];
		double[] dateDouble = new double[24];
		// The new array is all zeros, so the maximum starts at 0 and an empty day keeps it there.
		double maxNumber = stepDouble[0];

		if (flag) {
			for (int i = 0; i < 24; i++) {
				stepDouble[i] = mHourSteps[i];
				dateDouble[i] = i;
			}
		} else {
			// The year is taken % 100 to match the table names written from the band's year byte;
			// each row's myid is used as the hour index 0 to 23.
			String tableName = String.format("step%d%02d%02d", yearIndex % 100,
					monthIndex, dayIndex);
			StepDataModel[] models = dbHelper.fetchStepAllRecord(tableName);
			if (models != null && models.length > 0) {
				for (StepDataModel tmp : models) {
					int myid = tmp.getMyid();
					stepDouble[myid] = tmp.getStep();
					dateDouble[myid] = myid;
				}
			} else {
				// With no stored rows for the date, the band is asked for them and an empty chart
				// is shown; its reply later redraws through the UPDATE_STEP_GRAPHICALVIEW branch.
				this.requestMcuSteps();

				for (int i = 0; i < 24; i++) {
					stepDouble[i] = 0;
					dateDouble[i] = i;
				}
			}
		}

		// 求最大步数和总步数
		totalSteps = 0;
		// Adding a double into the int total narrows through the compound +=, which is exact for
		// whole step counts.
		for (double tmp : stepDouble) {
			totalSteps += tmp;

			if (maxNumber < tmp)
				maxNumber = tmp;
		}

		countCalorie();

		if (stepTimeValue != null) {
			stepTimeValue.setText(String.format("%d", totalSteps));
		}

		if (stepCaloriesValue != null) {
			stepCaloriesValue.setText(String.format("%d", backCal));
		}

		barLinearLayout.removeAllViews();
		// A new ChartService and chart view replace the old ones each time, and the previous view
		// is removed from the layout above.
		mChartService = new ChartService(MainActivity.this, 23, (int) maxNumber);
		mChartService.setXYMultipleSeriesDataset("");
		mChartService.setXYMultipleSeriesRenderer(24, 1000, "", "", "", -1, -1,
				-1, -1);
		graphicalView = mChartService.getmGraphicalView();
		mChartService.updateChart(dateDouble, stepDouble);

		// The chart fills the panel below its title bar: 20 pixels narrower than width and 12
		// detail rows tall.
		barLinearLayout.addView(graphicalView, new LayoutParams(width - 20,
				heightDetailRow * 12));
		barLinearLayout.invalidate();
	}

	/**
	 * Draws one bar per sleep record on a time axis: with currents null it reads the sleep panel's
	 * table, otherwise it takes the first dayLength entries of currents. Positions use the hhmm
	 * start times measured from the earliest record.
	 */
	private void updateSleepView(SleepDataModel[] currents, int dayLength) {
		SleepDataModel[] models;

		if (currents == null) {
			String strTableName = String.format("table%d%02d%02d",
					yearIndex1 % 100, monthIndex1, dayIndex1);

			System.out.println("读取睡眠数据表名：" + strTableName);

			models = dbHelper.fetchSleepAllRecord(strTableName);
		} else {
			// currents is sized to the whole buffer, so only the first dayLength entries are real
			// records.
			models = new SleepDataModel[dayLength];

			for (int i = 0; i < dayLength; i++)
				models[i] = currents[i];
		}

		int[] timeStart, colorState, timeLength;

		// Starts above any hhmm value (the largest is 2359), so the first record always lowers it.
		int startUserID = 1000000;

		if (models != null) {
			System.out.println("表中数据记录个数：" + models.length);

			timeStart = new int[models.length];
			colorState = new int[models.length];
			timeLength = new int[models.length];

			int index = 0;

			for (SleepDataModel tmp : models) {
				System.out.println("查询睡眠记录ID = " + tmp.getUserid() + ",state = "
						+ tmp.getSleepstate() + ",length = "
						+ tmp.getSleeplength());

				timeStart[index] = tmp.getUserid();
				colorState[index] = tmp.getSleepstate();
				timeLength[index] = tmp.getSleeplength();

				if (startUserID > tmp.getUserid())
					startUserID = tmp.getUserid();

				index++;
			}
		} else {
			// A null lookup asks the band for the day once the throttle allows it; the placeholder
			// arrays are never drawn, because the drawing below needs models.
			this.requestMcuSleepState();

			timeStart = new int[1];
			timeStart[0] = 0;

			colorState = new int[1];
			colorState[0] = 0;

			timeLength = new int[1];
			timeLength[0] = 0;
		}

		CustomRectView v;
		TextView lb1;
		TextView lb2;

		int startX, barWidth;
		// Pixels per minute as an integer: a width of 1080 gives 980 / 660 = 1, and anything
		// narrower than 760 gives 0, which is raised to 1.
		int eachWidth = (width - 100) / 660;

		customBarRL.removeAllViews();

		if (models != null && models.length > 0) {
			// Rect(x,y,w,h)
			if (eachWidth <= 0) {
				eachWidth = 1;
			}

			float customTextSize = 7f;
			int customLableWidth = 60;

			int tmp[] = new int[models.length];

			// State 2 bars are taller than the rest; with heightDetailRow 40 and heightDetail 600,
			// state 2 gets 600 - 280 = 320 pixels and every other state 600 - 360 = 240.
			for (int j = 0; j < models.length; j++) {
				if (colorState[j] == 1) {
					tmp[j] = heightDetail - heightDetailRow * 9;
				} else if (colorState[j] == 2) {
					tmp[j] = heightDetail - heightDetailRow * 7;
				} else {
					tmp[j] = heightDetail - heightDetailRow * 9;
				}
			}

			// start times are hhmm, converted to minutes from the earliest one
			int startPosition = (startUserID / 100 * 60 + startUserID % 100)
					* eachWidth;

			for (int i = 0; i < models.length; i++) {
				// Width is minutes times eachWidth; a record at 2305 when the earliest is 2250
				// starts at 1385 - 1370 = 15 minutes, so startX is 15 × eachWidth.
				barWidth = eachWidth * timeLength[i];
				startX = (timeStart[i] / 100 * 60 + timeStart[i] % 100) * eachWidth
						- startPosition;

				v = new CustomRectView(this, colorState[i]);
				// All bars share a baseline 4.5 detail rows above the panel bottom: the top is the
				// baseline minus the bar height, so the bars stand on that line.
				Unit.setRLFrame(v, startX, heightDetail - heightDetailRow * 4.5f
						- tmp[i], barWidth, tmp[i]);

				System.out.println("查询历史睡眠显示：x=" + startX + ", y="
						+ String.format("%f", (heightDetail - heightDetailRow
						* 4.5f - tmp[i]))
						+ ",高度：" + tmp[i]);
				customBarRL.addView(v);

				lb1 = new TextView(this);
				// The start-time label is a 50-pixel strip ending at the baseline, at least 60
				// pixels wide so short bars still fit the text.
				lb1.setText(String.format("%02d:%02d", timeStart[i] / 100,
						timeStart[i] % 100));
				lb1.setTextSize(customTextSize);
				lb1.setTextColor(Color.WHITE);
				lb1.setBackgroundColor(Color.rgb(0xfa, 0x15, 0x0d));
				Unit.setRLFrame(
						lb1,
						startX,
						heightDetail - heightDetailRow * 4.5f - 50,
						(barWidth < customLableWidth ? customLableWidth
								: barWidth), 50);
				customBarRL.addView(lb1);

				lb2 = new TextView(this);
				// The length in minutes sits in a 45-pixel strip starting 50 pixels above the
				// bar's top, with text pushed to its bottom so it rests on the bar.
				lb2.setText(String.format("%d", timeLength[i]));
				lb2.setTextSize(customTextSize);
				lb2.setTextColor(Color.WHITE);
				lb2.setBackgroundColor(Color.alpha(0));
				lb2.setGravity(Gravity.BOTTOM);
				Unit.setRLFrame(
						lb2,
						startX,
						heightDetail - heightDetailRow * 4.5f - tmp[i] - 50,
						(barWidth < customLableWidth ? customLableWidth
								: barWidth), 45);
				customBarRL.addView(lb2);
			}

		}
	}

	/**
	 * Resets the throttle to allow one request, discards buffered sleep records and redraws the
	 * sleep panel from the table.
	 */
	private void browseRequestMcuSleep() {
		askSleepFlag = 1;
		askCount = 0;
		updateSleepView(null, 0);
	}

	/**
	 * Redraws the step chart from the table for the browsed date; updateView asks the band if none
	 * is stored.
	 */
	private void browseRequestMcuSteps() {
		updateView(false);
	}

	/**
	 * Builds the step tab: a summary block with steps, pressure, calories and heart, then an
	 * hourly step chart and a sleep bar panel, each with date arrows, and a share button, all
	 * inside a ScrollView because the content is taller than generally.
	 */
	private void initStepView() {
		width = generally.getWidth();
		int height = generally.getHeight();

		// The height is split in twelfths: seven for the summary and five for each detail panel; a
		// height of 1200 gives heightStep 700, heightRow 38, heightDetail 500 and heightDetailRow
		// 33.
		int height1 = height / 12;
		int heightStep = height1 * 7;
		int heightRow = heightStep / 18;
		heightDetail = height1 * 5;
		heightDetailRow = heightDetail / 15;

		// Centres the 17 summary rows in the block: (700 - 20 - 646) / 2 = 17 pixels for the
		// numbers above.
		int y = (int) ((heightStep - 20 - heightRow * 17.0) / 2.0);
		float txtFont = heightRow / 2.0f;

		ScrollView scrollView = new ScrollView(MainActivity.this);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rlp.setMargins(0, 0, 0, 0); // left, top, right, bottom
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setLayoutParams(rlp);

		scrollBackRL = new RelativeLayout(MainActivity.this);
		ViewGroup.LayoutParams rlp1 = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollBackRL.setLayoutParams(rlp1);

		backStepView = new RelativeLayout(MainActivity.this);
		Unit.setRLFrame(backStepView, 0, 0, width, heightStep);

		// Target区域
		targetImage = new ImageView(MainActivity.this);
		// Each icon is 6.5 rows tall and 1.6 times narrower than tall, centred in the left half;
		// the right-hand icons add width / 2.
		Unit.setRLFrame(
				targetImage,
				(int) ((width / 2 - heightRow * 6.5 / 1.6) / 2.0),
				y,
				(int) (heightRow * 6.5 / 1.6),
				(int) (heightRow * 6.5));
		targetImage.setImageResource(R.drawable.stepimg);
		backStepView.addView(targetImage);

		pressureImage = new ImageView(MainActivity.this);
		Unit.setRLFrame(
				pressureImage,
				(int) ((width / 2 - heightRow * 6.5 / 1.6) / 2.0 + width / 2),
				y,
				(int) (heightRow * 6.5 / 1.6),
				(int) (heightRow * 6.5));
		pressureImage.setImageResource(R.drawable.pressureimg);
		backStepView.addView(pressureImage);

		// Calories区域
		caloriesImage = new ImageView(MainActivity.this);
		Unit.setRLFrame(
				caloriesImage,
				(int) ((width / 2 - heightRow * 6.5 / 1.6) / 2.0),
				(int) (heightRow * 8.5 + y),
				(int) (heightRow * 6.5 / 1.6),
				(int) (heightRow * 6.5));
		caloriesImage.setImageResource(R.drawable.caloriesimg);
		backStepView.addView(caloriesImage);

		heartImage = new ImageView(MainActivity.this);
		Unit.setRLFrame(
				heartImage,
				(int) ((width / 2 - heightRow * 6.5 / 1.6) / 2.0 + width / 2),
				(int) (heightRow * 8.5 + y),
				(int) (heightRow * 6.5 / 1.5),
				(int) (heightRow * 6.5));
		heartImage.setImageResource(R.drawable.heartimg);
		backStepView.addView(heartImage);

		line1 = new View(MainActivity.this);
		Unit.setRLFrame(line1, (width / 2), 20, 1, heightStep - 60);
		line1.setBackgroundColor(Color.argb(0x80, 0x4f, 0x5f, 0x6f));
		backStepView.addView(line1);

		// Shows the last saved total until the band replies.
		totalSteps = preferences.getInt("totalstep", 0);

		stepTimeValue = new TextView(MainActivity.this);
		stepTimeValue.setText(String.valueOf(totalSteps));
		stepTimeValue.setGravity(Gravity.CENTER);
		stepTimeValue.setTextColor(Color.rgb(0xf6, 0x93, 0x1e));
		stepTimeValue.setTextSize(txtFont);
		Unit.setRLFrame(stepTimeValue, 0, (int) (heightRow * 6.5 + y),
				width / 2, heightRow * 2);
		backStepView.addView(stepTimeValue);

		String hp = preferences.getString("highpressure", "0") + "/"
				+ preferences.getString("lowpressure", "0");

		pressure = new TextView(MainActivity.this);
		pressure.setText(hp);
		pressure.setGravity(Gravity.CENTER);
		pressure.setTextColor(Color.rgb(0xf6, 0x93, 0x1e));
		pressure.setTextSize(txtFont);
		Unit.setRLFrame(pressure, width / 2, (int) (heightRow * 6.5 + y),
				width / 2, heightRow * 2);
		backStepView.addView(pressure);

		stepCaloriesValue = new TextView(MainActivity.this);
		stepCaloriesValue.setText(String.valueOf(backCal));
		stepCaloriesValue.setTextColor(Color.rgb(0xf6, 0x93, 0x1e));
		stepCaloriesValue.setGravity(Gravity.CENTER);
		stepCaloriesValue.setTextSize(txtFont);
		Unit.setRLFrame(stepCaloriesValue, 0, (int) (heightRow * 15.0 + y),
				width / 2, heightRow * 2);
		backStepView.addView(stepCaloriesValue);

		scrollBackRL.addView(backStepView);

		line2 = new View(MainActivity.this);
		Unit.setRLFrame(line2, 20, heightStep - 20, width - 40, 1);
		line2.setBackgroundColor(Color.argb(0x80, 0x4f, 0x5f, 0x6f));
		backStepView.addView(line2);

		String heartvalue = preferences.getString("heartrate", "0");

		heart = new TextView(MainActivity.this);
		heart.setText(heartvalue);
		heart.setGravity(Gravity.CENTER);
		heart.setTextColor(Color.rgb(0xf6, 0x93, 0x1e));
		heart.setTextSize(txtFont);
		Unit.setRLFrame(heart, width / 2, (int) (heightRow * 15.0 + y),
				width / 2, heightRow * 2);
		backStepView.addView(heart);

		// StepView中的小时步数
		backHistoryView = new RelativeLayout(MainActivity.this);
		// The history panel starts right below the summary, inset 10 pixels on each side.
		Unit.setRLFrame(backHistoryView, 10, heightStep, width - 20,
				heightDetail - 20);
		backHistoryView.setBackgroundResource(R.drawable.graphbox);

		RelativeLayout backTitleView = new RelativeLayout(MainActivity.this);
		Unit.setRLFrame(backTitleView, 0, 0, width, heightDetailRow * 3);

		ImageButton leftButton = new ImageButton(MainActivity.this);
		leftButton.setBackgroundColor(Color.alpha(0));
		leftButton.setImageResource(R.drawable.left);
		leftButton.setOnClickListener(leftButtonOnClickListener);

		Unit.setRLFrame(leftButton, 0, 0, heightDetailRow * 3, heightDetailRow * 3);

		backTitleView.addView(leftButton);

		ImageButton rightButton = new ImageButton(MainActivity.this);
		rightButton.setBackgroundColor(Color.alpha(0));
		rightButton.setImageResource(R.drawable.right);
		rightButton.setOnClickListener(rightButtonOnClickListener);

		Unit.setRLFrame(rightButton, width - 20 - heightDetailRow * 3, 0,
				heightDetailRow * 3, heightDetailRow * 3);

		backTitleView.addView(rightButton);

		TextView stepTitle = new TextView(MainActivity.this);
		stepTitle.setText("Step");
		stepTitle.setTextSize(15);
		stepTitle.setTextColor(Color.WHITE);
		stepTitle.setGravity(Gravity.CENTER_VERTICAL);
		stepTitle.setBackgroundColor(Color.alpha(0));
		Unit.setRLFrame(stepTitle, heightDetailRow * 3, 0, 150,
				heightDetailRow * 3);

		backTitleView.addView(stepTitle);

		stepDateLabel = new TextView(MainActivity.this);
		stepDateLabel.setTextSize(15);
		stepDateLabel.setTextColor(Color.WHITE);
		stepDateLabel.setGravity(Gravity.CENTER);
		stepDateLabel.setBackgroundColor(Color.alpha(0));
		Unit.setRLFrame(stepDateLabel, heightDetailRow * 3, 0, (width - 20)
				- heightDetailRow * 3 * 2, heightDetailRow * 3);

		backTitleView.addView(stepDateLabel);

		backHistoryView.addView(backTitleView);

		barLinearLayout = new LinearLayout(MainActivity.this);
		Unit.setRLFrame(barLinearLayout, 10, heightDetailRow * 3, width - 20,
				heightDetailRow * 12);

		// dayIndex is today; setting the date to 1 and rolling it back by one wraps within the
		// same month to its last day, so a 30-day month gives dayEnd 30.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		dayIndex = calendar.get(Calendar.DATE);
		// Today becomes the right arrow's upper bound for the current month.
		fixDayEnd = dayIndex;
		calendar.set(Calendar.DATE, 1);

		yearIndex = calendar.get(Calendar.YEAR);
		monthIndex = calendar.get(Calendar.MONTH) + 1;
		fixMonthIndex = monthIndex;

		calendar.set(Calendar.DATE, 1);
		calendar.roll(Calendar.DATE, -1);
		dayEnd = calendar.get(Calendar.DATE);
		dayEnd1 = dayEnd;

		String tableName = String.format("step%d%02d%02d", yearIndex % 100,
				monthIndex, dayIndex);

		double[] stepDouble = new double[24];
		double[] dateDouble = new double[24];
		double maxNumber = stepDouble[0];
		StepDataModel[] models = dbHelper.fetchStepAllRecord(tableName);

		// Stored rows fill the hours they name; hours without a row stay 0.
		if (models != null && models.length > 0) {
			for (StepDataModel tmp : models) {
				int myid = tmp.getMyid();
				stepDouble[myid] = tmp.getStep();
				dateDouble[myid] = myid;
			}
		} else {
			for (int i = 0; i < 24; i++) {
				stepDouble[i] = 0;
				dateDouble[i] = i;
			}
		}

		for (double tmp : stepDouble) {
			if (maxNumber < tmp)
				maxNumber = tmp;
		}

		stepDateLabel.setText(String.format("%d-%02d-%02d", yearIndex, monthIndex,
				dayIndex));

		mChartService = new ChartService(MainActivity.this, 23, (int) maxNumber);

		mChartService.setXYMultipleSeriesDataset("");
		mChartService.setXYMultipleSeriesRenderer(dayEnd, 1000, "", "", "", -1,
				-1, -1, -1);
		graphicalView = mChartService.getmGraphicalView();
		mChartService.updateChart(dateDouble, stepDouble);

		barLinearLayout.removeAllViews();
		barLinearLayout.setBackgroundColor(Color.alpha(0));
		barLinearLayout.addView(graphicalView, new LayoutParams(width - 20,
				heightDetailRow * 12));

		backHistoryView.addView(barLinearLayout);

		scrollBackRL.addView(backHistoryView);

		// Asks the band for today's hourly steps; the reply redraws the chart and may then trigger
		// the sleep request.
		requestMcuSteps();

		// Sleep区域
		backSleepView = new RelativeLayout(MainActivity.this);
		// The sleep panel is placed at y = height, below the visible area, and is reached by
		// scrolling.
		Unit.setRLFrame(backSleepView, 10, height, width - 20,
				heightDetail);
		backSleepView.setBackgroundResource(R.drawable.graphbox);

		RelativeLayout hiBackTitleView = new RelativeLayout(MainActivity.this);
		Unit.setRLFrame(hiBackTitleView, 0, 0, width, heightDetailRow * 3);

		ImageButton hileftButton = new ImageButton(MainActivity.this);
		hileftButton.setBackgroundColor(Color.alpha(0));
		hileftButton.setImageResource(R.drawable.left);
		hileftButton.setOnClickListener(sleepLeftOnClickListener);

		Unit.setRLFrame(hileftButton, 0, 0, heightDetailRow * 3, heightDetailRow * 3);

		hiBackTitleView.addView(hileftButton);

		ImageButton hirightButton = new ImageButton(MainActivity.this);
		hirightButton.setBackgroundColor(Color.alpha(0));
		hirightButton.setImageResource(R.drawable.right);
		hirightButton.setOnClickListener(sleepRightOnClickListener);

		Unit.setRLFrame(hirightButton, (width - 20) - heightDetailRow * 3, 0,
				heightDetailRow * 3, heightDetailRow * 3);

		hiBackTitleView.addView(hirightButton);

		TextView hiSleepTitle = new TextView(MainActivity.this);
		hiSleepTitle.setText("Sleep");
		hiSleepTitle.setTextSize(15);
		hiSleepTitle.setTextColor(Color.WHITE);
		hiSleepTitle.setGravity(Gravity.CENTER_VERTICAL);
		hiSleepTitle.setBackgroundColor(Color.alpha(0));
		Unit.setRLFrame(hiSleepTitle, heightDetailRow * 3, 0, 150,
				heightDetailRow * 3);

		hiBackTitleView.addView(hiSleepTitle);

		sleepDateLabel = new TextView(MainActivity.this);
		sleepDateLabel.setTextSize(15);
		sleepDateLabel.setTextColor(Color.WHITE);
		sleepDateLabel.setGravity(Gravity.CENTER);
		sleepDateLabel.setBackgroundColor(Color.alpha(0));
		Unit.setRLFrame(sleepDateLabel, heightDetailRow * 3, 0, (width - 20)
				- heightDetailRow * 3 * 2, heightDetailRow * 3);

		hiBackTitleView.addView(sleepDateLabel);

		backSleepView.addView(hiBackTitleView);

		// 状态说明
		Button btn1 = new Button(MainActivity.this);
		// The legend swatches are 30 pixels square and centred in the bottom 1.5 detail rows:
		// their top is (heightDetail - 30) minus half the spare space (1.5 rows - 30).
		btn1.setBackgroundColor(Color.rgb(0x8a, 0x51, 0xc2));
		Unit.setRLFrame(
				btn1,
				50,
				(heightDetail - 30)
						- ((heightDetailRow * 1.5f - 30) / 2f),
				30, 30);
		backSleepView.addView(btn1);

		TextView lb1 = new TextView(MainActivity.this);
		lb1.setText("Deep sleep");
		lb1.setTextSize(12);
		lb1.setTextColor(Color.WHITE);
		Unit.setRLFrame(lb1, 100, (heightDetail - heightDetailRow * 1.5f),
				200, heightDetailRow * 1.5f);
		backSleepView.addView(lb1);

		Button btn2 = new Button(MainActivity.this);
		btn2.setBackgroundColor(Color.rgb(0xc2, 0x79, 0xec));
		Unit.setRLFrame(
				btn2,
				300,
				(heightDetail - 30)
						- ((heightDetailRow * 1.5f - 30) / 2f),
				30, 30);
		backSleepView.addView(btn2);

		TextView lb2 = new TextView(MainActivity.this);
		lb2.setText("Light sleep");
		lb2.setTextSize(12);
		lb2.setTextColor(Color.WHITE);
		Unit.setRLFrame(lb2, 350, (heightDetail - heightDetailRow * 1.5f),
				200, heightDetailRow * 1.5f);
		backSleepView.addView(lb2);

		// 根据数据库查询并显示
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(System.currentTimeMillis());

		// The sleep panel's date starts at today, set here independently of the step panel's
		// fields.
		yearIndex1 = calendar1.get(Calendar.YEAR);
		monthIndex1 = calendar1.get(Calendar.MONTH) + 1;
		fixMonthIndex1 = monthIndex1;
		dayIndex1 = calendar1.get(Calendar.DATE);
		fixDayEnd1 = dayIndex1;

		int[] timeStart, colorState, timeLength;

		int startUserID = 1000000;
		String strTableName = String.format("table%d%02d%02d", yearIndex1 % 100,
				monthIndex1, dayIndex1);
		SleepDataModel[] models1 = dbHelper.fetchSleepAllRecord(strTableName);

		if (models1 != null && models1.length > 0) {
			timeStart = new int[models1.length];
			colorState = new int[models1.length];
			timeLength = new int[models1.length];

			int index = 0;

			for (SleepDataModel tmp : models1) {
				System.out.println("初始化查询睡眠记录ID = " + tmp.getUserid()
						+ ",state = " + tmp.getSleepstate() + ",length = "
						+ tmp.getSleeplength());

				timeStart[index] = tmp.getUserid();
				colorState[index] = tmp.getSleepstate();
				timeLength[index] = tmp.getSleeplength();

				if (startUserID > tmp.getUserid())
					startUserID = tmp.getUserid();

				index++;
			}
		} else {
			timeStart = new int[1];
			timeStart[0] = 0;

			colorState = new int[1];
			colorState[0] = 0;

			timeLength = new int[1];
			timeLength[0] = 0;
		}

		CustomRectView v;

		int startX, barWidth;
		int eachWidth = (width - 100) / 660;

		sleepDateLabel.setText(String.format("%04d-%02d-%02d", yearIndex1, monthIndex1,
				dayIndex1));

		// The bar area is inset 50 pixels on each side and ends 4.5 rows above the panel bottom;
		// the horizontal scroll view inside lets a day wider than the panel scroll.
		customBarLL = new LinearLayout(MainActivity.this);
		Unit.setRLFrame(customBarLL, 50, heightDetailRow * 3, width - 100,
				heightDetail - heightDetailRow * 4.5f);

		customBarLL.setBackgroundColor(Color.alpha(0));
		customBarLL.setOrientation(LinearLayout.HORIZONTAL);
		backSleepView.addView(customBarLL);

		customBarScrollView = new HorizontalScrollView(MainActivity.this);
		customBarScrollView.setBackgroundColor(Color.alpha(0));
		customBarScrollView.setHorizontalScrollBarEnabled(false);

		LinearLayout.LayoutParams customRLP = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		customRLP.setMargins(0, 0, 0, 0); // left, top, right, bottom
		customBarScrollView.setLayoutParams(customRLP);

		customBarLL.addView(customBarScrollView);

		customBarRL = new RelativeLayout(MainActivity.this);
		ViewGroup.LayoutParams customLP = new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		customBarRL.setLayoutParams(customLP);

		customBarScrollView.addView(customBarRL);

		if (models1 != null && models1.length > 0) {
			// Rect(x,y,w,h)

			if (eachWidth <= 0) {
				eachWidth = 1;
			}

			float customTextSize = 7f;
			int customLableWidth = 60;

			int tmp[] = new int[models1.length];

			// Here only states 1 and 2 get a height; any other state keeps 0 and draws no visible
			// bar.
			for (int j = 0; j < models1.length; j++) {
				if (colorState[j] == 1) {
					tmp[j] = heightDetail - heightDetailRow * 9;
				} else if (colorState[j] == 2) {
					tmp[j] = heightDetail - heightDetailRow * 7;
				}
			}

			// start times are hhmm, converted to minutes from the earliest one
			int startPosition = (startUserID / 100 * 60 + startUserID % 100)
					* eachWidth;

			for (int i = 0; i < models1.length; i++) {
				barWidth = eachWidth * timeLength[i];

				startX = (timeStart[i] / 100 * 60 + timeStart[i] % 100) * eachWidth
						- startPosition;

				v = new CustomRectView(MainActivity.this, colorState[i]);
				Unit.setRLFrame(v, startX, heightDetail - heightDetailRow
						* 4.5f - tmp[i], barWidth, tmp[i]);

				System.out.println("初始化睡眠显示：x=" + startX + ", y="
						+ String.format("%f", (heightDetail - heightDetailRow
						* 4.5f - tmp[i])) + ",高度：" + tmp[i]);
				customBarRL.addView(v);

				lb1 = new TextView(MainActivity.this);
				lb1.setText(String.format("%02d:%02d", timeStart[i] / 100,
						timeStart[i] % 100));
				lb1.setTextSize(customTextSize);
				lb1.setTextColor(Color.WHITE);
				lb1.setBackgroundColor(Color.rgb(0xfa, 0x15, 0x0d));
				Unit.setRLFrame(
						lb1,
						startX,
						heightDetail - heightDetailRow * 4.5f - 50,
						(barWidth < customLableWidth ? customLableWidth
								: barWidth), 50);
				customBarRL.addView(lb1);

				lb2 = new TextView(MainActivity.this);
				lb2.setText(String.format("%d", timeLength[i]));
				lb2.setTextSize(customTextSize);
				lb2.setTextColor(Color.WHITE);
				lb2.setBackgroundColor(Color.alpha(0));
				lb2.setGravity(Gravity.LEFT | Gravity.BOTTOM);
				Unit.setRLFrame(
						lb2,
						startX,
						heightDetail - heightDetailRow * 4.5f - tmp[i] - 50,
						(barWidth < customLableWidth ? customLableWidth
								: barWidth), 45);
				customBarRL.addView(lb2);
			}

		}

		scrollBackRL.addView(backSleepView);

		// The share button sits below both detail panels, at heightStep + 2 × heightDetail + 60,
		// with 100 pixels of margin on each side.
		int offsetX = 100;

		shareButton = new Button(MainActivity.this);

		RelativeLayout.LayoutParams btrlp = new RelativeLayout.LayoutParams(
				width - 2 * offsetX, heightRow + 100);
		btrlp.setMargins(offsetX, heightStep + heightDetail + heightDetail + 60,
				offsetX, 50); // left, top, right, bottom
		shareButton.setLayoutParams(btrlp);

		shareButton.setBackground(getResources().getDrawable(
				R.drawable.share_button));

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares steps, distance and calories read from the labels; distance is stride in
				// cm times steps / 100000, so 10000 steps at 75 cm give 7.50 km. The stride is
				// used as stored, with 60 only when it is absent.
				String sstep = stepTimeValue.getText().toString();
				int step = Integer.valueOf(sstep);

				String sdis;
				sdis = preferences.getString("stepdistance", "");
				StringTokenizer token2 = new StringTokenizer(sdis, "c");
				sdis = null;
				if (token2.hasMoreTokens()) {
					sdis = token2.nextToken();
				}

				if (sdis == null)
					sdis = "60";

				int sdisnum = Integer.valueOf(sdis);
				float ssdisstep = sdisnum * step / 100000f;

				String dft = stepTimeValue.getText().toString() + " "
						+ getString(R.string.sharetxt3) + " "
						+ String.format("%.2f", ssdisstep) + " "
						+ getString(R.string.sharetxt5) + " "
						+ stepCaloriesValue.getText().toString() + " "
						+ getString(R.string.sharetxt7);

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, dft);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, "分享到"));
			}
		});

		scrollBackRL.addView(shareButton);

		scrollView.addView(scrollBackRL);
		generally.addView(scrollView);

	}

	/**
	 * Moves the step panel back one day; from day 1 it moves to the previous month's last day, but
	 * in month 1 it stays on day 1 because the year is never changed.
	 */
	private View.OnClickListener leftButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dayIndex--;

			if (dayIndex < 1) {
				dayIndex = 1;

				if (monthIndex > 1) {
					monthIndex--;

					Calendar calendar = Calendar.getInstance();
					// Calendar months start at 0, hence monthIndex - 1; rolling back from day 1
					// gives that month's length, which becomes the new day.
					calendar.set(yearIndex, monthIndex - 1, 1);
					calendar.set(Calendar.DATE, 1);
					calendar.roll(Calendar.DATE, -1);

					dayEnd = calendar.get(Calendar.DATE);
					dayIndex = dayEnd;

					stepDateLabel.setText(String.format("%04d-%02d-%02d", yearIndex,
							monthIndex, dayIndex));
				}
			} else {
				stepDateLabel.setText(String.format("%04d-%02d-%02d", yearIndex,
						monthIndex, dayIndex));
			}

			browseRequestMcuSteps();
		}
	};

	/**
	 * Same backward step as the step arrow, applied to the sleep panel's date fields.
	 */
	private View.OnClickListener sleepLeftOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dayIndex1--;

			if (dayIndex1 < 1) {
				dayIndex1 = 1;

				if (monthIndex1 > 1) {
					monthIndex1--;

					Calendar calendar = Calendar.getInstance();
					calendar.set(yearIndex1, monthIndex1 - 1, 1);
					calendar.set(Calendar.DATE, 1);
					calendar.roll(Calendar.DATE, -1);

					dayEnd1 = calendar.get(Calendar.DATE);
					dayIndex1 = dayEnd1;

					sleepDateLabel.setText(String.format("%04d-%02d-%02d", yearIndex1,
							monthIndex1, dayIndex1));
				}
			} else {
				sleepDateLabel.setText(String.format("%04d-%02d-%02d", yearIndex1,
						monthIndex1, dayIndex1));
			}

			browseRequestMcuSleep();
		}
	};

	/**
	 * Moves the step panel forward one day without passing today: in earlier months it may cross
	 * into the next month, and in the current month it stops at fixDayEnd.
	 */
	private View.OnClickListener rightButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (monthIndex < fixMonthIndex) {
				dayIndex++;

				// Passing the month's last day moves to day 1 of the next month and recomputes
				// dayEnd for it; the inner check repeats the outer one, so it always passes here.
				if (dayIndex > dayEnd) {
					dayIndex = dayEnd;

					if (monthIndex < fixMonthIndex) {
						monthIndex++;
						dayIndex = 1;

						Calendar calendar = Calendar.getInstance();
						calendar.set(yearIndex, monthIndex - 1, 1);
						calendar.set(Calendar.DATE, 1);
						calendar.roll(Calendar.DATE, -1);

						dayEnd = calendar.get(Calendar.DATE);

						stepDateLabel.setText(String.format("%04d-%02d-%02d",
								yearIndex, monthIndex, dayIndex));
					}
				} else {
					stepDateLabel.setText(String.format("%04d-%02d-%02d", yearIndex,
							monthIndex, dayIndex));
				}
			} else {
				// In the current month the day advances only while it is before today; otherwise
				// nothing changes but the chart is still redrawn.
				if (monthIndex == fixMonthIndex && dayIndex < fixDayEnd) {
					dayIndex++;

					stepDateLabel.setText(String.format("%04d-%02d-%02d", yearIndex,
							monthIndex, dayIndex));
				}
			}

			browseRequestMcuSteps();
		}
	};

	/**
	 * Same forward step as the step arrow, applied to the sleep panel's date fields and bounded by
	 * today.
	 */
	private View.OnClickListener sleepRightOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (monthIndex1 < fixMonthIndex1) {
				dayIndex1++;

				if (dayIndex1 > dayEnd1) {
					if (monthIndex1 < fixMonthIndex1) {
						monthIndex1++;
						dayIndex1 = 1;

						Calendar calendar = Calendar.getInstance();
						calendar.set(yearIndex1, monthIndex1 - 1, 1);
						calendar.set(Calendar.DATE, 1);
						calendar.roll(Calendar.DATE, -1);

						dayEnd1 = calendar.get(Calendar.DATE);

						sleepDateLabel.setText(String.format("%04d-%02d-%02d",
								yearIndex1, monthIndex1, dayIndex1));
					}
				} else {
					sleepDateLabel.setText(String.format("%04d-%02d-%02d", yearIndex1,
							monthIndex1, dayIndex1));
				}
			} else {
				if (monthIndex1 == fixMonthIndex1
						&& dayIndex1 < fixDayEnd1) {
					dayIndex1++;

					sleepDateLabel.setText(String.format("%04d-%02d-%02d", yearIndex1,
							monthIndex1, dayIndex1));
				}
			}

			browseRequestMcuSleep();
		}
	};

	/**
	 * Saves the profile from the button texts, including their "kg" and "cm" suffixes, which
	 * countCalorie strips when it reads them.
	 */
	private View.OnClickListener saveButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("name", nameBtn.getText().toString());

			// The gender is stored as the localized text, which initPersonInfoView compares
			// against the same strings to restore the selection.
			boolean sex = preferences.getBoolean("femalestate", false);
			if (sex) {
				editor.putString("gender",
						getString(R.string.info_gender_female));
			} else {
				editor.putString("gender", getString(R.string.info_gender_male));
			}

			editor.putString("weight", weightBtn.getText().toString());
			editor.putString("height", heightBtn.getText().toString());
			editor.putString("stepdistance", disBtn.getText().toString());

			editor.putString("target", targetBtn.getText().toString());

			editor.commit();

			Toast.makeText(MainActivity.this, getString(R.string.saveok),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The gender buttons only store femalestate; the gender text itself is written when the save
	 * button is pressed.
	 */
	private View.OnClickListener maleImageButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			female.setSelected(false);
			male.setSelected(true);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("femalestate", false);
			editor.commit();
		}
	};

	private View.OnClickListener femaleImageButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			female.setSelected(true);
			male.setSelected(false);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("femalestate", true);
			editor.commit();
		}
	};
	
	/**
	 * Builds the profile tab on a grid of tenths of the height and sixths of the width: the avatar
	 * on top, then rows with an icon in column 0, a label in columns 1 and 2, and a tappable value
	 * in columns 3 to 5, then the save button.
	 */
	private void initPersonInfoView() {
		int width = this.generally.getWidth();
		int height = this.generally.getHeight();
		int heightRow = height / 10;
		int widthCol = width / 6;

		float rowScale = 1.0f;

		// The avatar file is the one saveBitmap writes; decodeFile returns null when it cannot
		// load it, and the default drawable is shown instead.
		String dirName = Environment.getExternalStorageDirectory()
				+ "/MyBitmapName/picViewName.png";
		Bitmap bitmap = BitmapFactory.decodeFile(dirName);

		picView = new ImageView(MainActivity.this);

		Unit.setRLFrame(
				picView,
				(float) ((width - heightRow * 2.5) / 2.0),
				0f,
				(float) (heightRow * 2.5),
				(float) (heightRow * 2.5));
		
		if (bitmap != null) {
			picView.setImageBitmap(bitmap);
		} else {
			picView.setImageResource(R.drawable.picview);
		}

		picView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// Picking an image returns to onActivityResult with code 11, which starts cropping
				// with code 12.
				MainActivity.this.startActivityForResult(intent, 11);
			}
		});
		generally.addView(picView);

		lineView0 = new View(MainActivity.this);

		// Each row and separator moves down by one more pixel, so the 1-pixel lines sit between
		// rows instead of over them.
		Unit.setRLFrame(
				lineView0,
				widthCol,
				(float) (heightRow * 2.5),
				width - widthCol,
				1f);
		lineView0.setBackgroundColor(Color.argb(0x80, 0x4f, 0x5f, 0x6f));
		generally.addView(lineView0);

		namePic = new ImageView(MainActivity.this);
		Unit.setRLFrame(
				namePic,
				0f,
				(float) (heightRow * 2.5 + 1),
				widthCol,
				heightRow * rowScale);

		namePic.setImageResource(R.drawable.name);
		generally.addView(namePic);

		nameLb = new TextView(MainActivity.this);
		setPersonTextView(nameLb, getString(R.string.info_name));
		Unit.setRLFrame(
				nameLb,
				widthCol,
				(float) (heightRow * 2.5 + 1),
				widthCol * 2,
				heightRow * rowScale);

		nameLb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		generally.addView(nameLb);

		nameBtn = new Button(MainActivity.this);
		String namebtnlb = preferences.getString("name", "");
		if (namebtnlb.equals("")) {
			namebtnlb = getString(R.string.info_name_def);
		}
		// The tags "1" and "3" to "6" select the edit dialog in personButtonOnClickListener; the
		// gender row uses the male and female buttons instead.
		setPersonButton(nameBtn, namebtnlb, "1", personButtonOnClickListener);
		Unit.setRLFrame(
				nameBtn,
				widthCol * 3,
				(float) (heightRow * 2.5 + 1),
				widthCol * 3,
				heightRow * rowScale);
		generally.addView(nameBtn);

		lineView1 = new View(MainActivity.this);

		Unit.setRLFrame(
				lineView1,
				widthCol,
				(float) (heightRow * (2.5 + rowScale) + 1),
				width - widthCol,
				1f);
		lineView1.setBackgroundColor(Color.argb(0x80, 0x4f, 0x5f, 0x6f));
		generally.addView(lineView1);

		genderPic = new ImageView(MainActivity.this);
		Unit.setRLFrame(
				genderPic,
				0f,
				(float) (heightRow * 3.5 + 2),
				widthCol,
				heightRow * rowScale);

		genderPic.setImageResource(R.drawable.gender);
		generally.addView(genderPic);

		genderLb = new TextView(MainActivity.this);
		setPersonTextView(genderLb, getString(R.string.info_gender));
		Unit.setRLFrame(
				genderLb,
				widthCol,
				(float) (heightRow * 3.5 + 2),
				widthCol * 2,
				heightRow * rowScale);

		genderLb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		generally.addView(genderLb);

		male = new ImageButton(MainActivity.this);
		// The two gender buttons sit either side of the centre of the value columns, one row tall
		// and 10 pixels shorter, 5 pixels down.
		Unit.setRLFrame(
				male,
				widthCol * 3 + widthCol * 3 / 2 - heightRow * rowScale,
				(float) (heightRow * 3.5 + 2 + 5),
				heightRow * rowScale,
				heightRow * rowScale - 10
		);
		male.getBackground().setAlpha(0);
		male.setImageResource(R.drawable.male_imagebutton);
		male.setOnClickListener(maleImageButtonOnClickListener);
		male.setSelected(true);
		generally.addView(male);

		female = new ImageButton(MainActivity.this);
		Unit.setRLFrame(
				female,
				widthCol * 3 + widthCol * 3 / 2,
				(float) (heightRow * 3.5 + 2 + 5),
				heightRow * rowScale,
				heightRow * rowScale - 10
		);
		female.getBackground().setAlpha(0);
		female.setImageResource(R.drawable.female_imagebutton);
		female.setOnClickListener(femaleImageButtonOnClickListener);
		generally.addView(female);

		// Restores the selection from the stored gender text; with nothing stored, the male
		// default set above remains.
		String sgender = preferences.getString("gender", "");
		if (sgender.equals(getString(R.string.info_gender_male))) {
			female.setSelected(false);
			male.setSelected(true);
		} else if (sgender.equals(getString(R.string.info_gender_female))) {
			female.setSelected(true);
			male.setSelected(false);
		}

		lineView2 = new View(MainActivity.this);

		Unit.setRLFrame(
				lineView2,
				widthCol,
				(float) (heightRow * 4.5 + 2),
				width - widthCol,
				1f);
		lineView2.setBackgroundColor(Color.argb(0x80, 0x4f, 0x5f, 0x6f));
		generally.addView(lineView2);

		weightPic = new ImageView(MainActivity.this);
		Unit.setRLFrame(
				weightPic,
				0f,
				(float) (heightRow * 4.5 + 3),
				widthCol,
				heightRow * rowScale);

		weightPic.setImageResource(R.drawable.weight);
		generally.addView(weightPic);

		weightLb = new TextView(MainActivity.this);
		setPersonTextView(weightLb, getString(R.string.info_weight));
		Unit.setRLFrame(
				weightLb,
				widthCol,
				(float) (heightRow * 4.5 + 3),
				widthCol * 2,
				heightRow * rowScale);

		weightLb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		generally.addView(weightLb);

		weightBtn = new Button(MainActivity.this);
		String weightbtnlb = preferences.getString("weight", "");
		if (weightbtnlb.equals("")) {
			weightbtnlb = getString(R.string.info_weight_def);
		}
		setPersonButton(weightBtn, weightbtnlb, "3", personButtonOnClickListener);
		Unit.setRLFrame(
				weightBtn,
				widthCol * 3,
				(float) (heightRow * 4.5 + 3),
				widthCol * 3,
				heightRow * rowScale);

		generally.addView(weightBtn);

		lineView3 = new View(MainActivity.this);

		Unit.setRLFrame(
				lineView3,
				widthCol,
				(float) (heightRow * 5.5 + 3),
				width - widthCol,
				1f);
		lineView3.setBackgroundColor(Color.argb(0x80, 0x4f, 0x5f, 0x6f));
		generally.addView(lineView3);

		heightPic = new ImageView(MainActivity.this);
		Unit.setRLFrame(
				heightPic,
				0f,
				(float) (heightRow * 5.5 + 4),
				widthCol,
				heightRow * rowScale);

		heightPic.setImageResource(R.drawable.height);
		generally.addView(heightPic);

		heightLb = new TextView(MainActivity.this);
		setPersonTextView(heightLb, getString(R.string.info_height));
		Unit.setRLFrame(
				heightLb,
				widthCol,
				(float) (heightRow * 5.5 + 4),
				widthCol * 2,
				heightRow * rowScale);

		heightLb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		generally.addView(heightLb);

		heightBtn = new Button(MainActivity.this);
		String heightbtnlb = preferences.getString("height", "");
		if (heightbtnlb.equals("")) {
			heightbtnlb = getString(R.string.info_height_def);
		}
		setPersonButton(heightBtn, heightbtnlb, "4", personButtonOnClickListener);
		Unit.setRLFrame(
				heightBtn,
				widthCol * 3,
				(float) (heightRow * 5.5 + 4),
				widthCol * 3,
				heightRow * rowScale);
		generally.addView(heightBtn);

		lineView4 = new View(MainActivity.this);

		Unit.setRLFrame(
				lineView4,
				widthCol,
				(float) (heightRow * 6.5 + 4),
				width - widthCol,
				1f);
		lineView4.setBackgroundColor(Color.argb(0x80, 0x4f, 0x5f, 0x6f));
		generally.addView(lineView4);

		disPic = new ImageView(MainActivity.this);
		Unit.setRLFrame(
				disPic,
				0f,
				(float) (heightRow * 6.5 + 5),
				widthCol,
				heightRow * rowScale);
		disPic.setImageResource(R.drawable.distance);
		generally.addView(disPic);

		disLb = new TextView(MainActivity.this);
		setPersonTextView(disLb, getString(R.string.info_distance));
		Unit.setRLFrame(
				disLb,
				widthCol,
				(float) (heightRow * 6.5 + 5),
				widthCol * 2,
				heightRow * rowScale);

		disLb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		generally.addView(disLb);

		disBtn = new Button(MainActivity.this);
		String disbtnlb = preferences.getString("stepdistance", "");
		if (disbtnlb.equals("")) {
			disbtnlb = getString(R.string.info_distance_def);
		}
		setPersonButton(disBtn, disbtnlb, "5", personButtonOnClickListener);
		Unit.setRLFrame(
				disBtn,
				widthCol * 3,
				(float) (heightRow * 6.5 + 5),
				widthCol * 3,
				heightRow * rowScale);
		generally.addView(disBtn);

		lineView5 = new View(MainActivity.this);

		Unit.setRLFrame(
				lineView5,
				widthCol,
				(float) (heightRow * 7.5 + 5),
				width - widthCol,
				1f);
		lineView5.setBackgroundColor(Color.argb(0x80, 0x4f, 0x5f, 0x6f));
		generally.addView(lineView5);

		targetPic = new ImageView(MainActivity.this);
		Unit.setRLFrame(
				targetPic,
				0f,
				(float) (heightRow * 7.5 + 6),
				widthCol,
				heightRow * rowScale);
		targetPic.setImageResource(R.drawable.target);
		generally.addView(targetPic);

		targetLb = new TextView(MainActivity.this);
		setPersonTextView(targetLb, getString(R.string.info_targetstep));
		Unit.setRLFrame(
				targetLb,
				widthCol,
				(float) (heightRow * 7.5 + 6),
				widthCol * 2,
				heightRow * rowScale);

		targetLb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		generally.addView(targetLb);

		targetBtn = new Button(MainActivity.this);
		String targetbtnlb = preferences.getString("target", "");
		if (targetbtnlb.equals("")) {
			targetbtnlb = getString(R.string.info_targetstep_def);
		}
		setPersonButton(targetBtn, targetbtnlb, "6", personButtonOnClickListener);
		Unit.setRLFrame(
				targetBtn,
				widthCol * 3,
				(float) (heightRow * 7.5 + 6),
				widthCol * 3,
				heightRow * rowScale);
		generally.addView(targetBtn);

		lineView6 = new View(MainActivity.this);

		Unit.setRLFrame(
				lineView6,
				widthCol,
				(float) (heightRow * 8.5 + 6),
				width - widthCol,
				1f);
		lineView6.setBackgroundColor(Color.argb(0x80, 0x4f, 0x5f, 0x6f));
		generally.addView(lineView6);

		saveButton = new ImageButton(MainActivity.this);

		Unit.setRLFrame(
				saveButton,
				(float) (width / 2 - widthCol * 1.5 / 2.0),
				(float) (heightRow * 8.5 + 7 + 25),
				(float) (widthCol * 1.5),
				heightRow * rowScale);

		saveButton.setBackground(getResources().getDrawable(
				R.drawable.save_button));
		saveButton.setOnClickListener(saveButtonOnClickListener);
		generally.addView(saveButton);
		
	}

	private void setPersonTextView(TextView tv, String str) {
		tv.setText(str);
		tv.setTextSize(20);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
	}

	/**
	 * Each tag opens an edit dialog whose result only changes the button text; nothing is saved
	 * until the save button is pressed.
	 */
	private View.OnClickListener personButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			switch (tag) {
			case "1":
				Unit.showEditDialog(getmContext(),
						getString(R.string.input_title),
						getString(R.string.confirm),
						getString(R.string.cancel), InputType.TYPE_CLASS_TEXT,
						new Unit.EditDialogListener() {
							@Override
							public void onReturn(String msg) {
								nameBtn.setText(msg);
							}
						});

				break;

			case "3":
				Unit.showEditDialog(getmContext(),
						getString(R.string.input_title),
						getString(R.string.confirm),
						getString(R.string.cancel), InputType.TYPE_CLASS_NUMBER,
						new Unit.EditDialogListener() {
							@Override
							public void onReturn(String msg) {
								// The suffixes added here are the ones countCalorie and the share
								// button tokenize away.
								weightBtn.setText(msg + "kg");
							}
						});

				break;
			case "4":
				Unit.showEditDialog(getmContext(),
						getString(R.string.input_title),
						getString(R.string.confirm),
						getString(R.string.cancel), InputType.TYPE_CLASS_NUMBER,
						new Unit.EditDialogListener() {
							@Override
							public void onReturn(String msg) {
								heightBtn.setText(msg + "cm");
							}
						});

				break;
			case "5":
				Unit.showEditDialog(getmContext(),
						getString(R.string.input_title),
						getString(R.string.confirm),
						getString(R.string.cancel), InputType.TYPE_CLASS_NUMBER,
						new Unit.EditDialogListener() {
							@Override
							public void onReturn(String msg) {
								disBtn.setText(msg + "cm");
							}
						});

				break;
			case "6":
				Unit.showEditDialog(getmContext(),
						getString(R.string.input_title),
						getString(R.string.confirm),
						getString(R.string.cancel), InputType.TYPE_CLASS_NUMBER,
						new Unit.EditDialogListener() {
							@Override
							public void onReturn(String msg) {
								targetBtn.setText(msg);
							}
						});

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Makes a transparent value button with large text and the tag the click listener dispatches
	 * on.
	 */
	private void setPersonButton(Button btn, String str, String tag,
			View.OnClickListener eventFunc) {
		btn.setText(str);
		btn.setTextSize(20);
		btn.setBackgroundColor(Color.alpha(0));
		btn.setTag(tag);
		btn.setOnClickListener(eventFunc);
	}
	
	/**
	 * Builds the notification tab as a six-row list: row 0 reflects whether this package holds
	 * notification listener access, and rows 1 to 5 are app switches stored as "cell" plus the row
	 * position.
	 */
	private void initInfomationView() {
		boolean flag = isNotificationEnabled();
		int cell0 = flag ? 1 : 0;
		int cell1 = 0;
		int cell2 = 0;
		int cell3 = 0;
		int cell4 = 0;
		int cell5 = 0;
		
		// Without listener access, every stored switch is reset to 0, so the rows below start off.
		if(!flag){
			SharedPreferences.Editor editor = preferences.edit();
			for(int i = 1; i < 6; i++){
				editor.putInt("cell" + i, 0);
			}
			editor.commit();
		}else {
			cell1 = preferences.getInt("cell1", 0);
			cell2 = preferences.getInt("cell2", 0);
			cell3 = preferences.getInt("cell3", 0);
			cell4 = preferences.getInt("cell4", 0);
			cell5 = preferences.getInt("cell5", 0);
		}
		
		mListView = new ListView(MainActivity.this);
		mCellAdapter = new CellAdapter(MainActivity.this, flag, new CellAdapter.MyCellButtonClickListener() {
			@Override
			public void cellBtnClickCallback(ImageButton button, int position, int state) {
				// Row 0 opens the system listener settings; onResume then syncs the rows when the
				// user comes back.
				if(position == 0){
					startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
				}
				
				mCellAdapter.notifyDataSetChanged();
				SharedPreferences.Editor editor = preferences.edit();
				// Each click stores the new state under the row's position, which matches the key
				// read for that row.
				editor.putInt("cell" + position, state);
				editor.commit();
			}
		});
		mListView.setAdapter(mCellAdapter);
		mListView.setDividerHeight(1);
		
		// The order of these calls sets the row positions 0 to 5 that the "cell" keys rely on.
		mCellAdapter.addItem(R.drawable.icon_facebook, getString(R.string.noti_facebook), cell0);
		mCellAdapter.addItem(R.drawable.icon_twitter, getString(R.string.noti_twitter), cell1);
		mCellAdapter.addItem(R.drawable.icon_skype, getString(R.string.noti_skype), cell2);
		mCellAdapter.addItem(R.drawable.icon_message, getString(R.string.noti_msg), cell3);
		mCellAdapter.addItem(R.drawable.icon_qq, getString(R.string.noti_qzone), cell4);
		mCellAdapter.addItem(R.drawable.icon_wechat, getString(R.string.noti_wechat), cell5);
		
		Unit.setRLFrame(mListView, 0, 0, generally.getWidth(), generally.getHeight());
		generally.addView(mListView);
		
	}
	
	/**
	 * Builds the settings tab: rows for connect, time sync, find, alarm and move reminder, an app
	 * details button and a footer text. Rows are rowHeight tall with 40 pixels between them,
	 * starting 20 pixels down, and tmp is a quarter of the width less the 40 pixels of margins.
	 */
	private void initSettingsView() {
		int width = generally.getWidth();
		int tmp = (width - 40) / 4;
		int rowHeight = generally.getHeight() / 8;
		
		ImageView setImageView1 = new ImageView(MainActivity.this);
		setImageView1.setImageResource(R.drawable.icon_connect);
		Unit.setRLFrame(setImageView1, 20, 20, rowHeight, rowHeight);
		generally.addView(setImageView1);

		// The connect button shows the link state at build time; the connection handlers update it
		// later if it exists.
		boolean boConnect = mBleWrapper.isConnected();
		setButton1 = new ImageButton(MainActivity.this);
		setButton1.setBackgroundResource(boConnect ? R.drawable.set_connected : R.drawable.set_connect);
		Unit.setRLFrame(setButton1, width - 20 - tmp * 1.5f, 20, tmp * 1.5f, rowHeight);
		setButton1.setOnClickListener(setButton1OnClickListener);
		generally.addView(setButton1);

		TextView setTextView1 = new TextView(MainActivity.this);
		setTextView1.setText(getString(R.string.set_connect));
		setTextView1.setTextSize(20);
		setTextView1.setTextColor(Color.BLACK);
		setTextView1.setGravity(Gravity.CENTER_VERTICAL);
		Unit.setRLFrame(setTextView1, 20 + rowHeight + 10, 20, tmp * 1.5f,
                rowHeight);
		generally.addView(setTextView1);

		View setLine1 = new View(MainActivity.this);
		setLine1.setBackgroundColor(Color.GRAY);
		Unit.setRLFrame(setLine1, 0, 20 + rowHeight + 20, width, 1);
		generally.addView(setLine1);

		ImageView setImageView2 = new ImageView(MainActivity.this);
		setImageView2.setImageResource(R.drawable.icon_sync);
		Unit.setRLFrame(setImageView2, 20, rowHeight + 60, rowHeight, rowHeight);
		generally.addView(setImageView2);
		
		ImageButton setButton2 = new ImageButton(MainActivity.this);
		setButton2.setBackgroundResource(R.drawable.set_sync);
		Unit.setRLFrame(setButton2, width - 20 - tmp * 1.5f, rowHeight + 60, tmp * 1.5f, rowHeight);
		setButton2.setOnClickListener(setButton2OnClickListener);
		generally.addView(setButton2);

		TextView setTextView2 = new TextView(MainActivity.this);
		setTextView2.setText(getString(R.string.set_sync));
		setTextView2.setTextSize(20);
		setTextView2.setTextColor(Color.BLACK);
		setTextView2.setGravity(Gravity.CENTER_VERTICAL);
		Unit.setRLFrame(setTextView2, 20 + rowHeight + 10, rowHeight + 60, tmp * 1.5f, rowHeight);
		generally.addView(setTextView2);

		View setLine2 = new View(MainActivity.this);
		setLine2.setBackgroundColor(Color.GRAY);
		Unit.setRLFrame(setLine2, 0, rowHeight * 2 + 80, width, 1);
		generally.addView(setLine2);

		ImageView setImageView3 = new ImageView(MainActivity.this);
		setImageView3.setImageResource(R.drawable.icon_phone);
		Unit.setRLFrame(setImageView3, 20, rowHeight * 2 + 100, rowHeight, rowHeight);
		generally.addView(setImageView3);

		ImageButton setButton3 = new ImageButton(MainActivity.this);
		setButton3.setBackgroundResource(R.drawable.set_find);
		Unit.setRLFrame(setButton3, width - 20 - tmp * 1.5f, rowHeight * 2 + 100, tmp * 1.5f, rowHeight);
		setButton3.setOnClickListener(setButton3OnClickListener);
		generally.addView(setButton3);

		TextView setTextView3 = new TextView(MainActivity.this);
		setTextView3.setText(getString(R.string.set_find));
		setTextView3.setTextSize(20);
		setTextView3.setTextColor(Color.BLACK);
		setTextView3.setGravity(Gravity.CENTER_VERTICAL);
		Unit.setRLFrame(setTextView3, 20 + rowHeight + 10, rowHeight * 2 + 100, tmp * 1.5f, rowHeight);
		generally.addView(setTextView3);

		View setLine3 = new View(MainActivity.this);
		setLine3.setBackgroundColor(Color.GRAY);
		Unit.setRLFrame(setLine3, 0, rowHeight * 3 + 120, width, 1);
		generally.addView(setLine3);
		
		ImageView setImageView4 = new ImageView(MainActivity.this);
		setImageView4.setImageResource(R.drawable.icon_alarm);
		Unit.setRLFrame(setImageView4, 20, rowHeight * 3 + 140, rowHeight, rowHeight);
		generally.addView(setImageView4);
		
		boolean alarmStatu = preferences.getBoolean("alarmstatu", false);
		setButton4 = new ImageButton(MainActivity.this);
		setButton4.setBackgroundResource(alarmStatu ? R.drawable.btn_on : R.drawable.btn_off);
		// The on/off toggles are tmp wide and half as tall, 30 pixels down in their row.
		Unit.setRLFrame(setButton4, width - 20 - tmp, rowHeight * 3 + 140 + 30,tmp, tmp/2);
		setButton4.setOnClickListener(setButton4OnClickListener);
		generally.addView(setButton4);
		
		TextView setTextView41 = new TextView(MainActivity.this);
		setTextView41.setText(getString(R.string.set_alarm));
		setTextView41.setTextSize(20);
		setTextView41.setTextColor(Color.BLACK);
		setTextView41.setGravity(Gravity.CENTER_VERTICAL);
		Unit.setRLFrame(setTextView41, 20 + rowHeight + 10, rowHeight * 3 + 140, tmp, rowHeight);
		generally.addView(setTextView41);
		
		// With no alarm stored, the time shown falls back to 12:00.
		String alarmStr = preferences.getString("alarm", "");
		if(alarmStr == "")
			alarmStr = "12:00";
		
		setTextView42 = new TextView(MainActivity.this);
		setTextView42.setText(alarmStr);
		setTextView42.setTextSize(20);
		setTextView42.setTextColor(Color.rgb(0xf6, 0x92, 0x1e));
		setTextView42.setGravity(Gravity.CENTER_VERTICAL);
		Unit.setRLFrame(setTextView42, 20 + rowHeight + 10 + tmp + 10, rowHeight * 3 + 140, tmp, rowHeight);
		generally.addView(setTextView42);

		View setLine4 = new View(MainActivity.this);
		setLine4.setBackgroundColor(Color.GRAY);
		Unit.setRLFrame(setLine4, 0, rowHeight * 4 + 160, width, 1);
		generally.addView(setLine4);
		
		ImageView setImageView5 = new ImageView(MainActivity.this);
		setImageView5.setImageResource(R.drawable.icon_move);
		Unit.setRLFrame(setImageView5, 20, rowHeight * 4 + 180, rowHeight, rowHeight);
		generally.addView(setImageView5);
		
		boolean moveStatu = preferences.getBoolean("movestatu", false);
		setButton5 = new ImageButton(MainActivity.this);
		setButton5.setBackgroundResource(moveStatu ? R.drawable.btn_on : R.drawable.btn_off);
		Unit.setRLFrame(setButton5, width - 20 - tmp, rowHeight * 4 + 180 + 30, tmp, tmp/2);
		setButton5.setOnClickListener(setButton5OnClickListener);
		generally.addView(setButton5);
		
		TextView setTextView51 = new TextView(MainActivity.this);
		setTextView51.setText(getString(R.string.set_move));
		setTextView51.setTextSize(20);
		setTextView51.setTextColor(Color.BLACK);
		setTextView51.setGravity(Gravity.CENTER_VERTICAL);
		Unit.setRLFrame(setTextView51, 20 + rowHeight + 10, rowHeight * 4 + 180, tmp, rowHeight);
		generally.addView(setTextView51);
		
		String moveStr = preferences.getString("move", "");
		if(moveStr == "")
			moveStr = "00:30";
		
		setTextView52 = new TextView(MainActivity.this);
		setTextView52.setText(moveStr);
		setTextView52.setTextSize(20);
		setTextView52.setTextColor(Color.rgb(0xf6, 0x92, 0x1e));
		setTextView52.setGravity(Gravity.CENTER_VERTICAL);
		Unit.setRLFrame(setTextView52, 20 + rowHeight + 10 + tmp + 10, rowHeight * 4 + 180, tmp, rowHeight);
		generally.addView(setTextView52);
		
		View setLine5 = new View(MainActivity.this);
		setLine5.setBackgroundColor(Color.GRAY);
		Unit.setRLFrame(setLine5, 0, rowHeight * 5 + 200, width, 1);
		generally.addView(setLine5);

		ImageButton setOpenDetail = new ImageButton(MainActivity.this);
		setOpenDetail.setBackgroundResource(R.drawable.set_open_detail);
		Unit.setRLFrame(setOpenDetail, 100, rowHeight * 5 + 220, width - 200, rowHeight);
		setOpenDetail.setOnClickListener(setOpenDetailOnClickListener);
		generally.addView(setOpenDetail);
		
		View setLine6 = new View(MainActivity.this);
		setLine6.setBackgroundColor(Color.GRAY);
		Unit.setRLFrame(setLine6, 0, rowHeight * 6 + 240, width, 1);
		generally.addView(setLine6);

		TextView gs = new TextView(MainActivity.this);
		gs.setText(getString(R.string.compay_info));
		gs.setGravity(Gravity.CENTER);
		Unit.setRLFrame(gs, 0, rowHeight * 6 + 240, width, rowHeight);
		generally.addView(gs);
	}

	/**
	 * Lets the user pick an alarm time, starting at the current time in 24-hour form, then stores
	 * it, turns the alarm on and sends it to the band as command 0x50 with enable byte 0x01.
	 */
	private void showAddAlarmDialog() {
		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, 
							int hourOfDay, int minute) {
						String string = String.format("%02d:%02d", hourOfDay, minute);

						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("alarm", string);
						editor.putBoolean("alarmstatu", true);
						editor.commit();

						setButton4.setBackgroundResource(R.drawable.btn_on);
						setTextView42.setText(string);

						// Example: 07:30 gives 0x00 + 0x07 + 0x50 + 0x01 + 7 + 30 = 125, so the
						// checksum is 256 - 125 = 131.
						int[] sendBuf = { 0xaa, 0x00, 0x07, 0x50, 0x01, hourOfDay, minute,
								0 };
						int tmp = 0;

						for (int i = 1; i < sendBuf.length - 1; i++) {
							tmp += sendBuf[i];
						}

						// When the sum's low byte is 0 this gives 256, which the byte narrowing in
						// sendDataToMCU turns into 0, the same low byte as the & 0xff form used
						// elsewhere.
						sendBuf[sendBuf.length - 1] = 256 - (tmp & 0xff);

						sendDataToMCU(sendBuf);
					}
		}, hourOfDay, minute, true);
		
		timePickerDialog.show();
	}
	
	/**
	 * Lets the user pick the move reminder interval as hours and minutes, starting from the stored
	 * "HH:MM" value or 00:30, then stores it, turns it on and sends it as command 0x51.
	 */
	private void showMoveAlarmDialog() {
		String moveDefault = preferences.getString("move", "");
		if(moveDefault == "")
			moveDefault = "00:30";
		
		String[] moveValues = moveDefault.split("\\:");
		
		TimePickerDialog timePickerDialog = new TimePickerDialog(MainActivity.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, 
							int hourOfDay, int minute) {
						int hourUser = 0;
						int minuteUser = 0;
						// Example of the clamp below: 00:20 is 20 minutes and becomes 00:30, and
						// 03:00 is 180 minutes and becomes 02:00.
						int timelength = hourOfDay * 60 + minute;

						// the reminder interval is kept between 30 and 120 minutes
						if(timelength < 30){
							hourUser = 0;
							minuteUser = 30;
						}else if(timelength > 2 * 60){
							hourUser = 2;
							minuteUser = 0;
						}else{
							hourUser = hourOfDay;
							minuteUser = minute;
						}

						timelength = hourUser * 60 + minuteUser;
						
						String string = String.format("%02d:%02d",hourUser, minuteUser);

						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("move", string);
						editor.putBoolean("movestatu", true);
						editor.commit();

						setButton5.setBackgroundResource(R.drawable.btn_on);
						setTextView52.setText(string);

						// Minutes go as a big-endian 16-bit value: 01:15 is 75, sent as 0x00 then
						// 0x4b, and the checksum is 256 - (7 + 81 + 1 + 75) = 92.
						int[] sendBuf = { 0xaa, 0x00, 0x07, 0x51, 0x01, (timelength >> 8) & 0xff,  timelength & 0xff, 0 };
						int tmp = 0;

						for (int i = 1; i < sendBuf.length - 1; i++) {
							tmp += sendBuf[i];
						}

						sendBuf[sendBuf.length - 1] = 256 - (tmp & 0xff);

						sendDataToMCU(sendBuf);
					}
		}, Integer.valueOf(moveValues[0]), Integer.valueOf(moveValues[1]), true);
		
		timePickerDialog.show();
	}
	
	
	/**
	 * Starts a scan only while no band is linked; handleFoundDevice then connects to the matching
	 * device.
	 */
	private View.OnClickListener setButton1OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (uDeviceConnectedFlag == false)
				mBleWrapper.startScanning();
		}
	};

	private View.OnClickListener setButton2OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			synchroTimerFunc();
		}
	};

	/**
	 * Sends the 5-byte 0x40 frame; its checksum is (256 - (0x00 + 0x04 + 0x40)) & 0xff = 256 - 68
	 * = 188, which is 0xbc.
	 */
	private View.OnClickListener setButton3OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int[] sendBuf = { 0xaa, 0x00, 0x04, 0x40, 0x00 };
			int tmp = 0;

			for (int i = 1; i < sendBuf.length - 1; i++) {
				tmp += sendBuf[i];
			}

			sendBuf[sendBuf.length - 1] = (256 - tmp) & 0xff;

			sendDataToMCU(sendBuf);
		}
	};
	
	/**
	 * Off to on goes through the time dialog, so the alarm is marked on only once a time has been
	 * set; on to off stores off and sends the stored time with enable byte 0x00.
	 */
	private View.OnClickListener setButton4OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean alarmStatu = preferences.getBoolean("alarmstatu", false);
			
			if(!alarmStatu){
				showAddAlarmDialog();
			}else{
				setButton4.setBackgroundResource(R.drawable.btn_off);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("alarmstatu", false);
				editor.commit();
				
				String alarm = preferences.getString("alarm", "");
				String[] alarmValue = alarm.split("\\:");
				// "alarmstatu" becomes true only in showAddAlarmDialog, which stores "alarm" at
				// the same time, so an "HH:MM" value is present when this branch splits it.
				int[] sendBuf = { 0xaa, 0x00, 0x07, 0x50, 0x00, Integer.valueOf(alarmValue[0]), Integer.valueOf(alarmValue[1]), 0 };
				int tmp = 0;

				for (int i = 1; i < sendBuf.length - 1; i++) {
					tmp += sendBuf[i];
				}

				sendBuf[sendBuf.length - 1] = (256 - tmp) & 0xff;

				sendDataToMCU(sendBuf);
			}
		}
	};
	
	/**
	 * Works like the alarm toggle, for the move reminder and command 0x51.
	 */
	private View.OnClickListener setButton5OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean moveStatu = preferences.getBoolean("movestatu", false);
			
			if(!moveStatu){
				showMoveAlarmDialog();
			}else{
				setButton5.setBackgroundResource(R.drawable.btn_off);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("movestatu", false);
				editor.commit();
				
				String alarm = preferences.getString("move", "");
				
				String[] alarmValue = alarm.split("\\:");
				// The stored "HH:MM" is turned back into minutes, so "01:15" gives 75, sent high
				// byte first.
				int alarmValueInt = Integer.valueOf(alarmValue[0]) * 60 + Integer.valueOf(alarmValue[1]);
				
				int[] sendBuf = { 0xaa, 0x00, 0x07, 0x51, 0x00, (alarmValueInt >> 8) & 0xff,  alarmValueInt & 0xff, 0 };
				int tmp = 0;

				for (int i = 1; i < sendBuf.length - 1; i++) {
					tmp += sendBuf[i];
				}

				sendBuf[sendBuf.length - 1] = (256 - tmp) & 0xff;

				sendDataToMCU(sendBuf);
			}
		}
	};

	/**
	 * Opens this app's system details page, where its permissions can be changed.
	 */
	private View.OnClickListener setOpenDetailOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
			startActivity(intent);
		}
	};

	/**
	 * Builds the first tab on the first focus change, by which time generally has been laid out;
	 * initPersonInfoView sizes every row from its width and height.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!started) {
			started = true;
			
			initPersonInfoView();
		}
	}

	/**
	 * Marks the band linked and switches the connect button image if the settings tab has been
	 * built.
	 */
	private void showBluetoothDeviceConnected() {
		Unit.myToast(this, "Connected Bluetooth Device!");

		uDeviceConnectedFlag = true;

		if (setButton1 != null) {
			setButton1.setBackgroundResource(R.drawable.set_connected);
		}
	}

	/**
	 * Marks the band unlinked and starts scanning again at once, so the band is linked again when
	 * it reappears.
	 */
	private void showBluetoothDeviceDisConnected() {
		Unit.myToast(this, "Disconnected Bluetooth Device!");

		uDeviceConnectedFlag = false;

		mBleWrapper.startScanning();

		if (setButton1 != null) {
			setButton1.setBackgroundResource(R.drawable.set_connect);
		}
	}

	/**
	 * Handles three results: declining Bluetooth closes the app, a picked image (code 11) goes to
	 * cropping, and the cropped image (code 12) becomes the avatar and is saved.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_CANCELED) {
			try {
				// After API 7 the app goes to the home screen and ends its own process; on older
				// versions the package is restarted through ActivityManager.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					android.os.Process
							.killProcess(android.os.Process.myPid());
					System.exit(0);
				} else {
					ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					am.restartPackage(getPackageName());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == 12 && resultCode == RESULT_OK) {
			if (data != null) {
				// The crop screen returns the bitmap in the "data" extra because crop asks for
				// return-data.
				Bitmap bm = (Bitmap) data.getParcelableExtra("data");
				picView.setImageBitmap(bm);
				saveBitmap(bm);
			}
		}
	}

	/**
	 * Asks a crop screen for a square 250 by 250 image, returned as data with result code 12.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 12);
	}

	/**
	 * Writes the avatar as picViewName.png in a MyBitmapName folder on external storage, the file
	 * initPersonInfoView loads; mkdir creates just that one folder level, and the quality value is
	 * ignored for PNG.
	 */
	private void saveBitmap(Bitmap bm) {
		File appDir = new File(Environment.getExternalStorageDirectory()
				+ "/MyBitmapName/");
		if (!appDir.exists()) {
			appDir.mkdir();
		}

		File file = new File(appDir, "picViewName.png");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bm.compress(Bitmap.CompressFormat.PNG, 90, bos);

			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back goes to exit, which needs a second press within two seconds; other keys keep the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The first press shows a toast and records the time; a second press within 2000 ms finishes
	 * the activity and ends the process.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT)
					.show();
			exitTime = System.currentTimeMillis();
		} else {
			this.finish();
			System.exit(0);
		}
	}

	/**
	 * A granted request with code 0 shows an information dialog; every result is still passed to
	 * the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_FINE_LOCATION:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle(getString(R.string.grant_title));
				builder.setMessage(getString(R.string.grant_msg));

				builder.setPositiveButton(android.R.string.ok, null);
				builder
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(
									DialogInterface dialogInterface) {

							}
						});
				builder.show();
			}
			break;
		default:
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The secure setting holds the enabled listeners as flattened component names joined by ':';
	 * access counts as enabled if any of them belongs to this package, and an empty or missing
	 * setting gives false.
	 */
	private boolean isNotificationEnabled() {
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(getContentResolver(),
				ENABLED_NOTIFICATION_LISTENERS);
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName
						.unflattenFromString(names[i]);
				// A name that cannot be parsed gives null and is skipped.
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
