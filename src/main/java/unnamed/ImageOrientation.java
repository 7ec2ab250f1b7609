package unnamed;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the EXIF orientation of a File, URL string or URL as the turn in degrees that
 * ImageUtils.applyOrientation makes.
 */
public abstract class ImageOrientation {

    /**
     * Tag 3 gives 180, 6 gives 90 and 8 gives -90; any other value, no tag, or a format the
     * metadata reader does not know gives 0.
     */
    static int getOrientation(Object obj) throws IOException {
        Metadata metadata;
        InputStream stream;
        try {
            if (obj instanceof File) {
                metadata = ImageMetadataReader.readMetadata((File) obj);
            } else if (obj instanceof String || obj instanceof URL) {
                stream = obj instanceof String ? ImageUtils.openUrlStream((String) obj) : ((URL) obj).openStream();
                try {
                    metadata = ImageMetadataReader.readMetadata(stream);
                } finally {
                    stream.close();
                }
            } else {
                throw new IOException("Invalid image reference");
            }
        } catch (ImageProcessingException ex) {
            return 0;
        }
        ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
        Integer tag = directory == null ? null : directory.getInteger(ExifIFD0Directory.TAG_ORIENTATION);
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case 3:
                return 180;
            case 6:
                return 90;
            case 8:
                return -90;
            default:
                return 0;
        }
    }
}
