/*
 * Checks the base pieces the screens rest on: the application class and base URL set at start,
 * jumpLJActivity handing a fragment class and its info to a new LJActivity, and the local user and
 * an LJJson surviving a round trip through stored bytes.
 */
package com.ok619.ybg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ok619.ybg.fragment.Hd2jyyFragment;
import com.ok619.ybg.fragment.Hd2jyysuccessFragment;
import com.ok619.ybg.util.M;

import net.garderio.LJApp;
import net.garderio.base.LJActivity;
import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

import org.junit.Test;

public class FrameworkTest extends AppTestBase {
	@Test
	public void appStartsOnTheStoredServer() {
		assertTrue(LJApp.instance instanceof YbgApp);
		assertEquals(backendUrl(), LJApp.baseUrl);
	}

	@Test
	public void jumpLJActivityHostsTheFragmentWithItsInfo() {
		LJActivity first = open(Hd2jyysuccessFragment.class, new LJJson());
		first.jumpLJActivity(Hd2jyyFragment.class, new LJJson().put("id", "J1").put("name", "站"));
		LJActivity second = follow(first);
		Hd2jyyFragment fragment = (Hd2jyyFragment) second.findFragment("Hd2jyyFragment");
		assertNotNull(fragment);
		// The info arrives in the fragment's info argument as a JSON string.
		assertEquals("J1", new LJJson(fragment.getArguments().getString("info")).get("id"));
	}

	@Test
	public void localInfoSurvivesSaveAndLoad() throws Exception {
		M.localInfo.setUid("u42");
		M.localInfo.setYhm("小王");
		M.saveLocalInfo();
		// Nulling localInfo forces getLocalInfo to load the saved copy back.
		M.localInfo = null;
		assertEquals("u42", M.getLocalInfo().getUid());
		assertEquals("小王", M.localInfo.getYhm());
		LJJson saved = (LJJson) CommonUtil.getBytesToObject(CommonUtil.getObjectToBytes(new LJJson().put("id", "J1")));
		assertEquals("J1", saved.get("id"));
	}
}
