/*
 * Animates a ProgressBar toward each reported value and fades it out once 100 is reached.
 * updateProgress is the entry point: values below 100 start a decelerating step from the bar's
 * current progress. The first value at or above 100 sets the finished flag and runs the fade,
 * whose end listener calls resetProgress and then hides the bar. The finished flag belongs to the
 * instance, not to the bar.
 */
package ne.sh.utils.commom.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class ProgressAnimator {
	private int duration = 1200; // Default animation duration in milliseconds
	private boolean finished;
	
	/**
	 * Fades alpha over duration while the update listener fills the rest from target to 100; for
	 * example, target 60 at fraction 0.5 gives 60 + 40 * 0.5 = 80, and any value under 20 is shown
	 * as 20.
	 */
	private void completeAndHide(final ProgressBar progressBar,final int target) {
		// Fade out while moving the progress from target to 100%
		ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "alpha", 1.0f, 0.0f);
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());
		
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = animation.getAnimatedFraction();
				int progressValue = (int) (target + ((100 - target) * fraction));
				if (progressValue < 20) {
					progressBar.setProgress(20);
				}else {
					progressBar.setProgress(progressValue);
				}
			}
		});
		
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Reset progress and visibility after animation ends
				resetProgress(progressBar);
				// resetProgress has just made the bar visible at full alpha and cleared finished,
				// so the bar is hidden again here, ready for the next run.
				progressBar.setVisibility(View.GONE);
			}
		});
		
		animator.start();
	}
	
	private void animateProgressStep(ProgressBar progressBar, int start, int end) {
		ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", start, end);
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}
	
	public void resetProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setAlpha(1.0f);
		progressBar.setProgress(0);
		finished = false;
	}
	
	public void updateProgress(ProgressBar progressBar, int newProgress) {
		int currentProgress = progressBar.getProgress();
		// When reaching 100%, only complete the animation the first time
		if (newProgress >= 100 && !finished) {
			finished = true;
			progressBar.setProgress(newProgress);
			completeAndHide(progressBar, progressBar.getProgress());
		} else if (newProgress < 100) {
			// Normal steady animation below 100%
			animateProgressStep(progressBar, currentProgress, newProgress);
		}
	}
}
