/*
 * Interface with two no-argument callbacks, onAction and onDismiss, that implementers fill in.
 */
package app.dispatch3;

public interface ActionCallback
{
	public void onAction();

	public void onDismiss();
}
