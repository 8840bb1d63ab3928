/*
 * Runs DownloadTask synchronously against AppBackendServer, whose bytes/N path serves N bytes. It
 * checks resume, completion, stop, cancel and failure through the listener's event list, the files
 * under dir and the record in DownloadDao. task builds a task with id f that writes f.bin.temp in
 * dir and ends as f.bin once finished. Tests seed a record and a partial temp file to set up
 * resuming. onFirstProgress lets a test change the task's status from inside the first progress
 * callback.
 */
package videotest

import app.download.model.DownloadDao
import app.download.model.DownloadEntity
import app.download.model.DownloadListener
import app.download.model.DownloadTask
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.AppBackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {
    /**
     * These properties are built per test instance, so each test gets its own server and DAO, and
     * tearDown closes them.
     */
    private val server = AppBackendServer().install()
    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(app.cacheDir, "dl").apply { mkdirs() }.path + "/"
    private val store = DownloadDao(app)
    private val events = mutableListOf<String>()
    private var onFirstProgress: (DownloadTask) -> Unit = {}

    private val listener = object : DownloadListener {
        override fun onStarted(task: DownloadTask) { events += "started" }
        override fun onConnecting(task: DownloadTask) { events += "connecting" }
        override fun onProgress(task: DownloadTask) {
            // The hook runs only on the first progress event, checked before that event is
            // recorded.
            if ("progress" !in events) onFirstProgress(task)
            events += "progress"
        }
        override fun onError(task: DownloadTask, errorCode: Int) { events += "status $errorCode" }
        override fun onStopped(task: DownloadTask) { events += "stopped" }
        override fun onFinished(task: DownloadTask) { events += "finished" }
        override fun onCancelled(task: DownloadTask) { events += "cancelled" }
    }

    /**
     * The bytes follow a pattern repeating every 251 bytes. Offsets used here, such as 5000, are
     * not multiples of 251, so a resume from the wrong offset shows up in the byte comparison.
     */
    private fun bytes(n: Int) = ByteArray(n) { (it % 251).toByte() }

    private fun task(path: String, saveDir: String = dir) = DownloadTask().apply {
        setDownloadId("f"); setUrl(server.baseUrl + path); setSaveDir(saveDir); setFileName("f.bin"); setDao(store); addListener(listener)
    }

    @After
    fun tearDown() {
        store.close()
        server.stop()
        stopKoin()
    }

    @Test
    fun resumesFromWhatIsOnDiskAndCountsTheWholeSize() {
        // The temp file holds the first 5000 bytes while the record carries other counts; the
        // request must resume from the 5000 on disk.
        File(dir + "f.bin.temp").writeBytes(bytes(20000).copyOf(5000))
        store.update(DownloadEntity("f", 0, 8000, server.baseUrl + "bytes/20000", dir, "f.bin", 4))
        val task = task("bytes/20000")
        task.run()
        assertEquals("bytes=5000-", server.received.last().range)
        // totalSize counts the whole 20000 bytes, not the 15000 still to fetch.
        assertEquals(20000L, task.totalSize)
        assertArrayEquals(bytes(20000), File(dir + "f.bin").readBytes())
        assertFalse(File(dir + "f.bin.temp").exists())
        // The seeded record had status 4; after finishing it holds 5.
        assertEquals(5, store.findByDownloadId("f")!!.downloadStatus)
        assertEquals("finished", events.last())
    }

    @Test
    fun aTempFileThatAlreadyHoldsTheWholeSizeBecomesTheFileWithoutConnecting() {
        // The temp file already holds all 3000 bytes, so no request is made and only started and
        // finished fire.
        File(dir + "f.bin.temp").writeBytes(bytes(3000))
        store.update(DownloadEntity("f", 3000, 1000, server.baseUrl + "bytes/3000", dir, "f.bin", 4))
        task("bytes/3000").run()
        assertTrue(server.received.isEmpty())
        assertArrayEquals(bytes(3000), File(dir + "f.bin").readBytes())
        assertFalse(File(dir + "f.bin.temp").exists())
        assertEquals(listOf("started", "finished"), events)
    }

    @Test
    fun stopDiscardsTheRecordAndThePartialFile() {
        // A 5 ms pause between chunks keeps the 400000-byte download running long enough for the
        // hook to act.
        server.chunkDelayMs = 5
        // Setting status 3 from the first progress stops the download; one more progress fires
        // before stopped.
        onFirstProgress = { it.setStatus(3) }
        task("bytes/400000").run()
        assertEquals(listOf("started", "connecting", "progress", "progress", "stopped"), events)
        assertFalse(File(dir + "f.bin.temp").exists())
        assertFalse(File(dir + "f.bin").exists())
        assertNull(store.findByDownloadId("f"))
    }

    @Test
    fun cancelKeepsThePartialFileAndTheNextRunResumesIt() {
        server.chunkDelayMs = 5
        // Status 6 cancels instead, which keeps the partial temp file and its record.
        onFirstProgress = { it.setStatus(6) }
        task("bytes/400000").run()
        assertEquals("cancelled", events.last())
        val kept = File(dir + "f.bin.temp").length()
        // The kept length must be at least 51200 bytes and short of the full 400000.
        assertTrue(kept in 51200 until 400000)
        // The record's completedSize equals the temp file's length, and the second run resumes
        // from it.
        assertEquals(kept, store.findByDownloadId("f")!!.completedSize)

        server.chunkDelayMs = 0
        task("bytes/400000").run()
        assertEquals("bytes=$kept-", server.received.last().range)
        assertArrayEquals(bytes(400000), File(dir + "f.bin").readBytes())
        assertEquals("finished", events.last())
    }

    @Test
    fun failuresReportTheirCodeEvenBeforeARecordExists() {
        // A path the server does not serve reports code -2 and still leaves a record with status
        // 4.
        task("nothing-here").run()
        assertEquals("status -2", events.last())
        assertEquals(4, store.findByDownloadId("f")!!.downloadStatus)

        // The record is deleted so the next failure happens with no record at all.
        store.delete(store.findByDownloadId("f")!!)
        // A plain file sits where a directory is expected, so creating sub/ beneath it fails,
        // reported as -1.
        val notADir = File(dir, "plain").apply { writeText("x") }
        task("bytes/10", notADir.path + "/sub/").run()
        assertEquals("status -1", events.last())
    }
}
