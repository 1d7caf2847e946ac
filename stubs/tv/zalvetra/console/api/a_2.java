/** Stand-in for the console SDK's response listener that ignores a cancel. */
package tv.zalvetra.console.api;

public abstract class a_2<T> implements d<T>
{
	@Override
	public void onCancel()
	{
	}
}
