package com.nordenia.wlbstockmanage;

import android.os.Environment;

import erpstub.ErpServer;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The host that the app runs in under Robolectric: mounted external storage (the app keeps its
 * databases there and exits without it) and the ERP server stand-in, started once on the port
 * that the demo server setting names.
 */
public final class TestHost {

	private static ErpServer server;

	public static synchronized ErpServer start() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			if (System.getProperty("erpstub.port") == null) {
				try (ServerSocket socket = new ServerSocket(0)) {
					System.setProperty("erpstub.port", String.valueOf(socket.getLocalPort()));
				}
			}
			server = new ErpServer(Integer.getInteger("erpstub.port"));
			server.start();
		}
		return server;
	}
}
