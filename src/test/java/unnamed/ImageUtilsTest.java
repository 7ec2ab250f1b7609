/*
 * Tests ImageUtils using a red JPEG written to temporary files in two forms, a local HTTP server
 * started once for the class, and images built in memory. The tests check the sizes produced by
 * loading, fitting, scaling and rotating, and that streams opened for a URL are closed again. They
 * also cover EXIF turns, how image addresses are gathered from pages, and the errors given for
 * invalid input. The server and the temporary files are shared by every test and are only read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ImageUtilsTest {

    private static HttpServer server;
    private static String base;
    private static File jpeg, turned;

    /**
     * A red 200x100 JPEG, and the same with an EXIF orientation tag of 6 (a quarter turn).
     */
    @BeforeClass
    public static void serve() throws IOException {
        // TYPE_INT_RGB has no alpha, so ImageIO can write it as JPEG.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 200, 100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        byte[] plain = out.toByteArray();
        byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
            'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        // The tagged copy is exactly as long as the plain bytes and the exif array together.
        byte[] tagged = new byte[plain.length + exif.length];
        // Puts the exif array right after the plain JPEG's first two bytes, its start-of-image
        // marker, and then appends the rest of the plain bytes.
        System.arraycopy(plain, 0, tagged, 0, 2);
        System.arraycopy(exif, 0, tagged, 2, exif.length);
        System.arraycopy(plain, 2, tagged, 2 + exif.length, plain.length - 2);
        jpeg = File.createTempFile("plain", ".jpg");
        turned = File.createTempFile("turned", ".jpg");
        Files.write(jpeg.toPath(), plain);
        Files.write(turned.toPath(), tagged);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system choose; base carries the chosen port, so the page can name
        // absolute addresses on this server.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/img.jpg", "image/jpeg", plain);
        serve("/turned.jpg", "image/jpeg", tagged);
        // The page mixes a link wrapping an image, a root-relative IMG tag in capitals with single
        // quotes, an address in plain text, and the same address again in an img tag, so case,
        // quoting, relative resolution and duplicates are all exercised.
        serve("/page.html", "text/html", ("<a href=\"big.jpg\"> <img src=\"thumb.png\"></a><IMG SRC='/b.gif'>"
                + " see " + base + "/x/c.jpg and again <img src=\"" + base + "/x/c.jpg\">").getBytes("UTF-8"));
        server.start();
    }

    private static void serve(String path, String type, byte[] body) {
        // Every request to the path gets the same body with a fixed Content-Type and its exact
        // length.
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * A 16-bit RGB image, as ImageIO decodes a 16-bit PNG: its type is TYPE_CUSTOM.
     */
    private static BufferedImage customImage(int width, int height) {
        // Unsigned-short samples with no alpha fit none of BufferedImage's predefined types, so
        // the constructor reports TYPE_CUSTOM.
        ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
        return new BufferedImage(model, model.createCompatibleWritableRaster(width, height), false, null);
    }

    private static void assertSize(int width, int height, BufferedImage image) {
        assertEquals(width + "x" + height, image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void loadsFromFileAddressAndUrl() throws IOException {
        // A 200x100 image fitted to 100x100 is limited by its width: a scale of 0.5 gives 100x50.
        assertSize(100, 50, ImageUtils.loadImage(jpeg, new int[]{100, 100}));
        // Small images are enlarged by loadImage but not by loadImageToSize.
        assertSize(400, 200, ImageUtils.loadImage(base + "/img.jpg", new int[]{400, 400}));
        // At scale 2, the 200x100 image fills 400 wide as 400x200; loadImageToSize leaves it at
        // its own size.
        assertSize(200, 100, ImageUtils.loadImageToSize(base + "/img.jpg", new int[]{400, 400}));
        // A scale of 0.1 on 200x100 gives 20x10.
        assertSize(20, 10, ImageUtils.loadScaledImage(new URL(base + "/img.jpg"), 0.1));
        // Every stream opened for a URL is closed again.
        byte[] body = Files.readAllBytes(jpeg.toPath());
        int[] open = {0};
        // A URL with its own handler counts open streams: each opened stream adds one and its
        // close takes one away, so 0 afterwards means every stream was closed.
        URL counted = new URL(null, "counted:img.jpg", new URLStreamHandler() {
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    public void connect() {
                    }

                    public InputStream getInputStream() {
                        ++open[0];
                        return new ByteArrayInputStream(body) {
                            public void close() {
                                --open[0];
                            }
                        };
                    }
                };
            }
        });
        assertSize(100, 50, ImageUtils.loadImage(counted, new int[]{100, 100}));
        assertEquals(0, open[0]);
    }

    @Test
    public void rawRasterDecodeGivesTheSameColours() throws IOException {
        // standardReadFirst is static, so it is restored in finally to keep the other tests on the
        // usual path.
        ImageUtils.standardReadFirst = false;
        try {
            Color c = new Color(ImageUtils.loadImage(jpeg, new int[]{200, 100}).getRGB(100, 50));
            // JPEG is lossy, so the red is checked within a margin rather than exactly.
            assertTrue(c.toString(), c.getRed() > 230 && c.getGreen() < 30 && c.getBlue() < 30);
        } finally {
            ImageUtils.standardReadFirst = true;
        }
    }

    @Test
    public void fitsScalesAndRotates() {
        BufferedImage image = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        assertSize(800, 600, ImageUtils.fitImage(image, new int[]{800, 800}));
        // An image already inside the bounds comes back as the same object.
        assertSame(image, ImageUtils.fitImage(image, new int[]{1600, 2000}));
        assertSize(320, 240, ImageUtils.scaleImage(image, 0.2));
        // For the angle atan2(3,4), cos is 0.8 and sin is 0.6, so the width is 1600·0.8 + 1200·0.6
        // = 2000 and the height is 1600·0.6 + 1200·0.8 = 1920.
        assertSize(2000, 1920, ImageUtils.rotateImage(image, Math.atan2(3, 4)));
        // At 45 degrees, a 100x100 square needs 100·√2 ≈ 141.4 each way, expected as 142, on a
        // TYPE_CUSTOM image.
        assertSize(142, 142, ImageUtils.rotateImage(customImage(100, 100), Math.PI / 4));
    }

    @Test
    public void exifOrientationTurnsTheImage() throws IOException {
        // Orientation 6 turns the image a quarter, so the 200x100 image reports 100x200, read from
        // a file and from a URL alike.
        assertArrayEquals(new int[]{100, 200}, ImageUtils.getOrientedDimensions(turned));
        assertArrayEquals(new int[]{100, 200}, ImageUtils.getOrientedDimensions(base + "/turned.jpg"));
        assertArrayEquals(new int[]{200, 100}, ImageUtils.getOrientedDimensions(jpeg));
        BufferedImage image = ImageUtils.loadImage(turned, new int[]{200, 100});
        assertSize(100, 200, ImageUtils.applyOrientation(image, turned));
        // With no orientation tag, the same image object comes back.
        assertSame(image, ImageUtils.applyOrientation(image, jpeg));
        assertSize(100, 200, ImageUtils.applyOrientation(customImage(200, 100), turned));
    }

    /**
     * A page that stops sending partway, after the read timeout, is skipped too.
     */
    @Test(timeout = 30000)
    public void findsImageLinksAndSkipsUnreachablePages() throws IOException {
        // The scheme is dropped from this page address, so a bare host and path is expected to be
        // read as http.
        String host = base.substring("http://".length());
        // Listens on loopback with a backlog of 1; the thread answers one client with headers
        // promising 1000 bytes, sends fewer, then holds the socket open for 30 seconds.
        ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread stall = new Thread(() -> {
            try (Socket client = stalled.accept()) {
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n"
                        + "Content-Length: 1000\r\n\r\n<img src=\"stalled.png\">").getBytes("UTF-8"));
                Thread.sleep(30000);
            } catch (Exception ex) {
            }
        });
        // Daemon, so the sleeping thread does not keep the JVM alive.
        stall.setDaemon(true);
        stall.start();
        // Port 1 is expected to refuse connections and the stalled page to end in a read timeout;
        // both are skipped, while the served page and the direct image address still give results.
        List[] found = ImageUtils.findImageUrls(new String[]{"http://127.0.0.1:1/none.html",
            "http://127.0.0.1:" + stalled.getLocalPort() + "/stalled.html", host + "/page.html", base + "/img.jpg"});
        stalled.close();
        // found[0] is expected to hold thumb.png, b.gif, c.jpg once despite its two mentions, then
        // img.jpg given directly; found[1] differs only in having big.jpg, the link that wraps
        // thumb.png.
        assertEquals(Arrays.asList(base + "/thumb.png", base + "/b.gif", base + "/x/c.jpg", base + "/img.jpg"),
                found[0]);
        assertEquals(Arrays.asList(base + "/big.jpg", base + "/b.gif", base + "/x/c.jpg", base + "/img.jpg"),
                found[1]);
    }

    @Test
    public void rejectsInvalidReferencesAndNonImages() throws IOException {
        File text = File.createTempFile("notes", ".txt");
        Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
        // Each bad input is paired by index with a fragment of its expected message: an Integer is
        // no image reference, a text file has no reader, and a path the server does not serve gets
        // a 404, which HttpURLConnection reports as FileNotFoundException.
        Object[] bad = {Integer.valueOf(5), text, base + "/missing.jpg"};
        String[] messages = {"Invalid image reference", "No image reader found", "FileNotFoundException"};
        for (int i = 0; i < bad.length; ++i) {
            try {
                ImageUtils.loadImage(bad[i], new int[]{10, 10});
                fail("loaded " + bad[i]);
            } catch (IOException ex) {
                assertTrue(ex.getMessage(), ex.getMessage().contains(messages[i]));
            }
        }
    }
}
