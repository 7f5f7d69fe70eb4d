package tiktokstub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the TikTok client app, for the tests and the example: it is installed in
 * Robolectric's package manager, and turns the open SDK's request intents into its answer intents.
 */
public class TikTokClient {
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The answer to a log-in request: the same state, and on success a new auth code from the open API. */
    public static Intent authAnswer(Intent request, OpenApiServer api, int errorCode) {
        Intent answer = answer(request, errorCode, null).putExtra("state", request.getStringExtra("state"));
        if (errorCode == 0) {
            answer.putExtra("auth_code", api.newCode(request.getStringExtra("client_key"), request.getStringExtra("scope")));
        }
        return answer;
    }

    public static Intent shareAnswer(Intent request, int errorCode, int subErrorCode, String errorMsg) {
        return answer(request, errorCode, errorMsg).putExtra("sub_error_code", subErrorCode);
    }

    private static Intent answer(Intent request, int errorCode, String errorMsg) {
        return new Intent().putExtra("type", request.getIntExtra("type", 0) + 1)
                .putExtra("error_code", errorCode).putExtra("error_msg", errorMsg);
    }
}
