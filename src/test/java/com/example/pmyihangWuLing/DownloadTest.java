/*
 * Tests the app's download manager by sending numbered messages, with event objects or ids, to its
 * handler. The checks cover DownloadStore task states, stored local tracks, log counts in
 * media.db, the music-manage list rows and the shared media player. A local HttpServer serves a
 * fixed 3000-byte body for paths under /media and 404 for everything else. The gate latch holds
 * every response, so tests can see tasks that are queued or running before any of them finish.
 */
package com.example.pmyihangWuLing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.event.AddDownloadEvent;
import com.example.event.CancelPlayEvent;
import com.example.event.CancelTaskEvent;
import com.example.event.PlayRequestEvent;
import com.example.event.PlayStateEvent;
import com.example.event.PlaylistAddEvent;
import com.example.event.PlaylistRemoveEvent;
import com.example.event.ResumeTaskEvent;
import com.example.model.DownloadTask;
import com.example.model.LocalTrack;
import com.example.storage.DownloadStore;
import com.example.util.AppConfig;
import com.example.util.DownloadPaths;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/** The download manager that the app creates, fed through its handler, with files from a local server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	private static final byte[] BODY = new byte[3000];
	private HttpServer server;
	/**
	 * A count of 0 lets requests through at once. Tests that need downloads held assign a latch of
	 * 1 and count it down later.
	 */
	private CountDownLatch gate = new CountDownLatch(0);
	private ListView list;

	@Before
	public void startAppAndServer() throws Exception
	{
		// One nonzero byte lets the file-content comparison tell the served body apart from an
		// empty or zero-filled file.
		BODY[7] = 42;
		// Port 0 lets the system choose a free port, which event() reads back when it builds URLs.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			boolean found = ex.getRequestURI().getPath().startsWith("/media");
			// A length of -1 tells HttpServer that the 404 has no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
			ex.getResponseBody().write(found ? BODY : new byte[0]);
			ex.close();
		});
		// A cached pool gives each held request its own thread, so requests blocked at the gate do
		// not block each other.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		TestApp.start();
		// The first child of the music-manage activity's content view is the ListView that rows()
		// reads.
		ViewGroup content = Robolectric.buildActivity(CMusicManageActivity.class).setup().get().findViewById(android.R.id.content);
		list = (ListView)content.getChildAt(0);
	}

	@After
	public void stopDownloads() throws Exception
	{
		// 1116 clears all tasks. The gate is then opened so that request threads still waiting can
		// finish before the server stops.
		send(1116, 0);
		gate.countDown();
		server.stop(0);
	}

	/**
	 * Fills the fields shared by all event types. A null path gives a null url, and totalSize
	 * always matches BODY.length.
	 */
	private AddDownloadEvent event(AddDownloadEvent e, int id, String path)
	{
		e.id = id;
		e.type = 1;
		e.name = "track" + id;
		e.dateText = "2026-12-01";
		e.totalSize = BODY.length;
		e.url = path == null ? null : "http://127.0.0.1:" + server.getAddress().getPort() + path;
		return e;
	}

	private static void send(int what, Object obj) throws InterruptedException
	{
		// The object form carries an event as obj, while the int form below carries a task id as
		// arg1. Both settle so that the manager thread and the main looper have handled the
		// message.
		CMainActivity.downloadManager.getHandler().obtainMessage(what, obj).sendToTarget();
		TestApp.settle();
	}

	private static void send(int what, int id) throws InterruptedException
	{
		CMainActivity.downloadManager.getHandler().obtainMessage(what, id, 0).sendToTarget();
		TestApp.settle();
	}

	private ArrayList<String> rows()
	{
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString().split(" ")[0]);
		return rows;
	}

	private static long logs(int code)
	{
		// Counts log rows with the given code. In these tests, 701 follows each finished download,
		// 702 a failed one and 801 a cancelled playback.
		return DatabaseUtils.longForQuery(RuntimeEnvironment.getApplication().openOrCreateDatabase("media.db", 0, null),
			"SELECT count(*) FROM log WHERE code=?", new String[] { String.valueOf(code) });
	}

	private static int state(int id)
	{
		return DownloadStore.getTask(id).state;
	}

	private static void storeTrack(int id)
	{
		LocalTrack t = new LocalTrack();
		t.id = id;
		t.name = "track" + id;
		t.path = "/m/" + id + ".mp3";
		DownloadStore.addLocalTrack(t);
		// Registering media info with ShadowMediaPlayer lets the player prepare and start this
		// path, with a 60000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.path), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void addDownloadQueuesTasks() throws Exception
	{
		gate = new CountDownLatch(1);
		send(1100, event(new AddDownloadEvent(), 1, "/media/1"));
		// A task without a url is stored in state 0 but not listed. Adding it again with a url
		// updates the stored url and lists it.
		send(1100, event(new AddDownloadEvent(), 2, null));
		assertEquals(0, state(2));
		assertEquals(java.util.List.of("track1"), rows());
		send(1100, event(new AddDownloadEvent(), 2, "/media/2"));
		assertTrue(DownloadStore.getTask(2).url.endsWith("/media/2"));
		send(1100, event(new AddDownloadEvent(), 3, "/media/3"));
		// Task 3 waits in state 2 because tasks 1 and 2 are already running.
		assertEquals(2, state(3));
		assertEquals(java.util.List.of("track1", "track2", "track3"), rows());
		send(1111, 3);
		// Sending the same add after 1111 puts task 3 back into waiting state 2.
		send(1100, event(new AddDownloadEvent(), 3, "/media/3"));
		assertEquals(2, state(3));
		// A track already stored locally is not queued; only the already-downloaded toast is
		// shown.
		storeTrack(4);
		send(1100, event(new AddDownloadEvent(), 4, "/media/4"));
		assertFalse(DownloadStore.hasTask(4));
		assertEquals("媒体已下载:track4", ShadowToast.getTextOfLatestToast());
		// Tasks 1 to 3 are stored, so adding ids 5 up to MAX_TASKS+1 fills the store exactly. If
		// MAX_TASKS were 10, ids 5 to 11 would add seven tasks, for ten in all, and the next add
		// would be refused.
		for (int id = 5; id < 5 + DownloadStore.MAX_TASKS - 3; id++)
			send(1100, event(new AddDownloadEvent(), id, "/media/" + id));
		send(1100, event(new AddDownloadEvent(), 99, "/media/99"));
		assertEquals("下载列表已满。", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadStore.hasTask(99));
		gate.countDown();
	}

	@Test
	public void downloadsRunTwoAtATimeAndFinish() throws Exception
	{
		gate = new CountDownLatch(1);
		for (int id = 1; id <= 3; id++)
			send(1100, event(new AddDownloadEvent(), id, "/media/" + id));
		// Two downloads run at once (state 6) and the third waits (state 2).
		assertEquals(6, state(1));
		assertEquals(6, state(2));
		assertEquals(2, state(3));
		gate.countDown();
		// Once the gate opens, every task finishes and becomes a local track. Its file at
		// finalPath holds BODY, the temp file is gone, one 701 log is written per task and the
		// list is empty.
		TestApp.waitFor(() -> DownloadStore.hasLocalTrack(1) && DownloadStore.hasLocalTrack(2) && DownloadStore.hasLocalTrack(3));
		File file = new File(DownloadPaths.finalPath(3, "track3", 1));
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		assertFalse(new File(DownloadPaths.tempPath(3, "track3", 1)).exists());
		assertEquals(file.getPath(), DownloadStore.getLocalTrack(3).path);
		assertEquals(3, logs(701));
		assertEquals(java.util.List.of(), rows());
	}

	@Test
	public void playRequestPlaysAStoredTrackOrDownloadsItFirst() throws Exception
	{
		storeTrack(1);
		// A stored track plays at once from its own path. Track 2 is not stored, so it is
		// downloaded first and then played from finalPath, which is registered beforehand so that
		// the player can start.
		send(1101, event(new PlayRequestEvent(), 1, "/media/1"));
		ShadowMediaPlayer player = shadowOf(CMainActivity.playerController);
		assertEquals(DataSource.toDataSource("/m/1.mp3"), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		String path = DownloadPaths.finalPath(2, "track2", 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		send(1101, event(new PlayRequestEvent(), 2, "/media/2"));
		TestApp.waitFor(() -> DataSource.toDataSource(path).equals(player.getDataSource()));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	@Test
	public void failedDownloadIsReportedAndKept() throws Exception
	{
		// The 404 for a path outside /media ends the task in state 4, with a failure toast and one
		// 702 log.
		send(1100, event(new AddDownloadEvent(), 1, "/missing/1"));
		TestApp.waitFor(() -> state(1) == 4);
		assertEquals("下载失败!媒体:track1", ShadowToast.getTextOfLatestToast());
		assertEquals(1, logs(702));
		// A plain file at MediaBox/7 makes the type-7 download end in state 5, which differs from
		// the network failure state 4.
		assertTrue(new File(AppConfig.STORAGE_ROOT + "/MediaBox").mkdirs());
		assertTrue(new File(AppConfig.STORAGE_ROOT + "/MediaBox/7").createNewFile());
		AddDownloadEvent unwritable = event(new AddDownloadEvent(), 3, "/media/3");
		unwritable.type = 7;
		send(1100, unwritable);
		TestApp.waitFor(() -> state(3) == 5);
		// With the server stopped, a new task fails in state 4. A task with totalSize 0 also ends
		// in state 4.
		server.stop(0);
		send(1100, event(new AddDownloadEvent(), 2, "/media/2"));
		TestApp.waitFor(() -> state(2) == 4);
		AddDownloadEvent unsized = event(new AddDownloadEvent(), 4, "/media/4");
		unsized.totalSize = 0;
		send(1100, unsized);
		TestApp.waitFor(() -> state(4) == 4);
	}

	@Test
	public void cancelRemoveRestartAndClearChangeTheList() throws Exception
	{
		gate = new CountDownLatch(1);
		for (int id = 1; id <= 4; id++)
			send(1100, event(new AddDownloadEvent(), id, "/media/" + id));
		// 1111 pauses running task 1 (state 1), and waiting task 3 starts (6). Then 1113 resumes
		// task 1 only into waiting state 2, because tasks 2 and 3 are running.
		send(1111, 1);
		assertEquals(1, state(1));
		assertEquals(6, state(3));
		send(1113, 1);
		assertEquals(2, state(1));
		File temp = new File(DownloadPaths.tempPath(2, "track2", 1));
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), BODY);
		// 1112 removes the task and also deletes its temp file.
		send(1112, 2);
		assertFalse(DownloadStore.hasTask(2) || temp.exists());
		CancelTaskEvent cancel = new CancelTaskEvent();
		cancel.id = 3;
		// 1110 with a CancelTaskEvent takes task 3 out of the list.
		send(1110, cancel);
		assertEquals(java.util.List.of("track1", "track4"), rows());
		Files.write(temp.toPath(), BODY);
		// 1116 empties the list and deletes leftover temp files.
		send(1116, 0);
		assertEquals(java.util.List.of(), rows());
		assertFalse(temp.exists());
		DownloadTask stored = new DownloadTask();
		stored.name = "track9";
		stored.state = 1;
		DownloadStore.insertTask(stored);
		// 1115 reloads the list from the store, which brings back the task inserted directly
		// above.
		send(1115, 0);
		assertEquals(java.util.List.of("track9"), rows());
	}

	@Test
	public void progressAndPlayStateGoToProgressRowsOnly() throws Exception
	{
		send(1100, event(new AddDownloadEvent(), 1, null));
		ResumeTaskEvent progress = new ResumeTaskEvent();
		progress.id = 1;
		progress.value = 300;
		// 1120 sets downloadedSize on task 1. For an unknown id 2 it creates a task in state 0
		// holding that size.
		send(1120, progress);
		assertEquals(300, DownloadStore.getTask(1).downloadedSize);
		progress.id = 2;
		send(1120, progress);
		assertEquals(0, state(2));
		assertEquals(300, DownloadStore.getTask(2).downloadedSize);
		gate = new CountDownLatch(1);
		send(1100, event(new AddDownloadEvent(), 3, "/media/3"));
		progress.id = 3;
		// The progress value is not applied to task 3, which is running, so its size stays 0.
		send(1120, progress);
		assertEquals(0, DownloadStore.getTask(3).downloadedSize);
		PlayStateEvent play = new PlayStateEvent();
		play.id = 1;
		play.value = 500;
		// 1121 also sets downloadedSize on an existing task. For an id that is already a stored
		// track, no task is created.
		send(1121, play);
		assertEquals(500, DownloadStore.getTask(1).downloadedSize);
		storeTrack(5);
		play.id = 5;
		send(1121, play);
		assertFalse(DownloadStore.hasTask(5));
	}

	@Test
	public void cancelPlayStopsPlayback() throws Exception
	{
		storeTrack(1);
		send(1101, event(new PlayRequestEvent(), 1, null));
		CancelPlayEvent cancel = new CancelPlayEvent();
		cancel.id = 1;
		// 1122 returns the player to IDLE and writes one 801 log.
		send(1122, cancel);
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(CMainActivity.playerController).getState());
		assertEquals(1, logs(801));
	}

	@Test
	public void playlistAddAndRemove() throws Exception
	{
		PlaylistAddEvent add = new PlaylistAddEvent();
		add.item = new LocalTrack();
		add.item.id = 3;
		send(1118, add);
		assertEquals(3, CMainActivity.playlist.items.get(0).id);
		PlaylistRemoveEvent remove = new PlaylistRemoveEvent();
		remove.item = new LocalTrack();
		remove.item.id = 3;
		// Removal matches by id, because this is a different LocalTrack object from the one added.
		send(1119, remove);
		assertTrue(CMainActivity.playlist.items.isEmpty());
	}
}
