/*
 * Holds a log tag and an enum naming four ad formats.
 */
package bridavex.swiftconnection;

public class AdUtil {
    public static final String TAG = AdUtil.class.getName();
    public enum AdType {
        BannerAd,
        InterstitialAd,
        RewardedAd,
        NativeAd
    }

}
