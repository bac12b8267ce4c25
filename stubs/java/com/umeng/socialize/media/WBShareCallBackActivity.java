// Stand-in for the share SDK's com.umeng.socialize.media.WBShareCallBackActivity (no registry
// serves the SDK). Weibo calls it back after a share; this stand-in shares through Android's own
// share sheet, so nothing calls back and it just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
