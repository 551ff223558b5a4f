/*
 * A bound-only service whose LocalBinder returns this same instance, so clients in this process
 * call it directly. It keeps an int connection state that getConnectionState reads and stopVPN
 * resets to 0.
 */
package app.quavivia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/* Stand-in for the VPN tunnel, which is not rebuilt here: a bound service that holds the connection state (5 = connected). */
public class OpenVpnService extends Service {

	private int connectionState;

	public class LocalBinder extends Binder {
		public OpenVpnService getService() {
			return OpenVpnService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public int getConnectionState() {
		return connectionState;
	}

	public void stopVPN() {
		connectionState = 0;
	}
}
