/** Stand-in for the console SDK's response listener. The SDK calls it on the main thread. */
package tv.zalvetra.console.api;

import android.os.Bundle;

public interface d<T>
{
	void onSuccess(T result);

	void onFailure(int nErrorCode, String sErrorMessage, Bundle pOptionalData);

	void onCancel();
}
