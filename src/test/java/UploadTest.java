/*
 * Runs stubs/ScoreServer.java as a separate process on a free local port, appending each score it
 * receives to a temporary file. The game is started with a JAD whose Score-URL points at that
 * port, and the class setup opens the records on level index 1. The test uploads and checks the
 * server's reply and the line it wrote. It then stops the server and checks that the next upload
 * reports an error and that BACK still returns to the records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UploadTest extends Phone {
    static Process server;
    static File scores;

    // The score server stand-in on a free local port, and a JAD whose Score-URL points at it.
    @BeforeClass
    public static void startServerAndGame() throws Exception {
        int port;
        // Port 0 lets the system choose a free port, and the socket closes so the server can bind
        // it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        scores = File.createTempFile("scores", ".txt");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port, scores.getPath()).inheritIO().start();
        // Waits up to 100 × 100 ms, ten seconds, for the server to accept connections.
        for (int i = 0; i < 100 && !listening(port); i++) {
            Thread.sleep(100);
        }
        File jad = File.createTempFile("monsterpolice", ".jad");
        try (FileWriter out = new FileWriter(jad)) {
            out.write("Score-URL: http://localhost:" + port + "/gamma/req?\n");
        }
        start("--propertiesjad", jad.getPath());
        press(FIRE);
        toMainMenu();
        choose(MenuScreen.recordsItem);
        // Shows level index 1 in the records.
        press(RIGHT);
    }

    static boolean listening(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    // "Sending..." stands from OK until a frame after the answer.
    static void upload() throws InterruptedException {
        // The events go straight to the canvas, with no frame, so showSending can be checked
        // before the answer is handled.
        canvas.keyPressed(OK);
        canvas.keyReleased(OK);
        assertTrue(canvas.mainScreen.showSending);
        // Polls for up to ten seconds, running one frame after each wait.
        for (int i = 0; i < 100 && canvas.mainScreen.showSending; i++) {
            Thread.sleep(100);
            frames(1);
        }
        assertTrue(canvas.mainScreen.showUploadResult);
    }

    @Test
    public void okSendsTheShownLevelsBestEntryAndBackReturnsToRecords() throws Exception {
        upload();
        assertEquals("INF/Wynik zostal wprowadzony", canvas.mainScreen.statusMessage);
        // The server wrote exactly one line for the one upload.
        assertEquals("2 Jorrow 8030 212\n", new String(Files.readAllBytes(scores.toPath()), "UTF-8"));
        press(OK);
        assertSame(MenuScreen.recordsMenu, MenuScreen.currentMenu);

        server.destroy();
        // Waits until the server process has ended, so the next request cannot reach it.
        server.waitFor();
        upload();
        assertEquals("error", canvas.mainScreen.statusMessage);
        upload(); // OK on the failure sends again: its answer comes before Back
        press(BACK);
        assertSame(MenuScreen.recordsMenu, MenuScreen.currentMenu);
        // BACK after a failed upload also leaves the result view.
        assertTrue(!canvas.mainScreen.showUploadResult);
    }
}
