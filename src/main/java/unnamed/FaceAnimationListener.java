/*
 * Callback contract for an animation's start, progress, finish and current state.
 */
package unnamed;

public interface FaceAnimationListener {

	public void onStart();

	public void onProgress(float progress);

	public void onFinish();

	public int getState();

}
