package com.zenvora.chat.service;

import static com.zenvora.chat.login.Steps.login;
import static com.zenvora.chat.login.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zenvora.chat.R;
import com.zenvora.chat.Screen;
import com.zenvora.chat.StandIn;
import com.zenvora.chat.main.activity.ShareActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A share from another app: its app is looked up on the server, then the share screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
        StandIn.call("/__standin/shareapp?app_key=game7&app_name=%E5%B0%8F%E6%B8%B8%E6%88%8F&icon_a=https://cdn.example/a.png&icon_b=https://cdn.example/b.png");
    }

    private static Intent share(String appId, String text) {
        return new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .putExtra("appId", appId).putExtra("share_type", "t_text").putExtra("text_content", text)
                .putExtra("cj_object_msg_sence", 0);
    }

    private static Intent next(final LaunchActivity launch) throws Exception {
        waitFor("the next screen", () -> shadowOf(launch).peekNextStartedActivity() != null);
        return shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void shareOfARegisteredAppReachesTheShareScreenAgainOnANewIntent() throws Exception {
        login("share1");
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class, share("game7", "第一次"));
        final LaunchActivity launch = controller.setup().get();
        Intent first = next(launch);
        assertEquals(ShareActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("小游戏", first.getStringExtra("app_name"));
        assertEquals("https://cdn.example/b.png", first.getStringExtra("icon_b"));
        String shown = Screen.text(Robolectric.buildActivity(ShareActivity.class, first).setup().get());
        assertTrue(shown, shown.contains("text_content: 第一次") && shown.contains("app_name: 小游戏"));

        controller.newIntent(share("game7", "第二次"));
        assertEquals("第二次", next(launch).getStringExtra("text_content"));
    }

    @Test
    public void shareOfAnUnknownAppShowsTheReturnPage() throws Exception {
        login("share2");
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, share("nobody", "x")).setup().get();
        waitFor("the return page", () -> launch.findViewById(R.id.layout_launch).getVisibility() == View.VISIBLE);
        launch.findViewById(R.id.bt_return).performClick();
        assertTrue(launch.isFinishing());
    }
}
