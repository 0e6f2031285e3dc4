/*
 * Turns a frame of luma bytes followed by interleaved chroma bytes into RGB pixel by pixel and
 * adds up colour channels. sumRed and sumChannel repeat the same per-pixel conversion. The two
 * averaging methods call them and divide by the pixel count. All four return 0 for a null frame.
 */
package app.heartrate.history;

public abstract class YuvConverter {
    public static int sumRed(byte[] yuv, int width, int height) {
        if (yuv == null) {
            return 0;
        } else {
            // The frame must hold width × height luma bytes followed by the chroma rows. For even
            // sizes that is width × height × 3 / 2 bytes, e.g. 460,800 for 640 × 480.
            final int frameSize = width * height;
            int sum = 0;
            int yp = 0;

            for(int j = 0; j < height; ++j) {
                // Chroma rows start after the luma plane, one row for every two luma rows, so rows
                // 0 and 1 share the first.
                int uvp = frameSize + (j >> 1) * width;
                int u = 0;
                int v = 0;

                for(int i = 0; i < width; ++i, ++yp) {
                    // The 255 mask reads the byte as unsigned 0 to 255 instead of Java's signed
                    // -128 to 127.
                    int y = (255 & yuv[yp]) - 16;
                    if (y < 0) {
                        y = 0;
                    }

                    // Each V then U pair is read at even columns and reused for the odd column
                    // next to it.
                    if ((i & 1) == 0) {
                        v = (255 & yuv[uvp++]) - 128;
                        u = (255 & yuv[uvp++]) - 128;
                    }

                    int y1192 = 1192 * y;
                    int r = y1192 + 1634 * v;
                    int g = y1192 - 833 * v - 400 * u;
                    int b = y1192 + 2066 * u;
                    // Each channel is clamped to 0 to 262143, the 18-bit range the packing below
                    // expects.
                    if (r < 0) {
                        r = 0;
                    } else if (r > 262143) {
                        r = 262143;
                    }

                    if (g < 0) {
                        g = 0;
                    } else if (g > 262143) {
                        g = 262143;
                    }

                    if (b < 0) {
                        b = 0;
                    } else if (b > 262143) {
                        b = 262143;
                    }

                    // Bits 10 to 17 of each channel become its 8-bit value. For example, luma byte
                    // 235 with no chroma gives 1192 × 219 = 261048, and 261048 >> 10 = 254 red.
                    int pixel = -16777216 | (r << 6 & 16711680 | g >> 2 & '\uff00' | b >> 10 & 255);
                    // The sum is at most 255 × width × height, e.g. 78,336,000 for 640 × 480.
                    sum += pixel >> 16 & 255;
                }
            }

            return sum;
        }
    }

    /**
     * Same conversion as sumRed. Any channel other than 1, 2 or 3 returns 0.
     */
    public static int sumChannel(byte[] yuv, int width, int height, int channel) {
        if (yuv == null) {
            return 0;
        } else {
            final int frameSize = width * height;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            int yp = 0;

            for(int j = 0; j < height; ++j) {
                int uvp = frameSize + (j >> 1) * width;
                int u = 0;
                int v = 0;

                for(int i = 0; i < width; ++i, ++yp) {
                    int y = (255 & yuv[yp]) - 16;
                    if (y < 0) {
                        y = 0;
                    }

                    if ((i & 1) == 0) {
                        v = (255 & yuv[uvp++]) - 128;
                        u = (255 & yuv[uvp++]) - 128;
                    }

                    int y1192 = 1192 * y;
                    int r = y1192 + 1634 * v;
                    int g = y1192 - 833 * v - 400 * u;
                    int b = y1192 + 2066 * u;
                    if (r < 0) {
                        r = 0;
                    } else if (r > 262143) {
                        r = 262143;
                    }

                    if (g < 0) {
                        g = 0;
                    } else if (g > 262143) {
                        g = 262143;
                    }

                    if (b < 0) {
                        b = 0;
                    } else if (b > 262143) {
                        b = 262143;
                    }

                    // Same packing as in sumRed; all three channels are summed and the switch
                    // below picks one.
                    int pixel = -16777216 | (r << 6 & 16711680 | g >> 2 & '\uff00' | b >> 10 & 255);
                    sumR += pixel >> 16 & 255;
                    sumG += pixel >> 8 & 255;
                    sumB += pixel & 255;
                }
            }

            // Channel: 1 = red, 2 = blue, 3 = green.
            int result;
            switch(channel) {
                case 1:
                    result = sumR;
                    break;
                case 2:
                    result = sumB;
                    break;
                case 3:
                    result = sumG;
                    break;
                default:
                    result = 0;
            }

            return result;
        }
    }

    /**
     * A null frame gives 0. With a non-null frame, width or height 0 gives an infinite or NaN
     * average.
     */
    public static double averageChannel(byte[] yuv, int width, int height, int channel) {
        if (yuv == null) {
            return 0.0D;
        } else {
            int sumChannel = sumChannel(yuv, width, height, channel);
            // Floating-point division keeps the fraction, e.g. a sum of 1000 over 3 pixels gives
            // about 333.33.
            return (double) sumChannel / (width * height);
        }
    }

    public static int averageRed(byte[] yuv, int width, int height) {
        if (yuv == null) {
            return 0;
        } else {
            // Integer division drops the fraction, and a non-null frame with width or height 0
            // throws an ArithmeticException.
            return sumRed(yuv, width, height) / (width * height);
        }
    }
}
