/*
 * Records on the enclosing video view's playerView whether the clicked view was a TextView, then
 * passes the event name "video_play_click" with that video view to MBridgeVideoView.access$10300.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.BaseClickListener;

final class MBridgeVideoView$12$1 extends BaseClickListener {
    final /* synthetic */ MBridgeVideoView$12 this$1;

    MBridgeVideoView$12$1(MBridgeVideoView$12 outer) {
        this.this$1 = outer;
    }

    @Override
    protected final void onViewClick(View view) {
        // Text views report click source 1, any other view reports 2
        if (view instanceof TextView) {
            this.this$1.this$0.playerView.setTriggerClickSource(1);
        } else {
            this.this$1.this$0.playerView.setTriggerClickSource(2);
        }
        // Called only after the click source has been set on playerView.
        MBridgeVideoView.access$10300(this.this$1.this$0, "video_play_click");
    }
}
