package com.nordenia.wlbmiddleware.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.ListAdapter;

import com.nordenia.wlbstockmanage.TestHost;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

/**
 * The Bluetooth devices of the tests (not a test itself): Robolectric's Bluetooth shadows pair
 * them, and its one shared socket stands for the printer and the scanner alike.
 */
public final class BtSteps {

	/** Switches Bluetooth on with these devices paired, after dropping an earlier test's manager. */
	public static void pair(String... names) {
		MyBluetoothManager.destroy();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice[] devices = new BluetoothDevice[names.length];
		for (int i = 0; i < names.length; i++) {
			devices[i] = adapter.getRemoteDevice("00:11:22:33:44:0" + i);
			shadowOf(devices[i]).setName(names[i]);
		}
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(devices)));
	}

	/** Picks the device with this name in the device list shown last. */
	public static void choose(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().startsWith(name + "\n"))
				shadowOf(dialog).clickOnItem(i);
	}

	/** The socket that every device opens under Robolectric. */
	public static BluetoothSocket socket() {
		try {
			return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:00")
					.createRfcommSocketToServiceRecord(UUID.randomUUID());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The scanner reads a code: it sends it, ended by a line break. */
	public static void scan(String code) throws IOException {
		shadowOf(socket()).getInputStreamFeeder().write((code + "\r\n").getBytes("GBK"));
		shadowOf(socket()).getInputStreamFeeder().flush();
	}

	/** What the printer received, read once as many bytes as the expected text has arrived. */
	public static String printed(String expected) throws Exception {
		InputStream sink = shadowOf(socket()).getOutputStreamSink();
		int length = expected.getBytes("GBK").length;
		TestHost.waitFor(() -> available(sink) >= length);
		byte[] got = new byte[available(sink)];
		int n = sink.read(got);
		return new String(got, 0, Math.max(n, 0), "GBK");
	}

	private static int available(InputStream in) {
		try {
			return in.available();
		} catch (IOException e) {
			return 0;
		}
	}
}
