/*
 * Service with no behaviour; onBind returns null, so there is no binding interface.
 */
package com.bririvia.bohaojingling.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class EmptyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
