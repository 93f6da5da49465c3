/*
 * Shared, mutable preview width and height, defaulting to 640 and 480.
 */
package unnamed;

public class PreviewSize {

    public static int previewWidth = 640;
    public static int previewHeight = 480;
}
