/*
 * Binds the meeting room screen's views into a MeetingRoomActivity's fields and releases them
 * again. The constructor looks up each of the seven views by resource ID under a root view and
 * assigns it to the matching activity field, and unbind later nulls those same fields.
 * Construction comes first, and unbind may run only once per instance, because a second call finds
 * no target and throws.
 */
package com.example.dell.goodmeet.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.dell.goodmeet.R;
import com.example.dell.goodmeet.views.CustomFrameLayout;
import com.example.dell.goodmeet.views.MeetingMenu;
import com.example.dell.goodmeet.views.MeetingRoomNavBar;
import com.example.dell.goodmeet.views.MicrophoneView;
import com.example.dell.goodmeet.views.ScreenLayoutMenu;

public class MeetingRoomActivity_ViewBinding implements Unbinder {
    private MeetingRoomActivity target;

    /**
     * With no root given, the activity window's decor view is the search root, so every ID must
     * exist somewhere in the activity's full view tree.
     */
    public MeetingRoomActivity_ViewBinding(MeetingRoomActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MeetingRoomActivity_ViewBinding(MeetingRoomActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the ID is absent or the view is not of the
        // requested class, so a mismatched layout fails here at construction.
        target.navBar = Utils.findRequiredViewAsType(source, R.id.fragment_meeting_title, "field 'navBar'", MeetingRoomNavBar.class);
        target.meetingMenu = Utils.findRequiredViewAsType(source, R.id.fragment_meeting_menu, "field 'meetingMenu'", MeetingMenu.class);
        target.layoutMenu = Utils.findRequiredViewAsType(source, R.id.screen_layout_menu, "field 'layoutMenu'", ScreenLayoutMenu.class);
        target.contentFrame = Utils.findRequiredViewAsType(source, R.id.tv_linnerlayout, "field 'contentFrame'", CustomFrameLayout.class);
        target.microphoneView= Utils.findRequiredViewAsType(source, R.id.relative_microPhoneView, "field 'microphoneView'", MicrophoneView.class);
        target.micphoneImage = Utils.findRequiredViewAsType(source, R.id.imageview_microphone_speaking, "field 'micphoneImage'", ImageView.class);
        target.micphoneTouchText = Utils.findRequiredViewAsType(source, R.id.textview_touch_speaking, "field 'micphoneTouchText'", TextView.class);
    }

    @Override
    public void unbind() {
        final MeetingRoomActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before touching the fields is what makes a repeated unbind throw instead
        // of silently passing.
        this.target = null;

        // Nulling each field drops the activity's references to the views once the bindings are
        // released.
        target.navBar = null;
        target.meetingMenu = null;
        target.layoutMenu = null;
        target.contentFrame = null;
        target.microphoneView=null;
        target.micphoneImage=null;
        target.micphoneTouchText=null;
    }
}
