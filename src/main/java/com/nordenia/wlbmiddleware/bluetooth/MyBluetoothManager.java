/*
 * Holds one shared manager, kept until destroy, that connects paired Bluetooth devices picked from
 * a dialog. getBluetoothDevice opens the list. connect opens the socket on the single worker
 * thread and stores it as the printer or the scanner socket. A scanner socket gets its own reader
 * thread, which posts each code to the static listener. print queues its writes on the same
 * worker, so they run after any connect already queued. Status toasts are posted to the main
 * thread.
 */
package com.nordenia.wlbmiddleware.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the session's Bluetooth printer and barcode scanner connections (RFCOMM, serial port
 * profile). The printer receives ticket text; what the scanner sends goes to the one registered
 * listener on the main thread. Connecting and printing run on one worker thread, in order.
 */
public class MyBluetoothManager {

	public enum BluetoothDeviceType {
		PRINTER, BAR_CODE_SCANNER
	}

	public interface OnScanSucessListener {
		void onReceiveData(String data);
	}

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	// Chinese thermal printers and scanners speak GBK.
	private static final String CHARSET = Charset.isSupported("GBK") ? "GBK" : "UTF-8";

	private static MyBluetoothManager instance;
	/**
	 * Static, so it is kept across getInstance calls and cleared only by removeScanSucessListener
	 * or destroy.
	 */
	private static volatile OnScanSucessListener scanListener;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * One thread runs connects and prints in the order they are queued; destroy shuts it down.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private Context mContext;
	/**
	 * Volatile because the worker and reader threads set and clear these fields while the main
	 * thread reads them.
	 */
	private volatile BluetoothSocket printerSocket;
	private volatile BluetoothSocket scannerSocket;

	/** The context is taken on every call, so the device list opens over the current screen. */
	public static synchronized MyBluetoothManager getInstance(Context context) {
		if (instance == null)
			instance = new MyBluetoothManager();
		instance.mContext = context;
		return instance;
	}

