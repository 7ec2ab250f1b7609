/*
 * Loads images from files, address strings or URL objects through ImageIO. Each loader shrinks the
 * image while decoding by subsampling, then resizes it to a target. Loaders open a stream with
 * openImageStream, pick a reader with openImageReader and read the header size to choose a
 * subsampling step. They then decode with readImage, which falls back between the reader's own
 * read and readRasterImage's manual colour conversion in the order set by the shared static flag
 * standardReadFirst. Finally they convert to sRGB and resize. resizeImage enlarges in one bicubic
 * pass and shrinks in repeated bilinear passes of at most one half. collectImageUrls downloads
 * pages and extracts image addresses with regular expressions.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public abstract class ImageUtils {

    /**
     * Shared by all callers. When true, ImageReader.read is tried first and readRasterImage is the
     * fallback; when false the order is reversed. Changing it affects every later load.
     */
    public static boolean standardReadFirst = true;
    /**
     * Connect and read timeout, in milliseconds, for the HTTP connections opened by openUrlStream
     * and collectImageUrls; URL objects given to openImageStream do not use it.
     */
    private static int timeoutMillis = 10000;

    /**
     * Fits the image inside maxSize keeping its aspect ratio, subsampling at most every third
     * pixel, and allows enlargement because maxScale is unbounded.
     */
    public static BufferedImage loadImage(Object obj, int[] maxSize) throws IOException {
        return loadImageSubsampled(obj, maxSize, 3, Double.MAX_VALUE);
    }

    public static BufferedImage loadImageSubsampled(Object obj, int[] maxSize, int maxStep, double maxScale) throws IOException {
        ImageInputStream iis;
        ImageReader reader;
        reader = openImageReader(iis = openImageStream(obj));
        int width = reader.getWidth(0);
        int height = reader.getHeight(0);
        // Subsampling keeps the decoded image about twice the target or more, leaving the final
        // shrink to resizeImage. Example: 4000x3000 into 500x500 gives floor(max(4, 3)) = 4,
        // clamped to 1..maxStep, so 3 by default.
        int step = (int) Math.min(Math.max(Math.floor(
                Math.max((double) width / maxSize[0] / 2.0, (double) height / maxSize[1] / 2.0)), 1.0), maxStep);
        ImageReadParam param;
        (param = reader.getDefaultReadParam()).setSourceSubsampling(step, step, 0, 0);
        return fitImageLimited(toSrgb(readImage(reader, param, iis, obj)), maxSize, maxScale);
    }

    /**
     * Scales by factor relative to the stored image size, with no cap on the subsampling step.
     */
    public static BufferedImage loadScaledImage(Object obj, double factor) throws IOException {
        return loadScaledImageCapped(obj, factor, Integer.MAX_VALUE);
    }

    public static BufferedImage loadScaledImageCapped(Object obj, double factor, int maxStep) throws IOException {
        ImageInputStream iis;
        ImageReader reader;
        reader = openImageReader(iis = openImageStream(obj));
        int width = reader.getWidth(0);
        int height = reader.getHeight(0);
        // Subsampling keeps at least twice the wanted resolution. Factor 0.2 gives 1 / 0.2 / 2 =
        // 2.5, truncated to 2, so a 1000x800 image decodes at 500x400 and is then resized to
        // 200x160. Any factor of 0.5 or more gives step 1.
        int step = (int) Math.min(Math.max(1.0 / factor / 2.0, 1.0), maxStep);
        ImageReadParam param;
        (param = reader.getDefaultReadParam()).setSourceSubsampling(step, step, 0, 0);
        // The target size comes from the header size, not the decoded size, so the subsampling
        // step never changes the result dimensions.
        return resizeImage(toSrgb(readImage(reader, param, iis, obj)), new int[]{
            (int) Math.round(width * factor), (int) Math.round(height * factor)
        });
    }

    /**
     * Fits into size without ever enlarging, because maxScale 1.0 caps the scale, and uses an
     * unlimited subsampling step.
     */
    public static BufferedImage loadImageToSize(Object obj, int[] size) throws IOException {
        return loadImageSubsampled(obj, size, Integer.MAX_VALUE, 1.0);
    }

    /**
     * A String is fetched over HTTP with the class timeouts; a URL uses openStream without them.
     * Either is read whole and its network stream closed. Any other type is rejected.
     */
    private static ImageInputStream openImageStream(Object obj) throws IOException {
        // A file is read through a seekable file stream instead of being copied into memory.
        if (obj instanceof File) {
            return new FileImageInputStream((File) obj);
        } else if (obj instanceof String) {
            try (InputStream stream = openUrlStream((String) obj)) {
                return ImageIO.createImageInputStream(new ByteArrayInputStream(stream.readAllBytes()));
            }
        } else if (obj instanceof URL) {
            try (InputStream stream = ((URL) obj).openStream()) {
                return ImageIO.createImageInputStream(new ByteArrayInputStream(stream.readAllBytes()));
            }
        } else {
            throw new IOException("Invalid image reference");
        }
    }

    private static ImageReader openImageReader(ImageInputStream iis) throws IOException {
        // Takes the first reader ImageIO offers for the stream. The two true flags make the input
        // seek forward only and skip metadata.
        Iterator i = ImageIO.getImageReaders(iis);
        // When no reader matches, the stream is closed here, because the caller never receives it.
        if (!i.hasNext()) {
            iis.close();
            throw new IOException("No image reader found");
        }
        ImageReader result;
        (result = (ImageReader) i.next()).setInput(iis, true, true);
        return result;
    }

    private static BufferedImage readImage(ImageReader reader, ImageReadParam param, ImageInputStream iis, Object original) throws IOException {
        BufferedImage b;
        // A failure in the first decoding path reopens everything from original and tries the
        // other path; a failure in the second path propagates to the caller.
        if (standardReadFirst) {
            try {
                b = reader.read(0, param);
            } catch (Exception ex) {
                // The failed read may already have consumed the forward-only stream, so a fresh
                // stream and reader are opened from the original reference, both ways round.
                reader.dispose();
                iis.close();
                reader = openImageReader(iis = openImageStream(original));
                b = readRasterImage(reader, param);
            }
        } else {
            try {
                b = readRasterImage(reader, param);
            } catch (Exception ex) {
                reader.dispose();
                iis.close();
                reader = openImageReader(iis = openImageStream(original));
                b = reader.read(0, param);
            }
        }
        // The reader and stream in use at this point, which are the reopened ones after a
        // fallback, are released before returning.
        reader.dispose();
        iis.close();
        return b;

    }

    private static BufferedImage readRasterImage(ImageReader reader, ImageReadParam param) throws IOException {
        BufferedImage b;
        Raster rast;
        int[] pixels;
        int i, luma, cb, cr, red, green, blue;
        float scaledRed, scaledGreen, scaledBlue, fourthBand, scale;
        // Reads raw samples without the reader's colour conversion and picks the handling by band
        // count: one band is copied as grey, three or four bands are converted, and any other
        // count is rejected.
        if ((rast = reader.readRaster(0, param)).getNumBands() == 1) {
            b = new BufferedImage(rast.getWidth(), rast.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            b.getRaster().setRect(rast);
        } else if (rast.getNumBands() == 3) {
            b = new BufferedImage(rast.getWidth(), rast.getHeight(), BufferedImage.TYPE_INT_RGB);
            // setRect copies bands 0, 1 and 2 into the red, green and blue positions, so before
            // the loop each int holds Y, Cb and Cr.
            b.getRaster().setRect(rast);
            pixels = ((DataBufferInt) b.getRaster().getDataBuffer()).getData();
            // Convert YCbCr samples to clamped RGB.
            for (i = 0; i < pixels.length; ++i) {
                luma = (pixels[i] >> 16) & 255;
                cb = ((pixels[i] >> 8) & 255) - 128;
                cr = (pixels[i] & 255) - 128;
                // Example: Y 100, Cb 128 and Cr 228 give cb 0 and cr 100, so red = (int)(100 +
                // 140.2 + 0.5) = 240, green = (int)(100 - 71.414 + 0.5) = 29 and blue = 100.
                red = (int) (luma + 1.402 * cr + 0.5);
                green = (int) (luma - 0.34414 * cb - 0.71414 * cr + 0.5);
                blue = (int) (luma + 1.772 * cb + 0.5);
                // Each value is clamped to 0..255 before packing, so strong chroma cannot spill
                // into a neighbouring channel.
                pixels[i] = (((red > 255 ? 255 : red < 0 ? 0 : red) & 255) << 16)
                        | (((green > 255 ? 255 : green < 0 ? 0 : green) & 255) << 8)
                        | ((blue > 255 ? 255 : blue < 0 ? 0 : blue) & 255);
            }
        } else if (rast.getNumBands() == 4) {
            b = new BufferedImage(rast.getWidth(), rast.getHeight(), BufferedImage.TYPE_INT_ARGB);
            // The fourth band lands in the alpha position and is read back from the top byte.
            b.getRaster().setRect(rast);
            pixels = ((DataBufferInt) b.getRaster().getDataBuffer()).getData();
            // Convert inverted YCbCr samples scaled by the fourth band to opaque RGB.
            for (i = 0; i < pixels.length; ++i) {
                fourthBand = pixels[i] >>> 24;
                luma = (pixels[i] >> 16) & 255;
                cb = ((pixels[i] >> 8) & 255) - 128;
                cr = (pixels[i] & 255) - 128;
                red = (int) (luma + 1.402 * cr + 0.5);
                green = (int) (luma - 0.34414 * cb - 0.71414 * cr + 0.5);
                blue = (int) (luma + 1.772 * cb + 0.5);
                // Each channel is inverted and then multiplied by fourthBand / 255. Y 0 with
                // neutral chroma and a fourth band of 255 gives 255 on every channel, which is
                // white; a fourth band of 0 gives black whatever the other bands hold.
                scale = fourthBand / 255.0f;
                scaledRed = scale * (255 - red);
                scaledGreen = scale * (255 - green);
                scaledBlue = scale * (255 - blue);
                red = (int) (scaledRed + 0.5);
                green = (int) (scaledGreen + 0.5);
                blue = (int) (scaledBlue + 0.5);
                // The top byte is forced to full alpha, so the result is opaque even though its
                // type has an alpha channel.
                pixels[i] = -16777216 | (((red > 255 ? 255 : red < 0 ? 0 : red) & 255) << 16)
                        | (((green > 255 ? 255 : green < 0 ? 0 : green) & 255) << 8)
                        | ((blue > 255 ? 255 : blue < 0 ? 0 : blue) & 255);
            }
        } else {
            throw new IOException("Invalid number of colour bands");
        }
        return b;
    }

    /**
     * Example: factor 0.5 on a 301x200 image rounds to 151x100. A null image gives null.
     */
    public static BufferedImage scaleImage(BufferedImage buffered, double factor) {
        if (buffered == null) {
            return null;
        }
        return resizeImage(buffered, new int[]{
            (int) Math.round(buffered.getWidth() * factor),
            (int) Math.round(buffered.getHeight() * factor)
        });
    }

    public static BufferedImage fitImage(BufferedImage buffered, int[] maxSize) {
        return fitImageLimited(buffered, maxSize, Double.MAX_VALUE);
    }

    public static BufferedImage fitImageLimited(BufferedImage buffered, int[] maxSize, double maxScale) {
        if (buffered == null) {
            return null;
        }
        double scale;
        // Example: 600x400 into 300x300 gives min(0.5, 0.75) = 0.5, so 300x200. With maxScale 1.0,
        // a 200x100 image into 800x800 stays at scale 1.0 and the same object is returned.
        scale = Math.min(Math.min((double) maxSize[0] / buffered.getWidth(),
                (double) maxSize[1] / buffered.getHeight()), maxScale);
        if (scale == 1.0) {
            return buffered;
        }
        return resizeImage(buffered, new int[]{
            (int) Math.round(buffered.getWidth() * scale),
            (int) Math.round(buffered.getHeight() * scale)
        });
    }

    private static BufferedImage resizeImage(BufferedImage buffered, int[] size) {
        int i, steps, width, height, type;
        BufferedImage temp;
        Graphics2D graphics;
        double factor;
        // Returns the input itself when it is null or already the requested size.
        if (buffered == null || (buffered.getWidth() == size[0]
                && buffered.getHeight() == size[1])) {
            return buffered;
        }
        // The image is enlarged in one bicubic pass only when both sides grow. Every other case,
        // including one side growing while the other shrinks, goes through the stepped shrink
        // using the smaller ratio.
        if (buffered.getWidth() < size[0] && buffered.getHeight() < size[1]) {
            // The output is TYPE_INT_RGB only for an RGB input; every other type, grey included,
            // becomes TYPE_INT_ARGB. The same rule applies to each shrink pass.
            type = buffered.getType() == BufferedImage.TYPE_INT_RGB
                    ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
            (graphics = (temp = new BufferedImage(size[0],
                    size[1], type)).createGraphics()).setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            graphics.drawImage(buffered, 0, 0, temp.getWidth(),
                    temp.getHeight(), null);
            graphics.dispose();
            return temp;
        }
        // Shrink in steps of at most one half for better quality.
        steps = (int) Math.ceil(Math.log(
                factor = Math.min((double) size[0] / buffered.getWidth(),
                (double) size[1] / buffered.getHeight())) / Math.log(0.5));
        // Example: a ratio of 0.2 needs ceil(log 0.2 / log 0.5) = ceil(2.32) = 3 passes of
        // 0.2^(1/3) ≈ 0.585 each, so a width of 1000 goes to 585, then 342, then the exact target.
        factor = Math.pow(factor, 1.0 / steps);
        for (i = 0; i < steps; ++i) {
            // The last pass uses the exact requested size, so rounding in earlier passes cannot
            // leave the result a pixel off.
            if (i < steps - 1) {
                width = (int) Math.round(buffered.getWidth() * factor);
                height = (int) Math.round(buffered.getHeight() * factor);
            } else {
                width = size[0];
                height = size[1];
            }
            type = buffered.getType() == BufferedImage.TYPE_INT_RGB
                    ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
            (graphics = (temp = new BufferedImage(width, height,
                    type)).createGraphics()).setRenderingHint(
                    RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(buffered, 0, 0, width, height, null);
            graphics.dispose();
            // Each pass draws from the previous result, so no single pass reduces by more than the
            // per-pass ratio.
            buffered = temp;
        }
        return buffered;

    }

    private static BufferedImage toSrgb(BufferedImage buffered) {
        BufferedImage temp;
        Graphics2D graphics;
        // An image whose colour space is not sRGB, such as a grey one, is redrawn into
        // TYPE_INT_ARGB so that drawImage does the colour conversion; an sRGB image is returned
        // unchanged.
        if (!buffered.getColorModel().getColorSpace().isCS_sRGB()) {
            (graphics = (temp
                    = new BufferedImage(buffered.getWidth(), buffered.getHeight(),
                            BufferedImage.TYPE_INT_ARGB)).createGraphics()).drawImage(buffered, 0, 0, null);
            graphics.dispose();
            buffered = temp;
        }
        return buffered;
    }

    /**
     * Rotates by the angle in degrees from ImageOrientation.getOrientation; 0 returns the input.
     * For plus or minus 90 width and height swap, and the source is centred in the target and
     * rotated about its centre. The result has the input's type, or TYPE_INT_ARGB for a custom one.
     */
    public static BufferedImage applyOrientation(BufferedImage buffered, Object original) throws IOException {
        int rotation, type;
        BufferedImage temp;
        Graphics2D graphics;
        if ((rotation = ImageOrientation.getOrientation(original)) != 0) {
            // The BufferedImage constructor does not accept TYPE_CUSTOM, so such an image is
            // recreated as TYPE_INT_ARGB.
            type = buffered.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : buffered.getType();
            if (rotation == 90 || rotation == -90) {
                temp = new BufferedImage(buffered.getHeight(), buffered.getWidth(), type);
            } else {
                temp = new BufferedImage(buffered.getWidth(), buffered.getHeight(), type);
            }
            graphics = temp.createGraphics();
            // Example: a 400x300 source at 90 degrees gets a 300x400 target. It is drawn at (-50,
            // 50) so that its centre sits on the target centre (150, 200), and rotating about that
            // point brings it fully inside.
            graphics.rotate(rotation * Math.PI / 180.0, temp.getWidth() / 2.0, temp.getHeight() / 2.0);
            graphics.drawImage(buffered, (int) Math.round(temp.getWidth() / 2.0 - buffered.getWidth() / 2.0),
                    (int) Math.round(temp.getHeight() / 2.0 - buffered.getHeight() / 2.0), null);
            return temp;
        }
        return buffered;

    }

    /**
     * Returns an image of the input's type (TYPE_INT_ARGB for a custom one) large enough for the
     * input turned about its centre by -radians, which with y pointing down is anticlockwise for
     * positive values.
     */
    public static BufferedImage rotateImage(BufferedImage buffered, double radians) {
        double halfWidth = buffered.getWidth() / 2.0, halfHeight = buffered.getHeight() / 2.0;
        double sin = Math.sin(radians), cos = Math.cos(radians);
        BufferedImage result;
        // width and height are half-extents: the largest distance of a rotated corner from the
        // centre along x and along y, rounded up, and the buffer is twice that. Example: 100x50 at
        // 45 degrees gives ceil(53.03) = 54 each way, so the buffer is 108x108.
        int width = (int) Math.ceil(Math.max(Math.abs(halfWidth * cos - halfHeight * sin),
                Math.abs(halfWidth * cos + halfHeight * sin)));
        int height = (int) Math.ceil(Math.max(Math.abs(halfWidth * sin + halfHeight * cos),
                Math.abs(halfWidth * sin - halfHeight * cos)));
        Graphics2D graphics;
        (graphics = (result
                = new BufferedImage(width << 1, height << 1, buffered.getType() == BufferedImage.TYPE_CUSTOM
                        ? BufferedImage.TYPE_INT_ARGB : buffered.getType())).createGraphics()).setRenderingHint(
                RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Rotating the graphics about the buffer centre and drawing the source centred there keeps
        // the turned image inside the buffer; uncovered corners keep the buffer's initial pixels.
        graphics.rotate(-radians, result.getWidth() / 2.0, result.getHeight() / 2.0);
        graphics.drawImage(buffered, (int) Math.round(result.getWidth() / 2.0 - buffered.getWidth() / 2.0),
                (int) Math.round(result.getHeight() / 2.0 - buffered.getHeight() / 2.0), null);
        return result;
    }

    /**
     * Only the header of image 0 is read for its size; no pixels are decoded.
     */
    public static int[] getDimensions(Object obj) throws IOException {
        ImageInputStream iis;
        ImageReader reader;
        reader = openImageReader(iis = openImageStream(obj));
        int[] dims;
        (dims = new int[2])[0] = reader.getWidth(0);
        dims[1] = reader.getHeight(0);
        reader.dispose();
        iis.close();
        return dims;
    }

    public static int[] getOrientedDimensions(Object obj) throws IOException {
        int[] dims;
        int tmp;
        dims = getDimensions(obj);
        // Gives the size as displayed by swapping width and height on a quarter turn, which
        // matches the target size applyOrientation builds.
        if ((tmp = ImageOrientation.getOrientation(obj)) == 90 || tmp == -90) {
            tmp = dims[0];
            dims[0] = dims[1];
            dims[1] = tmp;
        }
        return dims;
    }

    protected static InputStream openUrlStream(String address) throws IOException {
        try {
            HttpURLConnection connection;
            (connection = (HttpURLConnection) new URI(address).toURL().openConnection()).setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.10) Gecko/20100914 Firefox/3.6.10");
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            return connection.getInputStream();
        } catch (Exception ex) {
            // Any failure is rethrown as an IOException carrying the original exception's text.
            // This includes a timeout, or a non-HTTP scheme whose connection cannot be cast to
            // HttpURLConnection.
            throw new IOException(ex.toString());
        }
    }

    /**
     * Returns two parallel lists. Element 0 holds image addresses without duplicates. Element 1
     * holds, at the same index, the address each image links to, or the image address itself when
     * it has no link.
     */
    public static ArrayList[] findImageUrls(String[] addresses) {
        return collectImageUrls(addresses);
    }

    private static ArrayList[] collectImageUrls(String[] addresses) {
        ArrayList[] result;
        result = new ArrayList[2];
        result[0] = new ArrayList();
        result[1] = new ArrayList();
        for (int i = 0; i < addresses.length; ++i) {
            // Each address is handled in its own try block. Any failure, such as a bad URL, a
            // timeout or a missing content type, silently abandons the rest of that address, and
            // entries already added from it stay.
            try {
                String html, url = addresses[i];

                // Add protocol if needed.
                if (!url.matches("(?i)^(ftp|http|https|file):.*")) {
                    url = "http://" + url;
                }

                // Open a connection to the url.
                URL urlObj;
                HttpURLConnection connection;
                (connection = (HttpURLConnection) (urlObj = new URL(url)).openConnection()).setRequestProperty(
                        "User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.10) Gecko/20100914 Firefox/3.6.10");
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                String contentType;
                // Reading the content type sends the request. A null content type throws here,
                // which skips the address.
                if (!(contentType = connection.getContentType()).startsWith("text/html")) {
                    // Not a web page.
                    if ((contentType.startsWith("image"))) {
                        // Add the link itself as the thumbnail url
                        result[0].add(url);
                        result[1].add(url);
                    }
                    // A response that is not a page is dropped without its body being read.
                    connection.disconnect();
                } else {
                    // Read the content of the web page.
                    html = readAllText(connection.getInputStream());
                    // Get a list of links.
                    Matcher matcher = Pattern.compile(
                            "(?:<a[^<>]*?"
                            + "href\\s*?=\\s*?['\"]([^<>]*?)['\"][^<>]*?>\\s*?)?"
                            + "<img[^<>]*?src\\s*?=\\s*?['\"]([^<>]*?)['\"][^<>]*?>",
                            Pattern.CASE_INSENSITIVE).matcher(html);
                    // Group 1 is the href of an anchor opening tag directly before the img tag,
                    // optionally separated by whitespace, and is null when there is no such
                    // anchor. Group 2 is the img src. Either quote style is accepted, and neither
                    // value may contain angle brackets.
                    while (matcher.find()) {
                        url = matcher.group(2);
                        String urlLink = matcher.group(1);
                        // Resolve relative links against the page url.

                        try {
                            // An address that cannot be resolved is kept as written.
                            url = new URL(urlObj, url).toString();
                        } catch (MalformedURLException ex) {
                        }
                        if (urlLink == null) {
                            urlLink = url;
                        } else {
                            try {
                                urlLink = new URL(urlObj, urlLink).toString();
                            } catch (MalformedURLException ex) {
                            }
                        }
                        // Add the full image
                        if (!result[0].contains(url)) {
                            // Duplicates are judged by image address only, so the first link seen
                            // for an image wins and both lists stay the same length.
                            result[0].add(url);
                            result[1].add(urlLink);
                        }
                    }
                    // The second pass finds absolute addresses ending in an image extension
                    // anywhere in the page text. Ones already found inside img tags are skipped as
                    // duplicates, so their earlier link pairings are kept.
                    matcher = Pattern.compile(
                            "(?i)((ftp|http|https|file):(([A-Za-z0-9$_.+!*(),;/?:@&~=-])|%[A-Fa-f0-9]{2}){2,}"
                            + "(#([a-zA-Z0-9][a-zA-Z0-9$_.+!*(),;/?:@&~=%-]*))?([A-Za-z0-9$_+!*();/?:~-]))"
                            + "[.](jpeg|jpg|jpe|png|gif|bmp|tiff)").matcher(html);
                    while (matcher.find()) {
                        url = matcher.group();
                        if (!result[0].contains(url)) {
                            result[0].add(url);
                            result[1].add(url);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Returns at end of stream; a read timeout or other IOException closes the stream and is
     * rethrown. The whole page is decoded as UTF-8.
     */
    private static String readAllText(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int size;
        try {
            // Accumulates the whole body in memory, up to 1024 bytes per read.
            while ((size = stream.read(data)) != -1) {
                bytes.write(data, 0, size);
            }
        } catch (IOException e) {
            stream.close();
            throw e;
        }
        stream.close();
        return bytes.toString("UTF8");
    }
}
