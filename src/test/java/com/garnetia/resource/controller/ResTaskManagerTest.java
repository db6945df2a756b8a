/*
 * Tests the resource jobs that ResTaskManager.checkTask() queues and runs. Each test starts with
 * syncFromStart, which mounts the SD card, logs in and calls checkTask repeatedly until night
 * greetings exist. It then checks the database tables, the per-table backup files read through
 * TableBakUtil, the files under FlySprite on external storage, and values kept in the manager's
 * CTableRms. One test edits the stub server's seed in place and puts the old values back in a
 * finally block. Others delete the database or SD files and drive checkTask until the jobs have
 * restored them.
 */
package com.garnetia.resource.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.garnetia.AppHarness;
import com.garnetia.TestRunner;
import com.garnetia.helper.db.CActionTable;
import com.garnetia.helper.db.CDownImageAndScriptTable;
import com.garnetia.helper.db.CDownSpriteTable;
import com.garnetia.helper.db.CFigureTable;
import com.garnetia.helper.db.CFootTable;
import com.garnetia.helper.db.CGoodWordTable;
import com.garnetia.helper.db.DBManager;
import com.garnetia.helper.db.SQL;
import com.garnetia.helper.db.SQLAction;
import com.garnetia.helper.db.SQLFigure;
import com.garnetia.helper.interactive.CActionData;
import com.garnetia.helper.interactive.CFigureData;
import com.garnetia.helper.interactive.FootData;
import com.garnetia.helper.rms.CTableRms;
import com.garnetia.resource.provider.FileNotFoundException;
import com.garnetia.resource.provider.ResLoadUtil;
import com.garnetia.resource.provider.TableBakUtil;
import com.garnetia.view.CSpriteView;
import com.google.gson.JsonObject;

/** The resource jobs that CMainService's "AutoCheckUpdateTask" runs through ResTaskManager.checkTask(). */
@RunWith(TestRunner.class)
public class ResTaskManagerTest {

