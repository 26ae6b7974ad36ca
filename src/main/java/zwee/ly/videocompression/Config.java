/*
 * Holds the temporary directory path segment used for video compression.
 */
package zwee.ly.videocompression;

public class Config {
    public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Temp/";
}
