/*
 * Carries out one view change on the gamepad overlay, chosen by mode. Mode 0 fades the fade-out
 * thread's host gamepad view to transparent. Mode 1 snaps that view back to opaque and clears the
 * thread's fadedOut flag. Any other mode hides the fragment's show and secondary buttons. The
 * fragment constructor always sets mode 2; the FadeoutThread constructor must get 0 or 1, because
 * those branches cast target to FadeoutThread. The work touches views, so it must run on the UI
 * thread.
 */
package app.streaming.gamepad;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

// フェード・アウト用の ImageView を更新します。
class FadeRunnable implements Runnable {

    /**
     * Holds a FadeoutThread or a GamepadFragment, depending on the constructor; each branch casts
     * it back to the type it needs.
     */
    final Object target;
    // 処理の種類
    public final int mode;

    /**
     * FadeRunnable のコンストラクタ
     *
     * @param thread フェード・アウト処理のスレッド
     * @param type   処理の種類
     */
    public FadeRunnable(final FadeoutThread thread, final int type) {
        super();
        this.target = thread;
        this.mode = type;
    }

    public FadeRunnable(final GamepadFragment init) {
        super();
        this.target = init;
        this.mode = 2;
    }

    @Override
    public void run() {

        switch (mode) {
            case 0: {
                // アニメーションを開始

                // 1秒でフェード・アウトさせる
                final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(1000);
                animation.setInterpolator(new AccelerateInterpolator());
                // Fill-after keeps alpha at 0 after the second ends, so the view stays invisible
                // instead of springing back.
                animation.setFillAfter(true);
                animation.setFillEnabled(true);

                final FadeoutThread updater = (FadeoutThread)target;
                updater.host.gamepadView.startAnimation(animation);
            }

            break;


            case 1: {
                // タッチ操作が入ったのでフェード・アウトを停止

                final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                // Zero duration makes the return to full opacity immediate, and fill-after holds
                // it in place of the fade-out's held state.
                animation.setDuration(0);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setFillAfter(true);
                animation.setFillEnabled(true);

                final FadeoutThread updater = (FadeoutThread)target;
                updater.host.gamepadView.startAnimation(animation);

                // Reset so the fade-out thread knows the view is visible again.
                updater.fadedOut = false;
            }

            break;

            default: {
                // When showButton is null nothing is hidden; when it is set, secondaryButton must
                // be set too, since it is not checked separately.
                if (((GamepadFragment)target).showButton != null) {
                    ((GamepadFragment)target).showButton.setVisibility(View.GONE);
                    ((GamepadFragment)target).secondaryButton.setVisibility(View.GONE);
                }
            }
            break;
        }


    }
}
