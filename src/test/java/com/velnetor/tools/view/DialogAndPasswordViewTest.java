/*
 * Runs DialogDisplay and GridPasswordView inside a real FragmentActivity. Each step idles the main
 * looper so that shows and dismissals take effect, then inspects the latest dialog through
 * ShadowDialog. Listener calls are recorded into local arrays or a StringBuilder, so their order
 * can be asserted.
 */
package com.velnetor.tools.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.velnetor.tools.R;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.zenvora.chat.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The loader and the two-button dialog of DialogDisplay, and the grid password input, in an activity. */
@RunWith(RobolectricTestRunner.class)
public class DialogAndPasswordViewTest {

    @Test
    public void loaderAndLeftRightDialogShowAndClose() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogDisplay.getInstance().dialogLoading(activity, "加载中...");
        ShadowLooper.idleMainLooper();
        Dialog loader = ShadowDialog.getLatestDialog();
        assertEquals("加载中...", ((TextView) loader.findViewById(R.id.textview_message)).getText().toString());
        DialogDisplay.getInstance().dialogCloseLoading(activity);
        // Closing twice must not throw. The second call finds no loader left to close.
        DialogDisplay.getInstance().dialogCloseLoading(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(loader.isShowing());

        final String[] clicked = new String[1];
        // setCanceledOnTouchOutside returns the DialogDisplay itself, so the call chains.
        // dialogLeftAndRight only builds the fragment, which the test then shows under its own
        // tag.
        final InputPwdErrorDialogFragment fragment = DialogDisplay.getInstance().setCanceledOnTouchOutside(false)
                .dialogLeftAndRight(activity, "密码错误", "重试", "忘记密码", new InputPwdErrorDialogFragment.InputPwdErrorListener() {
                    @Override
                    public void onLeft() {
                        clicked[0] = "left";
                    }

                    @Override
                    public void onRight() {
                        clicked[0] = "right";
                    }
                });
        fragment.show(activity.getSupportFragmentManager(), "pwd_error");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("重试", ((TextView) dialog.findViewById(R.id.tv_left)).getText().toString());
        dialog.findViewById(R.id.tv_right).performClick();
        // The click alone is not assumed to dismiss, so the test dismisses and idles before
        // checking that the dialog is gone.
        fragment.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals("right", clicked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gridPasswordTakesInputAndReportsBothListenerForms() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GridPasswordView view = new GridPasswordView(activity);
        activity.setContentView(view);
        final StringBuilder events = new StringBuilder();
        view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {
                events.append("c");
            }

            @Override
            public void onInputFinish(String psw) {
                events.append("[").append(psw).append("]");
            }

            @Override
            public void onFinish(String psw) {
                events.append("f");
            }
        });
        // Seven digits are typed one at a time, one more than the six cells hold.
        for (char c : "1234567".toCharArray()) {
            view.getEditText().append(String.valueOf(c));
        }
        assertEquals("123456", view.getPassWord());
        // The first five digits each give a change ("ccccc"). The sixth gives a change, then
        // onInputFinish with the full password, then onFinish. The seventh digit adds no event and
        // is not kept.
        assertEquals("ccccc" + "c[123456]f", events.toString());
        // Screen.text joins the visible texts with newlines. The six cells show bullets until
        // visibility is switched on.
        assertTrue(Screen.text(activity).contains("●\n●\n●\n●\n●\n●"));
        view.setPasswordVisibility(true);
        assertTrue(Screen.text(activity).contains("1\n2\n3\n4\n5\n6"));
        view.clearPassword();
        assertEquals("", view.getPassWord());
    }
}
