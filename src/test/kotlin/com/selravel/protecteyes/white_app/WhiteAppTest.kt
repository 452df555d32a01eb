/*
 * Tests the whitelist table, the view model over it and the launcher-app list against an in-memory
 * Room database. JUnit makes a new test instance for each test, so each test builds its own
 * database and closes it afterwards. Results arrive asynchronously, so await polls a condition
 * while idling the main looper, and settle waits until the view model's scope has no unfinished
 * child jobs.
 */
package com.selravel.protecteyes.white_app

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.blankj.utilcode.util.Utils
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WhiteAppTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
    private val dao = db.whiteAppDao()

    @After fun close() = db.close()

    private fun await(done: () -> Boolean) {
        // Checks done() before each round, then idles the main looper and sleeps 10 ms; 500 rounds
        // give about 5 s before failing.
        repeat(500) { if (done()) return; ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    /** A view model on this test's database (LockRepository keeps its first instance otherwise). */
    private fun viewModel(): LockViewModel {
        // Nulls the private static instance field by reflection, so the next getInstance call
        // builds a repository around this dao.
        LockRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        return LockViewModel(LockRepository.getInstance(dao))
    }

    /**
     * viewModelScope's Job gains a child for each launched coroutine and loses it on completion,
     * so no children means every launched write or load is done.
     */
    private fun LockViewModel.settle() = await { viewModelScope.coroutineContext[Job]!!.children.none() }

    private fun rows() = runBlocking { dao.getAllWhiteApps() }

    @Test fun daoInsertsMatchesBothFieldsUpdatesDeletesByIdAndLiveListFollows() {
        val seen = mutableListOf<List<WhiteApp>>()
        dao.getAllWhiteAppsLive().observeForever { seen += it }
        // Waits for the first emission, the empty table, so later entries in seen reflect the
        // writes below.
        await { seen.lastOrNull() == emptyList<WhiteApp>() }
        runBlocking {
            // Id 0 lets Room generate keys, so the three rows get ids 1, 2 and 3, which the
            // inserts return.
            assertEquals(1L, dao.insertWhiteApp(WhiteApp(0, "p.a", "A")))
            // Inserting "p.a" again with activity "B" succeeds as a separate row.
            assertEquals(listOf(2L, 3L), dao.insertWhiteApps(listOf(WhiteApp(0, "p.a", "B"), WhiteApp(0, "p.b", "A"))))
            assertTrue(dao.isWhiteAppExists("p.a", "B"))
            // Both fields must match the same row: "p.b" and "B" each occur, but not together.
            assertFalse(dao.isWhiteAppExists("p.b", "B"))
            // The update finds the row by id 1 and replaces both fields, so the old pair is gone.
            dao.updateWhiteApp(WhiteApp(1, "p.c", "C"))
            assertTrue(dao.isWhiteAppExists("p.c", "C"))
            assertFalse(dao.isWhiteAppExists("p.a", "A"))
            // Delete matches on id alone: row 2 goes although its other fields differ.
            dao.deleteWhiteApp(WhiteApp(2, "other", "fields"))
        }
        val expected = listOf(WhiteApp(1, "p.c", "C"), WhiteApp(3, "p.b", "A"))
        assertEquals(expected, rows())
        // The live list catches up with the same two rows, in id order.
        await { seen.last() == expected }
    }

    @Test fun viewModelCreatesOnceUpdatesAndDeletes() {
        val vm = viewModel()
        // Creating the same pair twice must leave a single row.
        repeat(2) { vm.createWhiteApp(WhiteApp(0, "p.a", "A")); vm.settle() }
        val row = rows().single()
        // The id is whatever Room assigned, so only the fields are fixed.
        assertEquals(WhiteApp(row.id, "p.a", "A"), row)
        vm.updateWhiteApp(row.copy(mainActivity = "B")); vm.settle()
        assertEquals(listOf(row.copy(mainActivity = "B")), rows())
        // updateAll is a suspend call on the repository, so it completes inside runBlocking
        // without settle.
        runBlocking { vm.lockRepository.updateAll(listOf(row.copy(mainActivity = "C"))) }
        assertEquals(listOf(row.copy(mainActivity = "C")), rows())
        vm.deleteGlobalWhiteApp(row); vm.settle()
        assertEquals(emptyList<WhiteApp>(), rows())
    }

    @Test fun launcherAppsAreEveryLauncherActivityInLabelOrder() {
        val pm = shadowOf(app.packageManager)
        fun pkg(name: String, label: String, vararg launchers: String) {
            pm.installPackage(PackageInfo().apply {
                packageName = name
                // nonLocalizedLabel is what the package manager reports as the app's label.
                applicationInfo = ApplicationInfo().apply { packageName = name; this.name = label; nonLocalizedLabel = label }
            })
            // Each package also gets an activity with no launcher filter, which must not be
            // listed.
            pm.addActivityIfNotPresent(ComponentName(name, "$name.Hidden"))
            for (a in launchers) {
                pm.addActivityIfNotPresent(ComponentName(name, a))
                pm.addIntentFilterForActivity(ComponentName(name, a),
                    IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            }
        }
        // Labels run opposite to package names, so the expected order comes from labels; the
        // package with two launcher activities gives two entries.
        pkg("a.pkg", "Zulu", "a.pkg.One", "a.pkg.Two")
        pkg("m.pkg", "Mid", "m.pkg.Main")
        pkg("z.pkg", "Alpha", "z.pkg.Main")
        Utils.init(app) // as the app's start does, on the main thread, whichever test ran first
        val vm = viewModel()
        val live = vm.getAllAppsInfo
        vm.settle()
        // The app's own package also appears; it is checked separately at the end.
        val ours = live.value!!.filter { it.pkg != app.packageName }
        assertEquals(listOf("Alpha", "Mid", "Zulu", "Zulu"), ours.map { it.appName })
        assertEquals(listOf("z.pkg.Main", "m.pkg.Main"), ours.take(2).map { it.mainActivity })
        // The two entries under one label come in no fixed order, so they are compared as a set.
        assertEquals(setOf("a.pkg.One", "a.pkg.Two"), ours.drop(2).map { it.mainActivity }.toSet())
        assertTrue(live.value!!.any { it.mainActivity == "com.selravel.protecteyes.ui.MainActivity" })
    }
}
