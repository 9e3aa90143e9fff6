/*
 * Stand-in for the sign-in and share service (a social SDK) that the game hands to Fenravo.iLogin
 * and Fenravo.iShare. It reaches no platform: login signs a stand-in player in at once and reports
 * it through FenravoUtil.loginSuccess; share logs what it would share.
 */
package social;

import android.util.Log;

import com.fenravo.game.common.FenravoUtil;
import com.fenravo.game.common.ILogin;
import com.fenravo.game.common.IShare;

import java.util.HashSet;
import java.util.Set;

public class SignInShareService implements ILogin, IShare {

	private static final String TAG = "SignInShareService";

	private final Set<Integer> signedIn = new HashSet<Integer>();

	@Override
	public void login(int platform) {
		signedIn.add(platform);
		// The stand-in player of this platform, without a head image.
		FenravoUtil.getInstace().loginSuccess(getUserId(platform), "Player " + platform, "standin", "default");
	}

	@Override
	public void logout(int platform) {
		signedIn.remove(platform);
	}

	@Override
	public boolean needLogin(int platform) {
		return !signedIn.contains(platform);
	}

	@Override
	public String getUserId(int platform) {
		return "player_" + platform;
	}

	@Override
	public void share(String title, String content, String imgPath) {
		Log.d(TAG, "share title=" + title + ", content=" + content + ", image=" + imgPath);
	}
}
