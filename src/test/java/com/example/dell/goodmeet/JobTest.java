package com.example.dell.goodmeet;

import com.example.dell.goodmeet.activity.MeetingListActivity;
import com.example.dell.goodmeet.activity.MeetingRoomActivity;
import com.example.dell.goodmeet.common.Global;
import com.example.dell.goodmeet.tools.GreenDaoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import stubserver.StandInServer;

import static org.junit.Assert.assertTrue;

/** A job run as a user runs it: the stand-in server on 127.0.0.1 and the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected StandInServer server;
    protected AppDriver app;

    @Before
    public void startServerAndApp() throws Exception {
        server = StandInServer.start(Path.of("stubs/server/data"));
        app = new AppDriver().launch("127.0.0.1");
        app.tap("privacy_tip_ok");
    }

    @After
    public void stop() throws Exception {
        app.close();
        GreenDaoManager.getInstance().closeConnection();
        Global.clearAllCachedData();
        server.close();
    }

    /** Signs in by account and waits for the room list. */
    protected void signIn(String name, String password) throws Exception {
        app.type("edit_name", name).type("edit_pass", password).tap("act_login_button");
        assertTrue(app.waitForActivity(MeetingListActivity.class, 10000));
    }

    /** Signs in and joins the room at position in the list, waiting for the meeting room. */
    protected void joinRoom(String name, String password, int position) throws Exception {
        signIn(name, password);
        app.item("rv_meeting", position);
        assertTrue(app.waitForActivity(MeetingRoomActivity.class, 10000));
        app.waitFor(500);
    }
}
