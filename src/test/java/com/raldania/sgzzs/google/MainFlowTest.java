package com.raldania.sgzzs.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.velritec.fgsdk.api.FGSDKApi;

import org.junit.Test;

public class MainFlowTest extends AppTestBase {

    @Test
    public void signInLeadsToGamePageWithIssuedToken() {
        MainActivity activity = startToGamePage("g-100");
        String url = loadedUrl(activity);
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18080/game/index\\.html\\?api_token=[0-9a-f]{32}"));
        assertEquals(url, FGSDKApi.getCache("FG_HOST_URL"));
        assertEquals(View.GONE, activity.findViewById(com.velritec.fgsdk.R.id.fg_boot_panel).getVisibility());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertTrue(dialogTexts().isEmpty());
    }
}
