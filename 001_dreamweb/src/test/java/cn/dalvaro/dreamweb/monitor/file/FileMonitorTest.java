package cn.dalvaro.dreamweb.monitor.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileMonitorTest {

    private final List<String> events = new ArrayList<>();

    private final Semaphore passes = new Semaphore(0);

    /**
     * Makes the change just after a pass, while the monitor sleeps (a pass ends by taking a new
     * snapshot, so a change made during one goes unreported), then waits for the next pass.
     */
    private List<String> after(Change change) throws Exception {
        passes.drainPermits();
        assertTrue(passes.tryAcquire(5, TimeUnit.SECONDS));
        change.run();
        assertTrue(passes.tryAcquire(5, TimeUnit.SECONDS));
        synchronized (events) {
            List<String> seen = new ArrayList<>(events);
            events.clear();
            return seen;
        }
    }

    interface Change {
        void run() throws Exception;
    }

    /** Puts the file in place in one step, so that a pass never sees it half written. */
    private static void put(Path scratch, Path target, String content) throws Exception {
        Path tmp = Files.writeString(scratch.resolve("tmp"), content);
        Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    void aCreatedChangedAndDeletedFileIsReportedOnceEachAndNothingElse(@TempDir Path dir, @TempDir Path scratch)
            throws Exception {
        // files already there when watching starts, listed by the file system in no set order
        for (String name : new String[] {"m1", "b", "q", "a", "zz", "k", "x", "d"}) {
            Files.writeString(dir.resolve(name), name);
        }
        // a folder left untouched reports nothing
        Files.createDirectory(dir.resolve("sub"));
        FileObserver observer = new FileObserver(dir.toString()) {
            @Override
            public void checkNodify() {
                super.checkNodify();
                passes.release();
            }
        };
        observer.addListener(new FileListenerAdaptor() {
            @Override
            public void createFile(File file) {
                record("create " + file.getName());
            }

            @Override
            public void updateFile(File file) {
                record("update " + file.getName());
            }

            @Override
            public void updateDirector(File file) {
                record("update " + file.getName());
            }

            @Override
            public void deleteFile(File file) {
                record("delete " + file.getName());
            }

            private void record(String event) {
                synchronized (events) {
                    events.add(event);
                }
            }
        });
        FileMonitor monitor = new FileMonitor(200);
        monitor.addFileObservers(observer);
        Thread watcher = new Thread(monitor, "file-monitor");
        watcher.setDaemon(true);
        watcher.start();

        assertEquals(Arrays.asList("create c"), after(() -> put(scratch, dir.resolve("c"), "c")));
        assertEquals(Arrays.asList("update c"), after(() -> put(scratch, dir.resolve("c"), "changed")));
        assertEquals(Arrays.asList("create n"), after(() -> put(scratch, dir.resolve("n"), "n")));
        assertEquals(Arrays.asList("delete c"), after(() -> Files.delete(dir.resolve("c"))));
    }
}
