package app.layout;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for layout daum_login_sdk_login_bridge_fragment.
 */
public final class LoginBridgeBinding implements ViewBinding {

    @NonNull
    public final NestedScrollView rootView;

    @NonNull
    public final Button directKakaoLogin;

    @NonNull
    public final LinearLayout integrate;

    @NonNull
    public final Button join;

    @NonNull
    public final LinearLayout kakaoLogin;

    @NonNull
    public final Button openDaumAccountEndNotice;

    public LoginBridgeBinding(@NonNull NestedScrollView rootView, @NonNull Button directKakaoLogin, @NonNull LinearLayout integrate, @NonNull Button join, @NonNull LinearLayout kakaoLogin, @NonNull Button openDaumAccountEndNotice) {
        this.rootView = rootView;
        this.directKakaoLogin = directKakaoLogin;
        this.integrate = integrate;
        this.join = join;
        this.kakaoLogin = kakaoLogin;
        this.openDaumAccountEndNotice = openDaumAccountEndNotice;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }
}
