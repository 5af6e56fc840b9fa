/* Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Answers every load on the main thread: a slot whose code id is empty or not all digits gets
 * onError, any other gets a placeholder ad.
 */
public class TTAdNative {
    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private static final int ERROR_CODE_ID = -1;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean valid(AdSlot slot) {
        return slot.codeId != null && slot.codeId.matches("[0-9]+");
    }

    private static String refusal(AdSlot slot) {
        return "no ad slot with code id '" + slot.codeId + "'";
    }

    /** How long a splash load takes to answer, as on a slow network; past its timeout it is onTimeout. */
    public static long splashLatency;

    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, final int timeout) {
        final long latency = splashLatency;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (latency > timeout) {
                    listener.onTimeout();
                } else if (valid(slot)) {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                } else {
                    listener.onError(ERROR_CODE_ID, refusal(slot));
                }
            }
        }, latency);
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (valid(slot)) {
                    listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                    listener.onFullScreenVideoCached();
                } else {
                    listener.onError(ERROR_CODE_ID, refusal(slot));
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (valid(slot)) {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    listener.onRewardVideoCached();
                } else {
                    listener.onError(ERROR_CODE_ID, refusal(slot));
                }
            }
        });
    }
}