	/** Lists the paired devices and connects the one picked as the given type. */
	public void getBluetoothDevice(final BluetoothDeviceType type) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Also stops when no device is paired, since the dialog would have nothing to list.
		if (adapter == null || !adapter.isEnabled() || adapter.getBondedDevices().isEmpty()) {
			showMessage(mContext.getString(R.string.MyBluetoothManager_msg_nobluetooth));
			return;
		}
		final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(adapter.getBondedDevices());
		String[] names = new String[devices.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = nameOf(devices.get(i)) + "\n" + devices.get(i).getAddress();
		new AlertDialog.Builder(mContext).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BluetoothDevice device = devices.get(which);
				BluetoothSocket current = type == BluetoothDeviceType.PRINTER ? printerSocket : scannerSocket;
				// Picking the device already connected as this type only reports it; picking a
				// different device replaces the connection.
				if (isConnected(current) && device.equals(current.getRemoteDevice())) {
					showMessage(mContext.getString(R.string.MyBluetoothManager_msg_hasconnected) + nameOf(device));
					return;
				}
				connect(device, type);
			}
		}).show();
	}

	private void connect(final BluetoothDevice device, final BluetoothDeviceType type) {
		final String connecting = mContext.getString(R.string.MyBluetoothManager_sub_connecting) + nameOf(device);
		final String success = mContext.getString(R.string.MyBluetoothManager_sub_connectsuccess) + nameOf(device);
		final String fail = mContext.getString(R.string.MyBluetoothManager_sub_failreason);
		showMessage(connecting);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					// A discovery scan that is still running slows down or breaks the connect, so
					// it is cancelled first.
					BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
				} catch (IOException e) {
					// socket is still null if creating it failed, and close ignores null.
					close(socket);
					showMessage(fail + e.getMessage());
					return;
				}
				// destroy may have run while this connect was in progress; the socket is then
				// closed instead of being stored in the dropped manager.
				if (instance != MyBluetoothManager.this) {
					close(socket);
					return;
				}
				if (type == BluetoothDeviceType.PRINTER) {
					// The new socket is stored before the old one is closed. The old reader
					// thread, failing on its closed socket, then sees it is no longer current and
					// neither clears the field nor reports a disconnect.
					BluetoothSocket old = printerSocket;
					printerSocket = socket;
					close(old);
				} else {
					BluetoothSocket old = scannerSocket;
					scannerSocket = socket;
					close(old);
					startReading(socket);
				}
				showMessage(success);
			}
		});
	}

	/** Hands each line the scanner sends (line breaks dropped) to the listener on the main thread. */
	private void startReading(final BluetoothSocket socket) {
		new Thread() {
			@Override
			public void run() {
				ByteArrayOutputStream line = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				try {
					InputStream in = socket.getInputStream();
					int n;
					// read blocks, which is why this runs on its own thread; the loop ends on -1
					// or on the IOException raised once the socket closes.
					while ((n = in.read(buf)) != -1) {
						for (int i = 0; i < n; i++) {
							// Example: the bytes "123\r\n" deliver "123" at '\r'; at '\n' the line
							// is empty, and deliver skips it.
							if (buf[i] == '\n' || buf[i] == '\r')
								deliver(line);
							else
								line.write(buf[i]);
						}
						// A scanner that ends its codes with no line break sends each code at once.
						if (in.available() == 0)
							deliver(line);
					}
				} catch (IOException e) {
				}
				// Only the current scanner socket is cleared and reported; a socket already
				// replaced by connect or cleared by destroy ends silently.
				if (scannerSocket == socket) {
					scannerSocket = null;
					close(socket);
					showMessage(mContext.getString(R.string.MyBluetoothManager_sub_disconnect));
				}
			}
		}.start();
	}

	private void deliver(ByteArrayOutputStream line) throws IOException {
		if (line.size() == 0)
			return;
		// The text is decoded before reset, and the final string keeps the value for the posted
		// task after the buffer is reused.
		final String data = line.toString(CHARSET);
		line.reset();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the task runs, so one removed in the meantime receives
				// nothing.
				OnScanSucessListener listener = scanListener;
				if (listener != null)
					listener.onReceiveData(data);
			}
		});
	}

	/** Sends the text to the connected printer. */
	public void print(final String text) {
		// The socket is read once and checked before queuing, so the write goes to the printer
		// connected at this moment even if it is replaced later.
		final BluetoothSocket socket = printerSocket;
		if (!isConnected(socket)) {
			showMessage(mContext.getString(R.string.MyBluetoothManager_sub_disconnect));
			return;
		}
		final String fail = mContext.getString(R.string.MyBluetoothManager_sub_failreason);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream out = socket.getOutputStream();
					out.write(text.getBytes(CHARSET));
					out.flush();
				} catch (IOException e) {
					// The field is cleared only if it still holds this socket, so a newer printer
					// connection is kept.
					if (printerSocket == socket)
						printerSocket = null;
					close(socket);
					showMessage(fail + e.getMessage());
				}
			}
		});
	}

	/** Closes the printer connection. */
	public void realeaseConnection() {
		BluetoothSocket socket = printerSocket;
		// Only the printer is closed; the scanner stays connected.
		printerSocket = null;
		if (socket != null) {
			close(socket);
			showMessage(mContext.getString(R.string.MyBluetoothManager_sub_disconnect));
		}
	}

	/** Closes both connections and drops the instance and the scan listener (logout). */
	public static synchronized void destroy() {
		// The listener is cleared even when no instance exists.
		scanListener = null;
		if (instance == null)
			return;
		BluetoothSocket printer = instance.printerSocket, scanner = instance.scannerSocket;
		instance.printerSocket = null;
		instance.scannerSocket = null;
		close(printer);
		close(scanner);
		// shutdown still runs tasks already queued; a pending connect then finds instance changed
		// and closes its socket.
		instance.worker.shutdown();
		instance = null;
	}

	/** True while the printer or the scanner is connected. */
	public static boolean isBluetoothConnected() {
		// instance is read once, so a concurrent destroy cannot null it between the two checks.
		MyBluetoothManager m = instance;
		return m != null && (isConnected(m.printerSocket) || isConnected(m.scannerSocket));
	}

	public static void setOnScanSucessListener(OnScanSucessListener listener) {
		scanListener = listener;
	}

	public static void removeScanSucessListener() {
		scanListener = null;
	}

	private static boolean isConnected(BluetoothSocket socket) {
		return socket != null && socket.isConnected();
	}

	private static void close(BluetoothSocket socket) {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private static String nameOf(BluetoothDevice device) {
		String name = device.getName();
		return name != null ? name : device.getAddress();
	}

	private void showMessage(final String message) {
		// The application context outlives the screen that set mContext, so a toast posted later
		// still has a context to use.
		final Context context = mContext.getApplicationContext();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
