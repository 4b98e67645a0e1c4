package com.nordenia.wlbstockmanage;

import erpstub.ErpServer;

import java.io.IOException;
import java.net.ServerSocket;

/** Starts the ERP server stand-in once, on the port that the demo server setting names. */
public final class ErpStandIn {

	private static ErpServer server;

	public static synchronized ErpServer start() throws IOException {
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