	/** runs the update task's check (as the timer does) until the condition holds */
	private static void runTasksUntil(final Callable<Boolean> done) throws Exception {
		// The condition is checked before each run, so no extra checkTask happens once it holds.
		// Each failed poll runs exactly one check.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (done.call())
					return true;
				ResTaskManager.getInstance().checkTask();
				return false;
			}
		});
	}

	/** SD card in, the user logs in, and the checks run every job they queue (night greetings come last) */
	private static void syncFromStart() throws Exception {
		// Mounted first, because the jobs write under the external storage directory that sd()
		// reads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHarness.login();
		runTasksUntil(() -> new CGoodWordTable().countRecord(CGoodWordTable.TABLETYPE_GOODNIGHT) > 0);
	}

	private static File sd(String path) {
		return new File(Environment.getExternalStorageDirectory(), "FlySprite/" + path);
	}

	private static <T> List<T> backup(String table, Class<T> type) {
		// The backup file name is derived from the table name, so each table has its own backup
		// list.
		return new TableBakUtil<T>().readForTable(TableBakUtil.getTableFileName(table), type);
	}

	private static CTableRms rms() {
		return ResTaskManager.getInstance().getRms();
	}

	@Test
	public void versionChangeQueuesTableJobsThatMergeAndBackUp() throws Exception {
		// names with a quote in them, as the server may send them
		JsonObject seed = AppHarness.stub().seed;
		// Deep copies are taken before the edits so the finally block can put back the exact
		// earlier values.
		JsonObject figure = seed.getAsJsonArray("figures").get(0).getAsJsonObject(), figureWas = figure.deepCopy();
		JsonObject foot = seed.getAsJsonArray("recordTypes").get(0).getAsJsonObject(), footWas = foot.deepCopy();
		JsonObject first = seed.getAsJsonArray("actions").get(0).getAsJsonObject(), was = first.deepCopy();
		figure.addProperty("name", "Toto's");
		foot.addProperty("name", "Tease 'em");
		try {
			syncFromStart();
			// The quoted names reach the tables intact.
			assertEquals("Toto's", new CFigureTable().getOneFigureByCode(figure.get("code").getAsString()).getName());
			assertEquals("Tease 'em", new CFootTable().getOneFootDataByCode(foot.get("code").getAsInt()).getmName());
			int actions = seed.getAsJsonArray("actions").size();
			assertEquals(seed.getAsJsonArray("figures").size(), new CFigureTable().countRecord());
			assertEquals(seed.getAsJsonArray("figures").size(), backup(SQLFigure.TABLE_FIGURE, CFigureData.class).size());
			assertEquals(actions, backup(SQLAction.TABLE_ACTION, CActionData.class).size());
			assertEquals(seed.getAsJsonArray("recordTypes").size(), backup(SQL.TABLE_FOOTTYPE, FootData.class).size());
			// Key 803 holds a comma-separated list. Later steps compare its first entry and the
			// whole list against key 802.
			String versions = rms().getString(803);
			assertEquals(versions, rms().getString(802)); // each table job applied its version
			// The work is built with "1005", the same key that is read as a boolean next.
			new RequestFootDataWork(ResTaskManager.getInstance(), "1005").receiveFailResult(null);
			assertTrue(rms().getBoolean(1005)); // a failed foot request is asked for again
			// the figure part was not applied: within 15 minutes of the version check it is asked for again
			rms().add(802, " ," + versions.split(",", 2)[1]);
			// A fresh "true:" plus current-milliseconds stamp under 801 sets the time of the last
			// version check.
			rms().add(801, "true:" + System.currentTimeMillis());
			runTasksUntil(() -> versions.equals(rms().getString(802)));

			// the server renames an action; the last version check is 16 minutes old, so the next one fetches the action table
			first.addProperty("name", "Don't forget");
			// Raising attrVersion by one makes the served action newer than the stored one.
			first.addProperty("attrVersion", was.get("attrVersion").getAsInt() + 1);
			// 16 × 60 × 1000 = 960000 ms, which backdates the stamp by sixteen minutes.
			rms().add(801, "true:" + (System.currentTimeMillis() - 16 * 60 * 1000));
			int code = first.get("code").getAsInt();
			runTasksUntil(() -> "Don't forget".equals(new CActionTable().getOneActionDataByCode(code).getmName()));
			String saved = null;
			// The backup has to carry the new name too. If several rows match, the last one wins.
			for (CActionData a : backup(SQLAction.TABLE_ACTION, CActionData.class))
				if (a.getmCode() == code)
					saved = a.getmName();
			assertEquals("Don't forget", saved);
			// The rename merged into the existing row instead of adding one.
			assertEquals(actions, new CActionTable().countRecord());
			assertEquals(versions.split(",")[0], rms().getString(802).split(",")[0]);
			assertEquals(rms().getString(803), rms().getString(802));
		} finally {
			// Runs whether the test passes or fails, so the seed holds its earlier values
			// afterwards.
			figure.add("name", figureWas.get("name"));
			foot.add("name", footWas.get("name"));
			first.add("name", was.get("name"));
			first.add("attrVersion", was.get("attrVersion"));
		}
	}

	@Test
	public void spritePackagesUnzipIntoSdAndTheAppLoadsThem() throws Exception {
		syncFromStart();
		// An empty download table means every queued sprite package was handled.
		assertEquals(0, new CDownSpriteTable().countRecord());
		for (String f : new String[] { "tt_hd_lbb.bin", "tt_hd_lbb_0.bin", "me_zhuomian.bin", "tt_body_0.sp" })
			assertTrue(f, sd("Sprite/" + f).isFile());
		// The temporary unzip folder is removed once the packages are unpacked.
		assertFalse(sd("Sprite/zipTmp").exists());
		CFigureData tt = new CFigureTable().getOneFigureByCode("0");
		assertEquals(tt.getVersion(), tt.getLastVersion());
		assertEquals(1, tt.getSavetype()); // now read from the SD card

		// Asks the loader for sprite 0 with the same arguments missingFilesAreFetchedAgain uses,
		// after the SD files are in place.
		assertTrue(ResLoadUtil.getInstance().getSprite(0, 3, null, false).isReady());
		assertFalse(rms().getBoolean(1006)); // nothing missing, nothing fetched again
	}

	@Test
	public void iconsAndScriptsDownloadAndAreReadFromSd() throws Exception {
		syncFromStart();
		// An empty table means no icon or script download is still queued.
		assertEquals(0, new CDownImageAndScriptTable().countRecord());
		assertTrue(sd("Img/icon01.png").isFile());
		assertTrue(sd("Script/act/anim3.bin").isFile());
		assertTrue(sd("Script/foot/SpriteFoot_SPOOF.bin").isFile());
		assertEquals("icon01.png", new CActionTable().getOneActionDataByCode(3).getmIcon());
		assertEquals("anim3.bin", new CActionTable().getOneActionDataByCode(3).getmScript());

		// a newer foot script on the SD card that its row doesn't name yet: read from SD, named in the foot table
		File script = sd("Script/foot/SpriteFoot_SPOOF.bin");
		// The bytes of another script are used so the result can be told apart from the bundled
		// foot script.
		byte[] newer = Files.readAllBytes(sd("Script/act/anim1.bin").toPath()); // not the bundled bytes
		Files.write(script.toPath(), newer);
		// Blanks the script name of foot 1, leaving the row without a name for the file on the SD
		// card.
		new CFootTable().updateScriptName("", 1);
		// Reloads the loader's dictionary so it sees the current SD files and table rows.
		ResLoadUtil.getInstance().initDictionary();
		DataInputStream in = ResLoadUtil.getInstance().getFootScript(1);
		assertArrayEquals(newer, in.readAllBytes());
		assertEquals("SpriteFoot_SPOOF.bin", new CFootTable().getOneFootDataByCode(1).getmScript());
		// Action 1's script name is unchanged, so only the foot row was renamed.
		assertEquals("anim1.bin", new CActionTable().getOneActionDataByCode(1).getmScript());
	}

	@Test
	public void greetingsPageIntoTheGoodwordTable() throws Exception {
		syncFromStart();
		JsonObject served = AppHarness.stub().seed.getAsJsonObject("greetings"); // server types 1, 2, 3 are table types 0, 1, 2
		int morning = served.getAsJsonArray("1").size(), night = served.getAsJsonArray("2").size(), heart = served.getAsJsonArray("3").size();
		CGoodWordTable words = new CGoodWordTable();
		assertEquals(morning, words.countRecord(CGoodWordTable.TABLETYPE_GOODMORNING));
		assertEquals(night, words.countRecord(CGoodWordTable.TABLETYPE_GOODNIGHT));
		assertEquals(heart, words.countRecord(CGoodWordTable.TABLETYPE_HEART));
		assertEquals(night, rms().getInt(815)); // the next page starts after these

		// the words are gone: each kind starts again from the first page
		words.deleteAllWord();
		runTasksUntil(() -> words.countRecord(CGoodWordTable.TABLETYPE_GOODNIGHT) == night
				&& words.countRecord(CGoodWordTable.TABLETYPE_GOODMORNING) == morning
				&& words.countRecord(CGoodWordTable.TABLETYPE_HEART) == heart);
	}

	@Test
	public void freshDatabaseRefillsFromTheBackups() throws Exception {
		syncFromStart();
		int figures = new CFigureTable().countRecord(), actions = new CActionTable().countRecord(), feet = new CFootTable().countRecord();
		CGoodWordTable words = new CGoodWordTable();
		// Table types 0, 1 and 2 are morning, night and heart, as in
		// greetingsPageIntoTheGoodwordTable.
		int morning = words.countRecord(0), night = words.countRecord(1), heart = words.countRecord(2);
		// offline, the database is lost and the manager starts anew (a new process)
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// Closed before deletion so the database file is not held open. deleteDatabase returns
		// true only if it removed the file.
		DBManager.getInstance().close();
		assertTrue(RuntimeEnvironment.getApplication().deleteDatabase("FlySprite.db"));
		ResTaskManager.getInstance().onDestroy();
		// An empty figure table confirms that the database is gone.
		assertEquals(0, new CFigureTable().countRecord());

		runTasksUntil(() -> !rms().getBoolean(1002) && new CFigureTable().countRecord() == figures
				&& new CActionTable().countRecord() == actions && new CFootTable().countRecord() == feet);
		// Icon names come back from the backup along with the rows.
		assertEquals("icon01.png", new CActionTable().getOneActionDataByCode(3).getmIcon());
		CFigureData tt = new CFigureTable().getOneFigureByCode("0");
		assertEquals(tt.getVersion(), tt.getLastVersion());
		words = new CGoodWordTable(); // every kind is backed up
		// Joined into one string so a failure shows all three counts together.
		assertEquals(morning + "," + night + "," + heart, words.countRecord(0) + "," + words.countRecord(1) + "," + words.countRecord(2));
	}

	@Test
	public void missingFilesAreFetchedAgain() throws Exception {
		syncFromStart();
		// One file from each of the four SD folders the jobs fill.
		String[] files = { "Sprite/tt_hd_lbb.bin", "Img/icon01.png", "Script/act/anim3.bin", "Script/foot/SpriteFoot_SPOOF.bin" };
		for (String f : files)
			assertTrue(sd(f).delete());
		// the app asks for them (bundled ones stand in meanwhile)
		ResLoadUtil res = ResLoadUtil.getInstance();
		assertTrue(res.getSprite(0, 3, null, false).isReady());
		// These calls make the loader meet the missing files so they get requested.
		res.getActionIcon(3);
		res.getAnimControl(RuntimeEnvironment.getApplication(), new CSpriteView(RuntimeEnvironment.getApplication()), 3);
		try {
			// The missing foot script throws the app's own FileNotFoundException, not java.io's,
			// and obj1 on it must be set.
			res.getFootScript(1);
			fail();
		} catch (FileNotFoundException e) {
			assertTrue(e.obj1 != null);
		}
		// Passes only when all four deleted files are back on the SD card.
		runTasksUntil(() -> {
			for (String f : files)
				if (!sd(f).isFile())
					return false;
			return true;
		});
	}
}
