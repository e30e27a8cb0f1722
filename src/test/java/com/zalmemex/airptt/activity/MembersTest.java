package com.zalmemex.airptt.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalmemex.airptt.client.wtConst;
import com.zalmemex.airptt.core.PTTContext;
import com.zalmemex.airptt.core.PTTContextManager;
import com.zalmemex.airptt.core.PTTHttpClient;
import com.zalmemex.airptt.core.PTTStaticFunction;
import com.zalmemex.airptt.service.PlayerService;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.gateway.Gateway;
import stubs.relay.RelayServer;

/** Dan on the main screen and bob in the app's second slot, both on the Lobby: the member search and dan's name. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
	Gateway gateway;
	RelayServer relay;

	@After
	public void tearDown() throws Exception {
		PTTContextManager.getInstance().requestPlayerStopAll();
		PlayerService.nAppMode = 2;
		gateway.stop();
		relay.close();
	}

	@Test
	public void memberSearchListsBobAndDansNewNameReachesHim() throws Exception {
		gateway = new Gateway(wtConst.GW_HTTP_PORT, new File("stubs/gateway.json"));
		relay = new RelayServer(0);
		gateway.setRelay(relay);
		Context context = RuntimeEnvironment.getApplication();
		WalkieTalkie main = LoginTest.login(Screens.open(new Intent(context, login.class)), "dan@airptt.example", "dan123");
		PTTContext dan = main.pttContext;
		assertTrue(Screens.runUntil(5000, () -> dan.playerIsStarted));

		// bob logs in on slot B as WalkieTalkie.requestServerLogin does
		PTTContext bob = PTTContextManager.getInstance().getPTTContext("B");
		PlayerService.requestUserId = "bob@airptt.example";
		PlayerService.requestUserPwdHashed = PTTStaticFunction.getEncryptPassword("bob123");
		bob.getPTTInfo().setFullIp(PTTHttpClient.getURL("127.0.0.1", String.valueOf(wtConst.GW_HTTP_PORT)));
		bob.findServerUsingIP(5);
		assertTrue(Screens.runUntil(5000, () -> main.textPeopleCount.getText().toString().equals("2")));

		main.btnUserSearch.performClick();
		Activity members = Screens.next(3000);
		assertTrue(Screens.runUntil(3000, () -> Screens.describe(members).contains("Bob")));

		// in the roaming mode (1) the name is the user's own: saved, and told to the channel
		PlayerService.nAppMode = 1;
		main.editUserName.setText(" Dan *D, ");
		main.btnSave.performClick();
		assertTrue(Screens.runUntil(3000, () -> bob.playerInfo.getPlayerNames().contains("Dan D")));
	}
}
