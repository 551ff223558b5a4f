/*
 * Binds OpenVpnService with BIND_AUTO_CREATE as soon as a connector is built, so the service is
 * created if it is not running. When the connection arrives, the service is stored in the public
 * field first and then passed to onUpdate.
 */
package app.openconnect.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.quavivia.service.OpenVpnService;

//binds OpenVpnService and hands it to onUpdate once bound
public abstract class VPNConnector {

	public OpenVpnService service;
	private final Context context;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((OpenVpnService.LocalBinder) binder).getService();
			onUpdate(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the service's process is lost, not after unbind, and
			// subclasses are not told, so readers of service must expect null.
			service = null;
		}
	};

	public VPNConnector(Context context, boolean isActivity) {
		this.context = context;
		context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public abstract void onUpdate(OpenVpnService service);

	//the stand-in tunnel asks nothing, so no dialog is ever open
	public void stopActiveDialog() {
	}

	public void unbind() {
		// Unbinding a connection that is not bound throws IllegalArgumentException, so call this
		// once per connector.
		context.unbindService(connection);
	}
}
